// Stand-in for the Landi terminal SDK's Logger: the SDK's debug log, written to android.util.Log.
package com.landicorp.android.eptapi.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
