// Stand-in for the A90 terminal SDK's DevinformHandler: the binder interface of the terminal's device information service.
package com.melmerio.appsdk.api.devinform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DevinformHandler extends IInterface {
    abstract class Stub extends Binder implements DevinformHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.devinform.DevinformHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DevinformHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof DevinformHandler ? (DevinformHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
