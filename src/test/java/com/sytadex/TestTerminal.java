/*
 * Helpers shared by the card and print tests: a device service registered under the action that
 * P1NReadCardIml queries, a reflective reset of static singletons, and capture of standard output.
 */
package com.sytadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.nld.cloudpos.aidl.DeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * What the card and print tests share: the N910/P1N device service installed as the terminal has
 * it, singletons built anew, and what a job prints.
 */
public class TestTerminal {

    /** Installs the device-service stand-in where an intent for its action finds and binds it. */
    public static DeviceService installDeviceService() {
        // Robolectric creates the service and runs its onCreate.
        DeviceService service = Robolectric.setupService(DeviceService.class);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.nld.cloudpos";
        info.serviceInfo.name = DeviceService.class.getName();
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the action that the reader's constructor queries, so its get(0) finds
        // this package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nld_cloudpos_device_service"), info);
        // bindService for this component then hands the connection the binder returned by the
        // service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service.onBind(null));
        return service;
    }

    /** Drops a static singleton, which outlives the test's Application, so getInstance builds it anew. */
    public static void reset(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // set(null, ...) works only on a static field; an instance field throws
        // NullPointerException.
        f.set(null, null);
    }

    /** What job prints to standard output. */
    public static String printed(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes printed output reach the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            // Restored in finally so an exception from job still puts the real stream back; the
            // exception then propagates and nothing is returned.
            System.setOut(out);
        }
        // Decoded with the platform's default charset.
        return bytes.toString();
    }
}
