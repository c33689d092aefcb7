/*
 * Drives SignPanel against FakeTerminal and checks each request it sends: the code chosen for each
 * operation, the device name bytes that lead every panel request, and how replies fill the
 * caller's buffers. The first test walks one panel through open, a sign session with its events,
 * the data and parameter calls, cancel, timeout, a refused start and close. The second covers the
 * static image conversions, which are sent without a package name.
 */
package com.landicorp.android.eptapi.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.eptapi.FakeTerminal;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignPanelTest {
    /**
     * The device name's bytes, sent first in every panel request.
     */
    private static final byte[] DEV = "SIGN".getBytes();
    /**
     * JUnit makes a new instance per test, so each test installs a fresh terminal, even after an
     * earlier test left none.
     */
    private final FakeTerminal t = FakeTerminal.install();

    static class Recorder extends SignPanel.OnSignListener {
        final StringBuilder log = new StringBuilder();
        public void onSigned() { log.append("signed;"); }
        public void onTimeout() { log.append("timeout;"); }
        public void onCancel() { log.append("cancel;"); }
        public void onCmdResp(int cmd, int result) { log.append("cmd;"); }
        public void onDisconnected() { log.append("disconnected;"); }
        public void onFail(int retCode) { log.append("fail;"); }
    }

    @Test
    public void signSessionFromOpenToClose() throws Exception {
        SignPanel panel = SignPanel.getInstance("pkg", "SIGN");
        Recorder l = new Recorder();
        // The queued 0 answers openDevice, which then returns true.
        t.reply(0);
        assertTrue(panel.openDevice());
        t.expect("pkg", 4097, DEV);

        panel.startSign("A1", -5, l);
        // The negative timeout -5 goes out as 0, after the bytes of the sign name.
        t.expect("pkg", 4099, DEV, "A1".getBytes(), 0);
        // While a session is open, a second start throws RequestException, and endSign before a
        // result throws IllegalStateException.
        assertThrows(RequestException.class, () -> panel.startSign("A1", 5, l));
        assertThrows(IllegalStateException.class, panel::endSign);
        // An event naming another device reaches no listener.
        t.event("pkg", SignPanel.OnSignListener.ID, 0, "OTHER", 1, 0);
        assertEquals("", l.log.toString());
        // For SIGN, the final 0 calls onSigned.
        t.event("pkg", SignPanel.OnSignListener.ID, 0, "SIGN", 1, 0);
        assertEquals("signed;", l.log.toString());
        // Neither the refused calls nor the events sent anything to the terminal.
        assertTrue(t.requests.isEmpty());
        panel.endSign();
        t.expect("pkg", 4100, DEV);

        BytesBuffer sign = new BytesBuffer();
        IntegerBuffer seq = new IntegerBuffer();
        // The reply order for getSignData is status, sequence, then data, so 3 lands in seq and
        // {1, 2} in sign.
        t.reply(0, 3, new byte[] {1, 2});
        assertTrue(panel.getSignData(sign, seq));
        t.expect("pkg", 4103, DEV);
        assertArrayEquals(new byte[] {1, 2}, sign.getData());
        assertEquals(3, seq.getData());

        // A thickness of 11 is refused locally with false and no request.
        assertFalse(panel.setSignParam(SignPanel.SignCmd.SETPENTHICK, 11));
        assertTrue(t.requests.isEmpty());
        assertTrue(panel.setSignParam(SignPanel.SignCmd.SETPENTHICK, 4));
        // SETPENTHICK goes out as 7, followed by the value.
        t.expect("pkg", 4101, DEV, 7, 4);
        IntegerBuffer param = new IntegerBuffer();
        // getSignParam sends only the command; the second reply value, 4, fills param.
        t.reply(0, 4);
        assertTrue(panel.getSignParam(SignPanel.SignCmd.SETPENTHICK, param));
        t.expect("pkg", 4102, DEV, 7);
        assertEquals(4, param.getData());

        // Cancel and timeout each end a session; the listener can then start the next one.
        panel.startSign("A1", 0, l);
        // Status 50 ends this session through onCancel, so the next start goes through without
        // endSign.
        t.event("pkg", SignPanel.OnSignListener.ID, 0, "SIGN", 1, 50);
        panel.startSign("A1", 0, l);
        // Status 138 ends the session through onTimeout in the same way.
        t.event("pkg", SignPanel.OnSignListener.ID, 0, "SIGN", 1, 138);
        assertEquals("signed;cancel;timeout;", l.log.toString());
        // A start the terminal refuses leaves the panel free for the next one.
        MasterController.getInstance().setTerminal(null);
        // With no terminal the start throws, and the start after it succeeds, so a failed start
        // leaves no session open.
        assertThrows(RequestException.class, () -> panel.startSign("A1", 0, l));
        MasterController.getInstance().setTerminal(t);
        panel.startSign("A1", 0, l);
        // Drops the requests from the three starts that this part does not check.
        t.requests.clear();

        panel.closeDevice();
        t.expect("pkg", 4098, DEV);
    }

    @Test
    public void signImageConversionsGiveTheTerminalsResult() {
        byte[] src = {9, 8};
        BytesBuffer out = new BytesBuffer();
        // jbigCompression reads status, data type, then data, so type 1 comes back as PBM.
        t.reply(0, 1, new byte[] {1});
        SignPanel.DataType[] type = new SignPanel.DataType[1];
        assertTrue(SignPanel.jbigCompression(src, out, type));
        // Static calls send no package name and no device name, only the source bytes.
        t.expect(null, 4104, src);
        assertArrayEquals(new byte[] {1}, out.getData());
        assertEquals(SignPanel.DataType.PBM, type[0]);

        t.reply(0, new byte[] {2});
        assertTrue(SignPanel.jbigDecompression(src, SignPanel.DataType.PBM, out));
        // PBM goes out after the source as 1, the same number the compression reply used.
        t.expect(null, 4105, src, 1);
        assertArrayEquals(new byte[] {2}, out.getData());

        // A nonzero status gives false, but the request is still recorded, which is why the poll
        // below drops it.
        t.reply(1);
        assertFalse(SignPanel.transBitmapToPrinter(src, out));
        t.reply(0, new byte[] {3});
        assertTrue(SignPanel.transBitmapToPrinter(src, out));
        t.requests.poll();
        t.expect(null, 4106, src);
        assertArrayEquals(new byte[] {3}, out.getData());

        IntegerBuffer w = new IntegerBuffer(), h = new IntegerBuffer(), size = new IntegerBuffer();
        // The reply order is status, width, height, size, then the image bytes.
        t.reply(0, 40, 20, 100, new byte[] {4});
        assertTrue(SignPanel.bmpResizeForStylusPrinter(src, out, w, h, size));
        t.expect(null, 4107, src);
        assertEquals("40x20 100 4", w.getData() + "x" + h.getData() + " " + size.getData() + " " + out.getData()[0]);

        // With no terminal in place the request fails and the conversion gives false.
        MasterController.getInstance().setTerminal(null);
        // The terminal stays unset after this; the next test's field installs a new one.
        assertFalse(SignPanel.transBitmapToPrinter(src, out));
    }
}
