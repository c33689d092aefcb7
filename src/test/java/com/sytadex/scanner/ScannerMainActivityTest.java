/*
 * Checks the barcode path end to end. JS calls AndroidScanner.startScanner, and the scanner
 * activity it starts opens its camera preview. A synthetic NV21 frame with a drawn code is then
 * fed to the camera's preview callback. A decoded code must reach the JS callback once and finish
 * the scanner; a blank frame must do neither.
 */
package com.sytadex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sytadex.hspos.MainActivity;
import com.sytadex.hspos.ScannerBarCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerMainActivityTest {
    private static final int W = 640, H = 480;

    @Test
    public void scannedCodeReachesTheJsCallbackAndClosesTheScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] labels = {{BarcodeFormat.EAN_13, "4006381333931"}, {BarcodeFormat.QR_CODE, "HSPOS order 0042"}};
        for (Object[] label : labels) {
            // 400 by 240 is the least size asked of the writer, and the matrix it returns is
            // centred in the 640 by 480 frame.
            BitMatrix code = new MultiFormatWriter().encode((String) label[1], (BarcodeFormat) label[0], 400, 240);
            List<Object> got = new ArrayList<>();
            ScannerMainActivity scanner = scan(main, got, frame(code));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ScannerBarCode.SCN_CUST_ACTION_SCODE)
                    .putExtra(ScannerBarCode.SCN_CUST_EX_SCODE, "again")); // a second code finds the callback used
            shadowOf(Looper.getMainLooper()).idle();
            // The callback got only the encoded text, so the broadcast "again" never reached it.
            assertEquals(Arrays.asList(label[1]), got);
            assertTrue(scanner.isFinishing());
        }
    }

    @Test
    public void blankFrameSendsNothingAndKeepsScanning() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> got = new ArrayList<>();
        // A 1 by 1 matrix with no set module leaves the whole luminance plane white.
        ScannerMainActivity scanner = scan(main, got, frame(new BitMatrix(1)));
        assertTrue(got.isEmpty());
        assertFalse(scanner.isFinishing());
    }

    /** JS calls AndroidScanner.startScanner; the screen it starts shows its preview and the camera sees frame. */
    private static ScannerMainActivity scan(MainActivity main, List<Object> got, byte[] frame) {
        // The cast gives the lambda a target type, since a lambda cannot be passed as a plain
        // Object vararg.
        main.callNativeMethod("AndroidScanner", "startScanner", (Callback) args -> got.add(args[0]));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScannerMainActivity.class.getName(), started.getComponent().getClassName());
        ScannerMainActivity scanner = Robolectric.buildActivity(ScannerMainActivity.class, started).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder); // the window system hands over the preview surface
        }
        // Hands the frame to whatever preview callback the scanner set on its camera.
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** An NV21 preview frame: white paper with the code's black modules centred in the luminance plane. */
    private static byte[] frame(BitMatrix code) {
        // NV21 is a full luminance plane followed by chroma at half its size: 640*480 + 640*480/2
        // = 460800 bytes.
        byte[] frame = new byte[W * H * 3 / 2];
        // Only the luminance plane is painted white; the chroma bytes are left 0.
        Arrays.fill(frame, 0, W * H, (byte) 0xFF);
        // For a 400 by 240 matrix: left = (640 - 400) / 2 = 120 and top = (480 - 240) / 2 = 120.
        int left = (W - code.getWidth()) / 2, top = (H - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Row-major luminance index, where 0 is black.
                    frame[(top + y) * W + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
