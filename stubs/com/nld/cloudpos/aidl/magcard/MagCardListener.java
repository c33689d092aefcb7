// Stand-in for the Newland cloudpos SDK's MagCardListener: the binder interface through which the
// magnetic card reader reports a search's outcome.
package com.nld.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MagCardListener extends IInterface {
    void onGetTrackFail() throws RemoteException;

    void onSuccess(TrackData data) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onCanceled() throws RemoteException;

    /**
     * The caller's side of the listener: the reader or printer only calls it back.
     */
    abstract class Stub extends Binder implements MagCardListener {
        public IBinder asBinder() {
            return this;
        }
    }
}
