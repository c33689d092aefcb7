// Stand-in for the A90 terminal SDK's PedHandler: the binder interface of the terminal's PIN pad (PED) service.
package com.melmerio.appsdk.api.ped;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PedHandler extends IInterface {
    abstract class Stub extends Binder implements PedHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.ped.PedHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PedHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof PedHandler ? (PedHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
