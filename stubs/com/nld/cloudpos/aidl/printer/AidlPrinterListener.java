// Stand-in for the Newland cloudpos SDK's AidlPrinterListener: the binder interface through which the
// printer reports how a job ended.
package com.nld.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /**
     * The caller's side of the listener: the reader or printer only calls it back.
     */
    abstract class Stub extends Binder implements AidlPrinterListener {
        public IBinder asBinder() {
            return this;
        }
    }
}
