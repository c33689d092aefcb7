// Stand-in for the A90 terminal SDK's MAGHandler: the binder interface of the terminal's magnetic stripe card service.
package com.melmerio.appsdk.api.cards;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface MAGHandler extends IInterface {
    abstract class Stub extends Binder implements MAGHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.cards.MAGHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MAGHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof MAGHandler ? (MAGHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
