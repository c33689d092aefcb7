// Stand-in for the Newland cloudpos SDK's AidlDeviceService: the binder interface of the terminal's
// device service, which hands out the binders of its readers and printer.
package com.nld.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
    IBinder getMagCardReader() throws RemoteException;

    IBinder getPrinter() throws RemoteException;

    IBinder getRFCardReader() throws RemoteException;

    /**
     * This Stub has no onTransact, so calls from another process never reach these methods, unlike
     * an AIDL-generated Stub.
     */
    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only a binder of this process is served: the stand-in's service runs in the app's.
         */
        public static AidlDeviceService asInterface(IBinder iBinder) {
            return iBinder == null ? null : (AidlDeviceService) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
