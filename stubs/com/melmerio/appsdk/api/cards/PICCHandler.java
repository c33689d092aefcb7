// Stand-in for the A90 terminal SDK's PICCHandler: the binder interface of the terminal's contactless (PICC) card service.
package com.melmerio.appsdk.api.cards;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface PICCHandler extends IInterface {
    abstract class Stub extends Binder implements PICCHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.cards.PICCHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PICCHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof PICCHandler ? (PICCHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
