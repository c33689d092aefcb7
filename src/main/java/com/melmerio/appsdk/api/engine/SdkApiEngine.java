/*
 * Binder IPC contract through which a client obtains eleven hardware and system handler objects,
 * each returned as a binder rather than as plain data. A caller turns an IBinder into this
 * interface with Stub.asInterface, which yields the local Stub when the service lives in the same
 * process and a Proxy otherwise. Each Proxy getter writes the interface token, sends its
 * transaction code, then reads back an exception header followed by a binder. Stub.onTransact does
 * the mirror steps on the service side by calling the matching getter on the concrete subclass.
 * Proxy and Stub must agree on the descriptor, the codes and the order of values in each reply.
 */
package com.melmerio.appsdk.api.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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

/**
 * Each getter takes no arguments and returns another binder-backed interface; on the Proxy side,
 * RemoteException carries transport failures from transact.
 */
public interface SdkApiEngine extends IInterface {
    ICHandler getIcHandler() throws RemoteException;

    CommHandler getCommHandler() throws RemoteException;

    DevinformHandler getDevinformHandler() throws RemoteException;

    LcdHandler getLcdHandler() throws RemoteException;

    MAGHandler getMagHandler() throws RemoteException;

    PedHandler getPedHandler() throws RemoteException;

    PICCHandler getPiccHandler() throws RemoteException;

    PrinterHandler getPrinterHandler() throws RemoteException;

    Rs232Handler getRs232Handler() throws RemoteException;

    ScanHandler getScanHandler() throws RemoteException;

    SystemHandler getSystemHandler() throws RemoteException;

    /**
     * Service-side base: a concrete subclass implements the eleven getters, and this class routes
     * incoming Binder calls to them and writes the results back.
     */
    abstract class Stub extends Binder implements SdkApiEngine {
        /**
         * Sent as the interface token by Proxy and checked by onTransact; it must be identical in
         * both processes or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.engine.SdkApiEngine";
        /**
         * Transaction codes are matched by value, not by declaration order, so getCommHandler
         * travels as 4 while getIcHandler travels as 1. Each must stay unique, and client and
         * service must use the same numbers, since a code the Stub does not list falls through to
         * Binder's default handling.
         */
        static final int TRANSACTION_getCommHandler = 4;
        static final int TRANSACTION_getDevinformHandler = 10;
        static final int TRANSACTION_getIcHandler = 1;
        static final int TRANSACTION_getLcdHandler = 5;
        static final int TRANSACTION_getMagHandler = 2;
        static final int TRANSACTION_getPedHandler = 6;
        static final int TRANSACTION_getPiccHandler = 3;
        static final int TRANSACTION_getPrinterHandler = 7;
        static final int TRANSACTION_getRs232Handler = 8;
        static final int TRANSACTION_getScanHandler = 11;
        static final int TRANSACTION_getSystemHandler = 9;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * finds it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; otherwise it returns the local implementation when the
         * binder belongs to this process, or a new Proxy wrapping the remote binder.
         */
        public static SdkApiEngine asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null result comes back only for a binder created in this process with
            // attachInterface; a binder from another process yields null here.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps the cast from failing if a different interface was
            // attached under the same descriptor; in that case the binder is treated as remote.
            return (localInterface == null || !(localInterface instanceof SdkApiEngine)) ? new Proxy(iBinder) : (SdkApiEngine) localInterface;
        }

