// Stand-in for the A90 terminal SDK's PrinterHandler: the binder interface of the terminal's printer service.
package com.melmerio.appsdk.api.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PrinterHandler extends IInterface {
    abstract class Stub extends Binder implements PrinterHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.printer.PrinterHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrinterHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof PrinterHandler ? (PrinterHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
