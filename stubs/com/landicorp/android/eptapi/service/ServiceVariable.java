// Stand-in for the Landi terminal SDK's ServiceVariable: keeps listeners under ids (0 is never given).
package com.landicorp.android.eptapi.service;

import com.landicorp.android.eptapi.listener.RemoteListener;

import java.util.HashMap;
import java.util.Map;

public class ServiceVariable {
    private static final Map<Integer, RemoteListener> listeners = new HashMap<>();
    private static int lastId;

    public static synchronized int saveListener(RemoteListener listener) {
        listeners.put(++lastId, listener);
        return lastId;
    }

    public static synchronized RemoteListener getListener(int id) {
        return listeners.get(id);
    }

    public static synchronized RemoteListener removeListener(int id) {
        return listeners.remove(id);
    }
}
