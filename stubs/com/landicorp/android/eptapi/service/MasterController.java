// Stand-in for the Landi terminal SDK's MasterController: the client of the terminal's master service.
package com.landicorp.android.eptapi.service;

import android.app.Application;
import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A run sets in place what plays the terminal (setTerminal); each request goes to it, and the events it
 * sends (sendEvent) go to the listeners installed for that package and event id.
 */
public class MasterController {
    /** What plays the terminal: answers a request by writing its reply. */
    public interface Terminal {
        void request(String packageName, int code, Parcel data, Parcel reply) throws RequestException;
    }

    private static final MasterController instance = new MasterController();
    private final Map<String, List<RemoteListener>> listeners = new HashMap<>();
    private Terminal terminal;

    public static MasterController getInstance() {
        return instance;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public String getDefaultAppName() {
        return Application.getProcessName();
    }

    /** The terminal reads the data from its start and the caller reads the reply from its start. */
    public void request(String packageName, int code, Parcel data, Parcel reply) throws RequestException {
        if (terminal == null) {
            throw new RequestException("no terminal service");
        }
        data.setDataPosition(0);
        terminal.request(packageName, code, data, reply);
        reply.setDataPosition(0);
    }

    public void request(int code, Parcel data, Parcel reply) throws RequestException {
        request(null, code, data, reply);
    }

    public void request(String packageName, int code, Parcel data) throws RequestException {
        Parcel reply = Parcel.obtain();
        try {
            request(packageName, code, data, reply);
        } finally {
            reply.recycle();
        }
    }

    /** A reply the terminal writes reaches the listener as an event. */
    public void request(String packageName, int code, Parcel data, RemoteListener listener) throws RequestException {
        Parcel reply = Parcel.obtain();
        request(packageName, code, data, reply);
        if (reply.dataAvail() > 0) {
            listener.dispatch(reply);
        } else {
            reply.recycle();
        }
    }

    public synchronized void installListener(String packageName, RemoteListener listener) {
        listeners.computeIfAbsent(key(packageName, listener.getEventId()), k -> new ArrayList<>()).add(listener);
    }

    public synchronized void uninstallListener(String packageName, RemoteListener listener) {
        List<RemoteListener> list = listeners.get(key(packageName, listener.getEventId()));
        if (list != null && list.remove(listener)) {
            listener.onDetached();
        }
    }

    public synchronized void uninstallListeners(String packageName, int eventId) {
        List<RemoteListener> list = listeners.remove(key(packageName, eventId));
        if (list != null) {
            list.forEach(RemoteListener::onDetached);
        }
    }

    /** Called by what plays the terminal: the event goes to the listeners of that package and event id. */
    public void sendEvent(String packageName, int eventId, Parcel event) {
        List<RemoteListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(key(packageName, eventId), List.of()));
        }
        list.forEach(l -> l.dispatch(event));
    }

    private static String key(String packageName, int eventId) {
        return packageName + "#" + eventId;
    }
}
