// Stand-in for the A90 terminal SDK's LcdHandler: the binder interface of the terminal's LCD display service.
package com.melmerio.appsdk.api.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface LcdHandler extends IInterface {
    abstract class Stub extends Binder implements LcdHandler {
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.lcd.LcdHandler";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LcdHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A remote handler is its binder alone: no handler method is called.
            return localInterface instanceof LcdHandler ? (LcdHandler) localInterface : () -> iBinder;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
