// Stand-in for the Newland cloudpos SDK's contactless search listener: the binder interface through
// which the reader reports a found card.
package com.nld.cloudpos.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RFSearchListener extends IInterface {
    void onCardFound(int cardType) throws RemoteException;

    /**
     * The caller's side of the listener: the reader or printer only calls it back.
     */
    abstract class Stub extends Binder implements RFSearchListener {
        public IBinder asBinder() {
            return this;
        }
    }
}
