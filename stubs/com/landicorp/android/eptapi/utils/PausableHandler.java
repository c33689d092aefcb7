// Stand-in for the Landi terminal SDK's PausableHandler: the Handler a listener's events are run on.
package com.landicorp.android.eptapi.utils;

import android.os.Handler;
import android.os.Looper;

public class PausableHandler extends Handler {
    public PausableHandler(Looper looper) {
        super(looper);
    }
}
