// Stand-in for the A90 terminal SDK's CommHandler: the binder interface of the terminal's communication service.
package com.melmerio.appsdk.api.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface CommHandler extends IInterface {
    abstract class Stub extends Binder implements CommHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.common.CommHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof CommHandler ? (CommHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
