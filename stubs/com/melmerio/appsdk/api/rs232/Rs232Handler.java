// Stand-in for the A90 terminal SDK's Rs232Handler: the binder interface of the terminal's RS-232 serial port service.
package com.melmerio.appsdk.api.rs232;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface Rs232Handler extends IInterface {
    abstract class Stub extends Binder implements Rs232Handler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.rs232.Rs232Handler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Rs232Handler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof Rs232Handler ? (Rs232Handler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
