// Stand-in for the Newland cloudpos SDK's AidlPrinter: the binder interface of the printer.
package com.nld.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {
    /**
     * Adds the items to the printer's job.
     */
    void printText(List<PrintItemObj> items) throws RemoteException;

    /**
     * Prints the job, then reports to listener.
     */
    void start(AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder iBinder) {
            // A binder from another process gives null here, where AIDL-generated stubs return a
            // proxy that forwards calls.
            return iBinder == null ? null : (AidlPrinter) iBinder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
