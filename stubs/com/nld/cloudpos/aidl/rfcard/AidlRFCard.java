// Stand-in for the Newland cloudpos SDK's contactless card reader: the binder interface through
// which a found Mifare card is authenticated, read and powered down.
package com.nld.cloudpos.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlRFCard extends IInterface {
    /** The card type that RFSearchListener.onCardFound reports for a Mifare Classic (M1) card. */
    int CARD_TYPE_M1 = 1;

    /**
     * Waits for one card and reports it to listener.
     */
    void searchCard(RFSearchListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    /**
     * 0 when key opens the block's sector, else non-zero.
     */
    int authBlock(int block, int keyType, byte[] key) throws RemoteException;

    /**
     * Fills data with the block's 16 bytes; 0 on success, else non-zero.
     */
    int readBlock(int block, byte[] data) throws RemoteException;

    void powerOff() throws RemoteException;

    abstract class Stub extends Binder implements AidlRFCard {
        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.rfcard.AidlRFCard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlRFCard asInterface(IBinder iBinder) {
            // A binder from another process gives null here, since only a local interface is
            // looked up; AIDL-generated stubs wrap it in a forwarding proxy.
            return iBinder == null ? null : (AidlRFCard) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
