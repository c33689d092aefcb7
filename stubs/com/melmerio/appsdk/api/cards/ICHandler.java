// Stand-in for the A90 terminal SDK's ICHandler: the binder interface of the terminal's IC (contact) card service.
package com.melmerio.appsdk.api.cards;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ICHandler extends IInterface {
    abstract class Stub extends Binder implements ICHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.cards.ICHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof ICHandler ? (ICHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
