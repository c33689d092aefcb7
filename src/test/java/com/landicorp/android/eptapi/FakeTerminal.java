/*
 * Acts as the terminal behind MasterController for tests. Each request is copied into a queue that
 * the test reads with expect. Replies queued with reply answer requests in the order they arrive,
 * whatever their code. event pushes a parcel to the controller as if the terminal had raised it,
 * and parcel and write encode values by their Java type.
 */
package com.landicorp.android.eptapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.landicorp.android.eptapi.service.MasterController;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Plays the terminal for the tests: keeps a copy of each request (package, code, data) and answers
 * it with the next queued reply. Values are ints, byte arrays or strings, in parcel order.
 */
public class FakeTerminal implements MasterController.Terminal {
    /**
     * Public so tests can check that it is empty, poll a request they skip, or clear a batch.
     */
    public final Deque<Parcel> requests = new ArrayDeque<>();
    /**
     * Holds at most one reply per request; when none is queued, the reply parcel is left as the
     * caller gave it.
     */
    private final Deque<Object[]> replies = new ArrayDeque<>();

    public static FakeTerminal install() {
        FakeTerminal t = new FakeTerminal();
        // Replaces whatever terminal the controller had before.
        MasterController.getInstance().setTerminal(t);
        return t;
    }

    @Override
    public void request(String packageName, int code, Parcel data, Parcel reply) {
        Parcel copy = Parcel.obtain();
        copy.writeString(packageName);
        copy.writeInt(code);
        // The request's own data follows the package and code, so expect reads all three in one
        // pass.
        copy.appendFrom(data, 0, data.dataSize());
        requests.add(copy);
        if (!replies.isEmpty()) {
            write(reply, replies.poll());
        }
    }

    public void reply(Object... values) {
        replies.add(values);
    }

    public void event(String packageName, int eventId, Object... values) {
        // The values are parceled in the order given before the controller dispatches them.
        MasterController.getInstance().sendEvent(packageName, eventId, parcel(values));
    }

    /** Checks the oldest request: its package, code and every data value, nothing more. */
    public void expect(String packageName, int code, Object... values) {
        // A request must be left in the queue; an empty queue gives null here.
        Parcel p = requests.poll();
        p.setDataPosition(0);
        assertEquals(packageName, p.readString());
        assertEquals(code, p.readInt());
        for (Object v : values) {
            if (v instanceof Integer) {
                assertEquals(v, p.readInt());
            } else if (v instanceof String) {
                assertEquals(v, p.readString());
            } else {
                // Anything that is not an Integer or a String, null included, is read as a byte
                // array, so a null value checks for a null array.
                assertArrayEquals((byte[]) v, p.createByteArray());
            }
        }
        // Fails when the request carries more values than the test listed.
        assertEquals(0, p.dataAvail());
    }

    public static Parcel parcel(Object... values) {
        return write(Parcel.obtain(), values);
    }

    private static Parcel write(Parcel p, Object[] values) {
        for (Object v : values) {
            if (v instanceof Integer) {
                p.writeInt((Integer) v);
            } else if (v instanceof String) {
                p.writeString((String) v);
            } else {
                // A null value is written as a null byte array.
                p.writeByteArray((byte[]) v);
            }
        }
        return p;
    }
}
