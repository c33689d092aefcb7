/*
 * Runs a camera screen that reads one barcode. Creating the preview surface opens the camera and
 * streams its frames into onPreviewFrame, which tries a ZXing decode on each one. On the first
 * success it stops the frame stream, broadcasts the text under ScannerBarCode's action and extra
 * key, and finishes. Destroying the surface releases the camera.
 */
package com.sytadex.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sytadex.hspos.ScannerBarCode;

import java.io.IOException;

/**
 * Camera scanning screen: shows the preview, decodes its frames with ZXing and broadcasts the
 * first code read to ScannerBarCode, then closes. The camera lives as long as the preview surface.
 */
public class ScannerMainActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader is reused for every frame; frames arrive on the thread that opened the camera,
     * which here is the main thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    Camera camera;
    /**
     * Read once when the surface is created, so every frame is decoded with the preview size the
     * camera reported.
     */
    private Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        view.getHolder().addCallback(this);
        setContentView(view);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the first back-facing camera.
        camera = Camera.open();
        size = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frames go to onPreviewFrame from here on, until the callback is cleared.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared before release so that no frame is delivered for a released
        // camera.
        camera.setPreviewCallback(null);
        camera.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is NV21: its first width*height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // The whole frame is used unrotated; a frame with no readable code throws
            // NotFoundException and leaves the camera streaming.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Cleared first so that frames arriving before finish takes effect cannot broadcast
            // the code a second time.
            camera.setPreviewCallback(null);
            Intent intent = new Intent(ScannerBarCode.SCN_CUST_ACTION_SCODE);
            intent.putExtra(ScannerBarCode.SCN_CUST_EX_SCODE, text);
            sendBroadcast(intent);
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        }
    }
}
