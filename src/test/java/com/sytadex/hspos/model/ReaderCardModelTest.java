/*
 * Checks ReaderCardModel on each terminal it serves: Build.MODEL is set before the model is built,
 * and fake readers play the card side. PiccApi serves the A90, a DeviceService serves the P1N and
 * N910, and the Landi RF and magnetic readers serve the APOS A8. Callers pass the Mifare key
 * encrypted and hex-encoded, so key() does the same with Encrypt's cipher. A right key yields
 * block 4's text; a wrong key or a missing card yields an empty string or no answer at all,
 * depending on the terminal.
 */
package com.sytadex.hspos.model;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.melmerio.trans.api.PiccApi;
import com.nld.cloudpos.aidl.DeviceService;
import com.sytadex.TestTerminal;
import com.sytadex.reader.N910ReadCard;
import com.sytadex.reader.P1NReadCardIml;
import com.sytadex.utils.Encrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mifare.MifareCard;

@RunWith(RobolectricTestRunner.class)
public class ReaderCardModelTest {
    /**
     * This is exactly 16 ASCII characters, so it fills block 4's 16 bytes with no padding and
     * comes back whole.
     */
    private static final String TEXT = "MEMBER0000001234";
    /**
     * The track is the card number, then '=', then the rest; the A8 answers only the part before
     * '=', while the N910 answers the whole track.
     */
    private static final String TRACK2 = "6228480012345678=2512101";
    private final List<Object> got = new ArrayList<>();
    private final Callback callback = args -> got.add(args[0]);

    @Before
    public void freshReaders() throws Exception {
        // The readers are kept as static singletons, MagCardReader.instance among them, so each
        // test resets them to keep a search or a card left by an earlier test out.
        TestTerminal.reset(N910ReadCard.class, "n910ReadCard");
        TestTerminal.reset(P1NReadCardIml.class, "instance");
        TestTerminal.reset(RFCardReader.class, "instance");
        TestTerminal.reset(MagCardReader.class, "instance");
    }

    /** Block 4 holds TEXT; its sector opens with key "A1B2C3" padded to 6 bytes. */
    private static MifareCard card() {
        // Mifare Classic groups four blocks per sector, so block 4 lies in sector 1, the sector
        // this key opens.
        return new MifareCard(Map.of(4, TEXT.getBytes(US_ASCII)), Map.of(1, HexFormat.of().parseHex("A1B2C3FFFFFF")));
    }

    /** The key as the caller passes it: encrypted with Encrypt's cipher, hex-encoded. */
    private static String key(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(Encrypt.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Encrypt.KEY.getBytes(US_ASCII), Encrypt.ALGORITHM));
        // The plaintext is the ASCII of the hex text itself, so "A1B2C3" encrypts six characters,
        // not three key bytes.
        return HexFormat.of().formatHex(cipher.doFinal(hex.getBytes(US_ASCII)));
    }

    private static ReaderCardModel model(String name) {
        ShadowBuild.setModel(name);
        return new ReaderCardModel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void a90ReadsBlock4UntilClosed() throws Exception {
        ReaderCardModel a90 = model("A90");
        PiccApi.putCard(card());
        a90.open();
        a90.read(key("A1B2C3"), callback);
        a90.close();
        // After close, the same right key gets an empty answer instead of the text.
        a90.read(key("A1B2C3"), callback);
        assertEquals(List.of(TEXT, ""), got);
    }

    @Test
    public void p1nReadsBlock4() throws Exception {
        DeviceService service = TestTerminal.installDeviceService();
        service.putCard(card());
        ReaderCardModel p1n = model("P1N");
        p1n.init();
        // Idling lets Robolectric deliver the service connection bound during init before the
        // first read.
        shadowOf(Looper.getMainLooper()).idle();
        p1n.read(key("A1B2C3"), callback);
        // C4 differs from the card's key in its last byte, so the answer is empty.
        p1n.read(key("A1B2C4"), callback);
        assertEquals(List.of(TEXT, ""), got);
    }

    @Test
    public void n910ReadsTrack2OfASwipe() throws Exception {
        DeviceService service = TestTerminal.installDeviceService();
        ReaderCardModel n910 = model("N910");
        n910.open();
        shadowOf(Looper.getMainLooper()).idle();
        // No key is given for a magnetic track, and the answer arrives only when the swipe below
        // happens.
        n910.read("", callback);
        service.swipe(TRACK2);
        assertEquals(List.of(TRACK2), got);
    }

    @Test
    public void n910AnswersEmptyOnTimeoutAndReadsAgainAfterTheServiceRestarts() throws Exception {
        TestTerminal.installDeviceService();
        ReaderCardModel n910 = model("N910");
        n910.open();
        shadowOf(Looper.getMainLooper()).idle();
        n910.read("", callback);
        // Six seconds pass with no swipe; the expected empty first answer means the read has timed
        // out by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));

        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName("com.nld.cloudpos", DeviceService.class.getName());
        // This plays the service dying and coming back with a new binder. The next read must use
        // the new service, since only restarted gets the swipe.
        connection.onServiceDisconnected(name);
        DeviceService restarted = Robolectric.setupService(DeviceService.class);
        connection.onServiceConnected(name, restarted.onBind(null));
        n910.read("", callback);
        restarted.swipe(TRACK2);
        assertEquals(List.of("", TRACK2), got);
    }

    @Test
    public void aposA8ReadsBlock4AndTheSwipedCardNumber() throws Exception {
        RFCardReader.getInstance().putCard(0, card());
        ReaderCardModel a8 = model("APOS A8");
        a8.init();
        a8.read(key("A1B2C3"), callback);
        MagCardReader.getInstance().swipe(null, TRACK2, null);
        // One read answers twice: first the block text from the RF search, then the card number
        // from the swipe.
        assertEquals(List.of(TEXT, "6228480012345678"), got);
    }

    @Test
    public void wrongKeyOrNoCardReadsNothing() throws Exception {
        ReaderCardModel a90 = model("A90");
        a90.open();
        PiccApi.putCard(card());
        a90.read(key("A1B2C4"), callback);
        PiccApi.putCard(null);
        a90.read(key("A1B2C3"), callback);
        assertEquals(List.of("", ""), got);

        got.clear();
        ReaderCardModel a8 = model("APOS A8");
        a8.init();
        a8.read(key("A1B2C3"), callback); // no card yet: both searches wait
        a8.close(); // halts them: neither the card nor the swipe below is seen
        RFCardReader.getInstance().putCard(0, card());
        MagCardReader.getInstance().swipe(null, TRACK2, null);
        a8.read(key("A1B2C3"), callback);
        a8 = model("APOS A8");
        a8.init();
        a8.read(key("A1B2C4"), callback); // the card is found, the key is wrong
        // The A8 answers nothing at all for a halted search or a wrong key, unlike the A90, which
        // answers an empty string.
        assertEquals(List.of(), got);
    }
}
