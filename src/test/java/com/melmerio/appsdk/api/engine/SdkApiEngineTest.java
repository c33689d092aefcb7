/*
 * Checks the SdkApiEngine AIDL glue end to end. A served stub is reached only through transact on
 * a plain Binder, so asInterface builds a proxy, and each handler call goes through a parcel round
 * trip. The test checks what the proxy returns for a served handler and for a null one, and how
 * asInterface treats null and a local stub.
 */
package com.melmerio.appsdk.api.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.melmerio.appsdk.api.cards.ICHandler;
import com.melmerio.appsdk.api.cards.MAGHandler;
import com.melmerio.appsdk.api.cards.PICCHandler;
import com.melmerio.appsdk.api.common.CommHandler;
import com.melmerio.appsdk.api.devinform.DevinformHandler;
import com.melmerio.appsdk.api.lcd.LcdHandler;
import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.appsdk.api.printer.PrinterHandler;
import com.melmerio.appsdk.api.rs232.Rs232Handler;
import com.melmerio.appsdk.api.scan.ScanHandler;
import com.melmerio.appsdk.api.system.SystemHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkApiEngineTest {
    @Test
    public void clientGetsServedHandlersThroughRemoteBinder() throws Exception {
        // A stub with an empty body; its binder is what the service hands out.
        PrinterHandler.Stub printer = new PrinterHandler.Stub() {};
        SdkApiEngine.Stub service = new SdkApiEngine.Stub() {
            public ICHandler getIcHandler() { return null; }
            public CommHandler getCommHandler() { return null; }
            public DevinformHandler getDevinformHandler() { return null; }
            public LcdHandler getLcdHandler() { return null; }
            public MAGHandler getMagHandler() { return null; }
            public PedHandler getPedHandler() { return null; }
            public PICCHandler getPiccHandler() { return null; }
            public PrinterHandler getPrinterHandler() { return printer; }
            public Rs232Handler getRs232Handler() { return null; }
            public ScanHandler getScanHandler() { return null; }
            public SystemHandler getSystemHandler() { return null; }
        };
        // Attaches no interface, so queryLocalInterface is null and only transact reaches the
        // service, as from another process.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every transaction goes straight to the stub's transact, which dispatches on the
                // code to the matching getter.
                return service.transact(code, data, reply, flags);
            }
        };

        SdkApiEngine client = SdkApiEngine.Stub.asInterface(remote);
        // A proxy and not the stub, because the binder offers no local interface.
        assertFalse(client instanceof SdkApiEngine.Stub);
        assertSame(remote, client.asBinder());
        // The handler's binder crosses the reply parcel and, within one process, comes back as the
        // stub object itself.
        assertSame(printer, client.getPrinterHandler().asBinder());
        // A null handler crosses as a null binder and comes back as null.
        assertNull(client.getScanHandler());

        assertNull(SdkApiEngine.Stub.asInterface(null));
        // A stub attaches its own interface, so asInterface returns it unwrapped.
        assertSame(service, SdkApiEngine.Stub.asInterface(service));
    }
}
