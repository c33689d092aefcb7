// Stand-in for the Landi terminal SDK's RemoteListener: takes the terminal's events of one event id.
package com.landicorp.android.eptapi.listener;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.PausableHandler;

public abstract class RemoteListener {
    private PausableHandler handler;
    private String packageName;

    public RemoteListener() {
    }

    public RemoteListener(PausableHandler handler) {
        this.handler = handler;
    }

    public abstract int getEventId();

    protected abstract void onListened(Parcel data);

    /** Called when the terminal's service crashed. */
    public void onCrash() {
    }

    /** Called when the listener is uninstalled. */
    public void onDetached() {
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Events are then handled on the delivering thread, not on a handler. */
    public void setRunOnIPCThread() {
        handler = null;
    }

    /** Hands an event to onListened, on the handler when there is one, else at once. */
    public void dispatch(final Parcel data) {
        Runnable run = () -> {
            data.setDataPosition(0);
            onListened(data);
        };
        if (handler != null) {
            handler.post(run);
        } else {
            run.run();
        }
    }
}
