/*
 * Drives the native modules through the launched app the way JS would, by module and method name.
 * It checks what they do to external storage, which activities they start and what they answer.
 * The js callback appends the first argument of every answer to results, so each test reads its
 * answers in the order they came. Robolectric shadows supply the storage state, the package
 * manager entry that lets the L3 payment intent resolve, and the broadcast that carries L3's
 * result back.
 */
package com.sytadex.hspos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The modules' jobs as JS calls them, through the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    private final List<Object> results = new ArrayList<>();
    private final Callback js = args -> results.add(args[0]);
    private Application app;
    private ReactActivity activity;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh launch per test builds new module instances in the activity's onCreate, so
        // module state does not carry over between tests.
        activity = AppStartTest.launch();
    }

    private File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void writeAppendsToTheLogOnlyWhileStorageIsMounted() throws Exception {
        // This test has not mounted storage yet, so this write must leave no log file behind.
        activity.callNativeMethod("AndroidWriteLog", "write", "lost");
        assertFalse(external("HSJLog/hsjLog.log").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.callNativeMethod("AndroidWriteLog", "write", "first;");
        activity.callNativeMethod("AndroidWriteLog", "write", "second;");
        // The writes are appended with no separator between them, and "lost" is absent, so only
        // the two writes made while storage was mounted reach the file.
        assertEquals("first;second;", new String(Files.readAllBytes(external("HSJLog/hsjLog.log").toPath())));
    }

    @Test
    public void writeDBCopiesTheDatabaseOrAnswersFalse() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The database file does not exist yet, which is the case expected to answer false.
        activity.callNativeMethod("AndroidWriteLog", "writeDB", js);

        // Mode 0 is MODE_PRIVATE, and the file lands at getDatabasePath, which is the source the
        // copy is compared with below.
        SQLiteDatabase db = app.openOrCreateDatabase("PosBasicItem.db", 0, null);
        db.execSQL("CREATE TABLE item (name TEXT)");
        db.execSQL("INSERT INTO item VALUES ('tea')");
        db.close();
        activity.callNativeMethod("AndroidWriteLog", "writeDB", js);

        // There is one answer per writeDB call, in order: false for the missing file, then true
        // once the file exists.
        assertEquals(List.of(false, true), results);
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("PosBasicItem.db").toPath()),
                Files.readAllBytes(external("android_databases/PosBasicItem.db").toPath()));
    }

    private void installL3() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.sunmi.pay";
        info.activityInfo.name = "com.sunmi.pay.L3Activity";
        // Without an activity that resolves for this action, pay shows a toast instead of starting
        // L3, as the last test checks.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("sunmi.payment.L3"), info);
    }

    private void answer(String answerCode, String cardNo, long amount, String errorMsg) {
        Intent result = new Intent("sunmi.payment.L3.RESULT");
        result.putExtra("resultCode", 0);
        result.putExtra("answerCode", answerCode);
        result.putExtra("cardNo", cardNo);
        result.putExtra("amount", amount);
        result.putExtra("errorMsg", errorMsg);
        app.sendBroadcast(result);
        // Idling the main looper runs any registered receiver before answer returns, so results
        // can be asserted right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payStartsL3AndHandsItsAnswerToTheCallback() throws Exception {
        installL3();
        answer("00", "6222021234", 1250, null); // no pay waits for it
        activity.callNativeMethod("AndroidSunmiL3", "pay", 3, "1250", "cashier7", js);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("sunmi.payment.L3", started.getAction());
        assertEquals(0, started.getIntExtra("transType", -1));
        assertEquals(1250L, started.getLongExtra("amount", -1));
        assertEquals(3, started.getIntExtra("paymentType", -1));
        // Only the prefix is fixed: the transId starts with the third argument to pay.
        assertTrue(started.getStringExtra("transId").startsWith("cashier7"));

        answer("00", "6222021234", 1250, null);
        answer("00", "6222021234", 1250, null); // a repeat finds the callback used
        activity.callNativeMethod("AndroidSunmiL3", "pay", 3, "1250", "cashier7", js);
        answer("51", null, 0, "余额不足");
        // The success reply joins the success text, "62" (the first two digits of 6222021234) and
        // the amount 1250 with commas. The failure reply carries L3's errorMsg. The early answer
        // and the repeated answer add nothing to results.
        assertEquals(List.of("交易成功!,62,1250", "交易失败,余额不足"), results);
    }

    @Test
    public void rtPayCarriesTheRefundFields() throws Exception {
        installL3();
        activity.callNativeMethod("AndroidSunmiL3", "rtPay", 0, "300", "T1", "R9", "1215", true, js);
        Intent card = shadowOf(app).getNextStartedActivity();
        // rtPay sends transType 2, where pay sends 0, and with paymentType 0 the reference R9 goes
        // into oriReferenceNo.
        assertEquals(2, card.getIntExtra("transType", -1));
        assertEquals("R9", card.getStringExtra("oriReferenceNo"));
        assertEquals("T1", card.getStringExtra("transId"));
        assertEquals("1215", card.getStringExtra("oriTransDate"));
        assertTrue(card.getBooleanExtra("isManagePwd", false));

        // With paymentType 1 the same reference argument goes to oriQROrderNo instead, and the
        // empty transId is replaced by one that is not empty.
        activity.callNativeMethod("AndroidSunmiL3", "rtPay", 1, "300", "", "Q5", "1215", false, js);
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals("Q5", qr.getStringExtra("oriQROrderNo"));
        assertNull(qr.getStringExtra("oriReferenceNo"));
        assertFalse(qr.getStringExtra("transId").isEmpty());

        answer("00", "6222", 300, null);
        assertEquals(List.of("交易成功!,62,300"), results);
    }

    @Test
    public void anAmountThatIsNoWholeNumberFailsWithoutStartingL3() throws Exception {
        installL3();
        activity.callNativeMethod("AndroidSunmiL3", "pay", 0, "12.50", "u", js);
        activity.callNativeMethod("AndroidSunmiL3", "rtPay", 0, "", "T1", "R9", "1215", false, js);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Each failure text ends with the message Java's NumberFormatException gives for that
        // string, so "12.50" and "" are both rejected before any intent is built.
        assertEquals(List.of("交易失败,For input string: \"12.50\"", "交易失败,For input string: \"\""), results);
    }

    @Test
    public void payWithoutL3ToastsAndStartsNothing() throws Exception {
        activity.callNativeMethod("AndroidSunmiL3", "pay", 0, "100", "u", js);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("此机器上没有安装L3应用", ShadowToast.getTextOfLatestToast());
    }
}
