/*
 * Checks EMVL2Process against FakeTerminal. Every kernel call is one request under the single code
 * EMV, with a sub-code first and its values after. Kernel events arrive as event 1538 with a step
 * number first. The first test covers parameter, AID, CA key, DOL and TLV set-up. The second runs
 * the transaction steps, the offline PIN round trip, the move to another driver and transfer. The
 * third matches query replies to the buffers they fill. Because requests queue in call order, a
 * test can make several calls and then check their requests together.
 */
package com.landicorp.android.eptapi.emv.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.landicorp.android.eptapi.FakeTerminal;
import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.emv.process.data.*;
import com.landicorp.android.eptapi.utils.BinaryData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.TLV;
import com.landicorp.android.eptapi.utils.TLVList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EMVL2ProcessTest {
    private static final int EMV = 16711683;
    /**
     * One-byte payloads that hex prints as 0a, 0b and 0c.
     */
    private static final byte[] A = {0x0A}, B = {0x0B}, C = {0x0C};
    private final FakeTerminal t = FakeTerminal.install();
    private final StringBuilder log = new StringBuilder();

    /**
     * Hex of the object's binary form, or "null" when a callback received no object.
     */
    private static String hex(BinaryData d) {
        return d == null ? "null" : HexFormat.of().formatHex(d.toBinary());
    }

    /**
     * Fills a data object from raw bytes so that its binary form equals them.
     */
    private static <T extends BinaryData> T data(T d, byte[] bytes) {
        d.fromBinary(bytes);
        return d;
    }

    /** Records each callback as the screen would see it; an offline PIN check passes with 9000. */
    private final EMVL2Process.EMVL2ProcessHandler handler = new EMVL2Process.EMVL2ProcessHandler() {
        public void onObtain(int arg0, byte[] data) { log.append("obtain;"); }
        public void onWaitCard(int arg0) { log.append("wait ").append(arg0).append(';'); }
        public void onSendOut(int arg0, byte[] data) { log.append("send;"); }
        public void onAppSelection(boolean again, List<CandidateAIDInfo> candidates, byte[] data) {
            // Logs again, then the hex of both candidates, then the first data byte as a signed
            // decimal.
            log.append("select ").append(again).append(' ').append(hex(candidates.get(0)))
                    .append(hex(candidates.get(1))).append(' ').append(data[0]).append(';');
        }
        public void onFinalSelect(FinalSelectData d) { log.append("final ").append(hex(d)).append(';'); }
        public void onReadRecord(RecordData d) { log.append("record ").append(hex(d)).append(';'); }
        public void onCardHolderVerify(CVMData d) { log.append("cvm ").append(hex(d)).append(';'); }
        public void onOnlineProcess(TransactionData d) { log.append("online ").append(hex(d)).append(';'); }
        public void onEndProcess(int status, TransactionData d) {
            log.append("end ").append(status).append(' ').append(hex(d)).append(';');
        }
        public void onDisplayMessage(DisplayMessage d) { log.append("display;"); }
        public void onVerifyOfflinePin(int flag, byte[] pin, CAPKey key, VerifyOfflinePinResult result) {
            log.append("pin ").append(flag).append(' ').append(pin).append(' ').append(hex(key)).append(';');
            // This result and SW travel back to the kernel as sub-code 23.
            result.setResult(1);
            result.setSw1Sw2(0x9000);
        }
    };

    private EMVL2Process open() {
        // An inserted card driver named IC; its name bytes appear in later start requests.
        EMVL2Process emv = new EMVL2Process(null, "pkg", new InsertDriver("IC"), handler);
        // Consumes the constructor's own request so each test's checks start with its own calls.
        t.expect("pkg", EMV, 1, 1);
        return emv;
    }

    @Test
    public void kernelSetUpSendsEveryField() {
        EMVL2Process emv = open();
        emv.setBaseParameter(data(new BaseParameter(), A));
        emv.setPBOCParameter(data(new PBOCParameter(), B));
        emv.setVISAParameter(data(new VISAParameter(), C));
        t.expect("pkg", EMV, 2, A);
        t.expect("pkg", EMV, 3, B);
        // Each parameter object goes out as its binary form, under sub-codes 2, 3 and 4.
        t.expect("pkg", EMV, 4, C);

        t.reply(0xEE01);
        // addAID returns the reply's status unchanged.
        assertEquals(0xEE01, emv.addAID(A, true, EMVL2Process.EMV_KERNELID_PBOC));
        emv.clearAID();
        // true goes out as 1, with the kernel id after it; clearing reuses sub-code 5 with 3, null
        // data and two zeros.
        t.expect("pkg", EMV, 5, 1, A, 1, 7);
        t.expect("pkg", EMV, 5, 3, null, 0, 0);

        emv.updateCAIndexList(A, new int[] {0x1A0, 1});
        emv.setCAPubKey(data(new CAPKey(), B));
        emv.setSMCAPubKey(data(new SMCAPKey(), B), data(new GroupParameter(), C));
        emv.addRecCert(data(new RecCert(), C));
        emv.clearRecCert();
        // Each int index is cut to its low byte, so 0x1A0 goes out as 0xA0.
        t.expect("pkg", EMV, 6, A, new byte[] {(byte) 0xA0, 1});
        t.expect("pkg", EMV, 7, B);
        // The SM key and its group parameter travel in one request.
        t.expect("pkg", EMV, 8, B, C);
        t.expect("pkg", EMV, 9, 1, C);
        // Certificates follow the AID pattern: 1 to add and 3 to clear.
        t.expect("pkg", EMV, 9, 3);

        emv.setTDOL(A);
        BytesBuffer dol = new BytesBuffer();
        dol.setData(B);
        t.reply(0, C);
        emv.getDDOL(dol);
        t.expect("pkg", EMV, 10, 2, 1, A);
        // getDDOL sends the buffer's current B and then replaces it with the reply's C.
        t.expect("pkg", EMV, 10, 1, 2, B);
        assertArrayEquals(C, dol.getData());

        emv.setTLV(0, new TLV("9F02", A));
        emv.setTLV(1, "5F2A", "0156");
        emv.setTLVWithGBKValue(2, "9F4E", "商户");
        TLVList list = new TLVList();
        list.add(new TLV("9F1A", new byte[] {1, 0x56}));
        list.add(new TLV("5A", A));
        emv.setTLVList(3, list);
        // Tags go out as their hex bytes, so 9F02 becomes {0x9F, 0x02}.
        t.expect("pkg", EMV, 18, 0, new byte[] {(byte) 0x9F, 2}, A);
        // A string value is hex too, so 0156 becomes {0x01, 0x56}.
        t.expect("pkg", EMV, 18, 1, new byte[] {0x5F, 0x2A}, new byte[] {1, 0x56});
        // The GBK value goes out as its encoded bytes.
        t.expect("pkg", EMV, 18, 2, new byte[] {(byte) 0x9F, 0x4E}, new byte[] {(byte) 0xC9, (byte) 0xCC, (byte) 0xBB, (byte) 0xA7});
        // A list goes out as one TLV run: tag 9F1A, length 2, value 01 56, then tag 5A, length 1,
        // value 0A.
        t.expect("pkg", EMV, 19, 3, new byte[] {(byte) 0x9F, 0x1A, 2, 1, 0x56, 0x5A, 1, 0x0A});
        // A tag that is not hex converts to null and is refused before anything is sent.
        assertThrows(IllegalArgumentException.class, () -> emv.setTLV(0, "9G", A));
        // Size 0 also shows that every earlier request was checked.
        assertEquals(0, t.requests.size());
    }

    @Test
    public void flowEventsReachTheHandlerAndStepsSignalTheKernel() {
        EMVL2Process emv = open();
        emv.start(data(new StartEmvParameter(), A));
        // The driver's name bytes follow the two ints, then the parameter.
        t.expect("pkg", EMV, 11, 1, 0, "IC".getBytes(), A);

        t.event("pkg", 1538, 1, 3);
        // In step 2, 1 becomes again=true and 2 means two candidates, read from A and B; C is the
        // data, whose first byte prints as 12.
        t.event("pkg", 1538, 2, 1, 2, A, B, C);
        t.event("pkg", 1538, 3, A);
        t.event("pkg", 1538, 4, B);
        // An empty payload gives the CVM callback null rather than an empty object.
        t.event("pkg", 1538, 5, new byte[0]);
        t.event("pkg", 1538, 6, C);
        // Step 8's status 0xEE07 prints as 60935, with A as the transaction data.
        t.event("pkg", 1538, 8, 0xEE07, A);
        assertEquals("wait 3;select true 0a0b 12;final 0a;record 0b;cvm null;online 0c;end 60935 0a;",
                log.toString());
        log.setLength(0);
        // Step 11 carries the flag, an empty pin that arrives as null, and the CA key.
        t.event("pkg", 1538, 11, 2, new byte[0], B);
        assertEquals("pin 2 null 0b;", log.toString());
        t.expect("pkg", EMV, 23, 1, 0x9000);

        emv.next(C);
        // A driver sends its name and moves the process onto RF, which the later start then uses.
        emv.next(new RFDriver("RF"));
        emv.abort();
        emv.transfer("other.app");
        t.expect("pkg", EMV, 11, 2, C);
        t.expect("pkg", EMV, 22, 1, "RF".getBytes(), 0);
        // abort reuses the step sub-code 11 with 0xF0.
        t.expect("pkg", EMV, 11, 0xF0);
        t.expect("pkg", EMV, 101, "other.app".getBytes());
        // After a transfer the kernel's events go to the other app only.
        log.setLength(0);
        t.event("pkg", 1538, 1, 3);
        assertEquals("", log.toString());

        TLVList tlv = new TLVList();
        tlv.add(new TLV("9F02", A));
        emv.start(tlv);
        // A TLV-list start goes under sub-code 24 with the RF driver's name and the list as one
        // run: 9F02, length 1, value 0A.
        t.expect("pkg", EMV, 24, 1, 1, "RF".getBytes(), new byte[] {(byte) 0x9F, 2, 1, 0x0A});
        assertThrows(IllegalAccessError.class, () -> emv.next(A));
        assertThrows(IllegalArgumentException.class, () -> emv.next((CpuCardDriver<?>) () -> "PINPAD"));
        // Neither refused call sent a request.
        assertEquals(0, t.requests.size());
    }

    @Test
    public void queriesGiveWhatTheKernelAnswered() {
        EMVL2Process emv = open();
        BytesBuffer balance = new BytesBuffer();
        // Replies are queued in call order and each is taken by the next request; all requests are
        // checked after the last call.
        t.reply(0, A);
        assertEquals(0, emv.getBalance(balance));
        BytesBuffer apdu = new BytesBuffer();
        apdu.setData(B);
        t.reply(0, C);
        // The buffer's B goes out after the two ints and is then replaced by C.
        emv.getDataAPDU(0x9F, 0x79, apdu);
        List<ICCLog> icc = new ArrayList<>();
        // The ICC log reply is status, count 2, then one entry for each count.
        t.reply(0, 2, A, B);
        emv.getICCLog(C, icc);
        List<ECCLog> ecc = new ArrayList<>();
        t.reply(0, 1, C);
        emv.getECCLog(A, ecc);
        StringBuilder version = new StringBuilder("old");
        t.reply(0, new byte[] {0x56, 0x31, (byte) 0xB0, (byte) 0xE6});
        // The reply's text replaces the builder's "old" rather than being appended to it.
        emv.getKernelVersion(version);
        t.reply(0, "kernel log");
        String kernelLog = emv.getKernelLog();
        TransactionData trans = new TransactionData();
        t.reply(0, B);
        emv.getTransactionData(trans);
        assertEquals("0a 0c 0a0b 0c V1版 kernel log 0b", HexFormat.of().formatHex(balance.getData()) + " "
                + HexFormat.of().formatHex(apdu.getData()) + " " + hex(icc.get(0)) + hex(icc.get(1)) + " "
                + hex(ecc.get(0)) + " " + version + " " + kernelLog + " " + hex(trans));
        t.expect("pkg", EMV, 13);
        t.expect("pkg", EMV, 14, 0x9F, 0x79, B);
        t.expect("pkg", EMV, 15, C);
        t.expect("pkg", EMV, 16, A);
        t.expect("pkg", EMV, 17);
        t.expect("pkg", EMV, 21);
        // getTransactionData's request comes last because it was the last call made.
        t.expect("pkg", EMV, 12);

        // A failed query gives the kernel's status and leaves the buffer as it was.
        t.reply(EMVL2Process.EMV_RESULT_NOAPP);
        assertEquals(EMVL2Process.EMV_RESULT_NOAPP, emv.getBalance(balance));
        assertArrayEquals(A, balance.getData());
    }
}
