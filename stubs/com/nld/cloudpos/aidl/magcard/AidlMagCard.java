// Stand-in for the Newland cloudpos SDK's AidlMagCard: the binder interface of the magnetic card reader.
package com.nld.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlMagCard extends IInterface {
    /**
     * Waits for one swipe and reports it to listener.
     */
    void searchCard(int timeout, MagCardListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlMagCard {
        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.magcard.AidlMagCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlMagCard asInterface(IBinder iBinder) {
            // A binder from another process gives null here, where AIDL-generated stubs return a
            // forwarding proxy.
            return iBinder == null ? null : (AidlMagCard) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
