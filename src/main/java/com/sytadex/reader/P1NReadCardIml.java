/*
 * Provides P1NServiceInterface's card calls through a bound device service. The single instance
 * binds when it is created and keeps the RF card reader it gets once connected. checkCard starts a
 * search whose listener authenticates block 4 with the caller's encrypted key, reads the block and
 * hands the text to the JS callback; mifareAuth and mifareReadBlock can also be called on their
 * own. Every call reads rfCard, so each one does nothing or returns its failure value until the
 * connection sets it, and again after a disconnect.
 */
package com.sytadex.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.react.bridge.Callback;
import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.rfcard.AidlRFCard;
import com.nld.cloudpos.aidl.rfcard.RFSearchListener;
import com.sytadex.interfaces.P1NServiceInterface;
import com.sytadex.utils.ByteUtil;
import com.sytadex.utils.Encrypt;
import com.sytadex.utils.StringByteUtils;

/**
 * Singleton that reads Mifare block 4 from contactless cards through the bound device service.
 */
public class P1NReadCardIml implements P1NServiceInterface {

    /** The contactless reader's slot, the only one read here. */
    public static final int SLOT_RF = 1;

    /**
     * Holds the first caller's binding for the whole process; later getInstance calls ignore their
     * context.
     */
    private static P1NReadCardIml instance = null;
    /**
     * Written by the connection callbacks on the main thread and read by every call; it is null
     * until the service connects.
     */
    private AidlRFCard rfCard = null;

    /**
     * Not synchronized. The first call binds the device service; the reader is there once the
     * service is connected, and checkCard does nothing before that.
     */
    public static P1NReadCardIml getInstance(Context context) {
        if (instance == null)
            instance = new P1NReadCardIml(context);
        return instance;
    }

    private P1NReadCardIml(Context context) {
        Intent intent = new Intent("nld_cloudpos_device_service");
        // The package is taken from the first service that answers the action. get(0) throws when
        // none answers, and then no instance is stored.
        intent.setPackage(context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.packageName);
        // Binding is asynchronous: the constructor returns before onServiceConnected sets rfCard.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The device service's binder yields the reader's binder, which is wrapped as
                // AidlRFCard. On RemoteException rfCard stays null, so every call stays inert.
                rfCard = AidlRFCard.Stub.asInterface(AidlDeviceService.Stub.asInterface(service).getRFCardReader());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that later calls take their not-connected path instead of calling the
            // lost service.
            rfCard = null;
        }
    };

    /**
     * transType is the encrypted card key. On an M1 card the key opens block 4 and the callback
     * gets the block as text; it gets an empty string when authentication or reading fails.
     */
    @Override
    public void checkCard(final String transType, final Callback touchCardback) {
        // With no reader the callback is never invoked, so JS gets no answer at all.
        if (rfCard == null) return;
        try {
            rfCard.searchCard(new RFSearchListener.Stub() {
                @Override
                public void onCardFound(int cardType) {
                    String data = null;
                    // Only an M1 card whose block-4 authentication returns 0 is read, into a fresh
                    // 16-byte buffer.
                    if (cardType == AidlRFCard.CARD_TYPE_M1 && mifareAuth(4, 1, transType) == 0) data = mifareReadBlock(4, new byte[16]);
                    // Any other card type, a failed authentication and a failed read all come back
                    // as "".
                    touchCardback.invoke(data != null ? data : "");
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelCheckCard() {
        try {
            if (rfCard != null) rfCard.stopSearch();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is decrypted and padded with 'F' as in A80ReadCard. -1 when the reader is not
     * there or the call fails.
     */
    @Override
    public int mifareAuth(int index, int type, String password) {
        String decryptPsw = Encrypt.NewStrDecrypt(password, true);
        while (decryptPsw.length() < 12) {
            decryptPsw += "F";
        }
        try {
            // authBlock's own return code is passed on, so 0 means success, which is what
            // checkCard tests for.
            if (rfCard != null) return rfCard.authBlock(index, type, ByteUtil.hexString2Bytes(decryptPsw));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the block into dataBytes (16 bytes) and returns it as text; null when reading fails.
     */
    @Override
    public String mifareReadBlock(int index, byte[] dataBytes) {
        try {
            // A nonzero readBlock code gives null. On success the 16 bytes become 16 characters,
            // trailing zero bytes included.
            if (rfCard != null && rfCard.readBlock(index, dataBytes) == 0) return StringByteUtils.bytesToAscii(dataBytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void cardOff(int slot) {
        try {
            // Only the RF slot is handled; any other slot number does nothing.
            if (slot == SLOT_RF && rfCard != null) rfCard.powerOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