        /**
         * The Stub is itself the binder, so it is what gets written into parcels for callers.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true once a known code has been handled; each getter case verifies the token,
         * calls the subclass getter and writes the reply, while any other code goes to Binder's
         * default handler.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getIcHandler:
                    // Reads and checks the token that Proxy wrote first; a caller using a
                    // different descriptor gets a SecurityException instead of a handler.
                    data.enforceInterface(DESCRIPTOR);
                    ICHandler icHandler = getIcHandler();
                    // The no-exception header must precede the binder because Proxy calls
                    // readException before readStrongBinder; swapping the two writes would make
                    // the client misread the reply.
                    reply.writeNoException();
                    // A null handler is written as a null binder, so the reply still has the
                    // expected shape and no asBinder call is made on null.
                    reply.writeStrongBinder(icHandler != null ? icHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getMagHandler:
                    data.enforceInterface(DESCRIPTOR);
                    MAGHandler magHandler = getMagHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(magHandler != null ? magHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getPiccHandler:
                    data.enforceInterface(DESCRIPTOR);
                    PICCHandler piccHandler = getPiccHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(piccHandler != null ? piccHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getCommHandler:
                    data.enforceInterface(DESCRIPTOR);
                    CommHandler commHandler = getCommHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(commHandler != null ? commHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getLcdHandler:
                    data.enforceInterface(DESCRIPTOR);
                    LcdHandler lcdHandler = getLcdHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(lcdHandler != null ? lcdHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getPedHandler:
                    data.enforceInterface(DESCRIPTOR);
                    PedHandler pedHandler = getPedHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(pedHandler != null ? pedHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getPrinterHandler:
                    data.enforceInterface(DESCRIPTOR);
                    PrinterHandler printerHandler = getPrinterHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(printerHandler != null ? printerHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getRs232Handler:
                    data.enforceInterface(DESCRIPTOR);
                    Rs232Handler rs232Handler = getRs232Handler();
                    reply.writeNoException();
                    reply.writeStrongBinder(rs232Handler != null ? rs232Handler.asBinder() : null);
                    return true;
                case TRANSACTION_getSystemHandler:
                    data.enforceInterface(DESCRIPTOR);
                    SystemHandler systemHandler = getSystemHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(systemHandler != null ? systemHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getDevinformHandler:
                    data.enforceInterface(DESCRIPTOR);
                    DevinformHandler devinformHandler = getDevinformHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(devinformHandler != null ? devinformHandler.asBinder() : null);
                    return true;
                case TRANSACTION_getScanHandler:
                    data.enforceInterface(DESCRIPTOR);
                    ScanHandler scanHandler = getScanHandler();
                    reply.writeNoException();
                    reply.writeStrongBinder(scanHandler != null ? scanHandler.asBinder() : null);
                    return true;
                // Binder's built-in descriptor query is answered without enforceInterface, since
                // the caller is asking which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside this set go to Binder's default onTransact, which returns
                    // false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service binder lives in another process; every
         * getter is one synchronous transaction over mRemote.
         */
        private static class Proxy implements SdkApiEngine {
            /**
             * The service's binder, fixed at construction and returned by asBinder so the proxy
             * can be passed on or compared.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Pattern shared by every Proxy getter: obtain two pooled parcels, write the token,
             * transact, check for a remote exception, convert the returned binder, then recycle
             * both parcels.
             */
            public ICHandler getIcHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be the first value written because onTransact calls enforceInterface
                    // before reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call: the thread blocks until the service has
                    // filled reply.
                    this.mRemote.transact(TRANSACTION_getIcHandler, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; on success
                    // it only consumes the header written by writeNoException.
                    reply.readException();
                    // The handler's own Stub.asInterface turns the returned binder into a usable
                    // object; a null binder from the service means the service returned no
                    // handler.
                    return ICHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws; the return value has already been computed, so
                    // recycling does not affect it.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence as getIcHandler, sent with code 2 and read back as a MAGHandler
             * binder.
             */
            public MAGHandler getMagHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getMagHandler, data, reply, 0);
                    reply.readException();
                    return MAGHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 3 and read back as a PICCHandler binder.
             */
            public PICCHandler getPiccHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPiccHandler, data, reply, 0);
                    reply.readException();
                    return PICCHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 4 and read back as a CommHandler binder.
             */
            public CommHandler getCommHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getCommHandler, data, reply, 0);
                    reply.readException();
                    return CommHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 5 and read back as an LcdHandler binder.
             */
            public LcdHandler getLcdHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getLcdHandler, data, reply, 0);
                    reply.readException();
                    return LcdHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 6 and read back as a PedHandler binder.
             */
            public PedHandler getPedHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPedHandler, data, reply, 0);
                    reply.readException();
                    return PedHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 7 and read back as a PrinterHandler binder.
             */
            public PrinterHandler getPrinterHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPrinterHandler, data, reply, 0);
                    reply.readException();
                    return PrinterHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 8 and read back as an Rs232Handler binder.
             */
            public Rs232Handler getRs232Handler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getRs232Handler, data, reply, 0);
                    reply.readException();
                    return Rs232Handler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 9 and read back as a SystemHandler binder.
             */
            public SystemHandler getSystemHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSystemHandler, data, reply, 0);
                    reply.readException();
                    return SystemHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 10 and read back as a DevinformHandler binder.
             */
            public DevinformHandler getDevinformHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getDevinformHandler, data, reply, 0);
                    reply.readException();
                    return DevinformHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same sequence, sent with code 11, the highest code in the set, and read back as a
             * ScanHandler binder.
             */
            public ScanHandler getScanHandler() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getScanHandler, data, reply, 0);
                    reply.readException();
                    return ScanHandler.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
