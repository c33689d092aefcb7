// Stand-in for the A90 terminal SDK's SystemHandler: the binder interface of the terminal's system service.
package com.melmerio.appsdk.api.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface SystemHandler extends IInterface {
    /**
     * This Stub has no onTransact, so calls from another process never reach the handler, unlike
     * AIDL-generated stubs.
     */
    abstract class Stub extends Binder implements SystemHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.system.SystemHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SystemHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof SystemHandler ? (SystemHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
