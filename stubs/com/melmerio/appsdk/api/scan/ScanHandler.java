// Stand-in for the A90 terminal SDK's ScanHandler: the binder interface of the terminal's barcode scanner service.
package com.melmerio.appsdk.api.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ScanHandler extends IInterface {
    abstract class Stub extends Binder implements ScanHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.scan.ScanHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScanHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof ScanHandler ? (ScanHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
