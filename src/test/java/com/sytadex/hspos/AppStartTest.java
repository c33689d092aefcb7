/*
 * Launches the app as the launcher would and checks its first screen and its native modules.
 * NativeModulesTest reuses launch, so every module test starts from the same started app.
 */
package com.sytadex.hspos;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app as the launcher does: the launch intent from the manifest, then the activity it names.
 * The README's start command runs this class and prints what the screen shows and the modules JS can reach.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static ReactActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric answers from the merged manifest, so this is the intent for the activity
        // declared for the launcher, and its component names that activity's class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends ReactActivity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(ReactActivity.class);
        return Robolectric.buildActivity(main, launch).setup().get();
    }

    @Test
    public void startsWithTheScreenAndTheThreeModules() throws Exception {
        ReactActivity activity = launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        String screen = ((TextView) content.getChildAt(0)).getText().toString();
        // The module map keeps insertion order, so comparing with this list checks the
        // registration order as well as the names.
        ArrayList<String> modules = new ArrayList<>(activity.getNativeModules().keySet());
        System.out.println("screen: " + screen);
        System.out.println("native modules: " + modules);
        assertEquals("myproject", screen);
        assertEquals(Arrays.asList("AndroidScanner", "AndroidWriteLog", "AndroidSunmiL3"), modules);
    }
}
