// Stand-in for the Newland cloudpos terminal's device service (action "nld_cloudpos_device_service"):
// its magnetic card reader, printer and contactless reader. A run swipes cards through it and lays
// Mifare cards on it; the printer's paper is standard output.
package com.nld.cloudpos.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.nld.cloudpos.aidl.magcard.AidlMagCard;
import com.nld.cloudpos.aidl.magcard.MagCardListener;
import com.nld.cloudpos.aidl.magcard.TrackData;
import com.nld.cloudpos.aidl.printer.AidlPrinter;
import com.nld.cloudpos.aidl.printer.AidlPrinterListener;
import com.nld.cloudpos.aidl.printer.PrintItemObj;
import com.nld.cloudpos.aidl.rfcard.AidlRFCard;
import com.nld.cloudpos.aidl.rfcard.RFSearchListener;

import java.util.ArrayList;
import java.util.List;

import mifare.MifareCard;

public class DeviceService extends Service {
    private MagCardListener magListener;
    private RFSearchListener rfListener;
    private MifareCard card;
    private final List<PrintItemObj> job = new ArrayList<>();

    /**
     * A search waits for a swipe until timeout milliseconds pass on the main looper, then times out.
     */
    private final AidlMagCard.Stub magCard = new AidlMagCard.Stub() {
        @Override
        public void searchCard(int timeout, MagCardListener listener) {
            magListener = listener;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (magListener == listener) {
                    magListener = null;
                    try {
                        listener.onTimeout();
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, timeout);
        }
    };

    private final AidlPrinter.Stub printer = new AidlPrinter.Stub() {
        @Override
        public void printText(List<PrintItemObj> items) {
            job.addAll(items);
        }

        @Override
        public void start(AidlPrinterListener listener) throws RemoteException {
            for (PrintItemObj item : job) {
                System.out.println(item.getText());
            }
            job.clear();
            listener.onPrintFinish();
        }
    };

    private final AidlRFCard.Stub rfCard = new AidlRFCard.Stub() {
        @Override
        public void searchCard(RFSearchListener listener) throws RemoteException {
            rfListener = listener;
            if (card != null) {
                cardFound();
            }
        }

        @Override
        public void stopSearch() {
            rfListener = null;
        }

        @Override
        public int authBlock(int block, int keyType, byte[] key) {
            return card != null ? card.auth(block, key) : -1;
        }

        @Override
        public int readBlock(int block, byte[] data) {
            return card != null ? card.read(block, data) : -1;
        }

        @Override
        public void powerOff() {
            if (card != null) {
                card.halt();
            }
        }
    };

    private final AidlDeviceService.Stub service = new AidlDeviceService.Stub() {
        @Override
        public IBinder getMagCardReader() {
            return magCard;
        }

        @Override
        public IBinder getPrinter() {
            return printer;
        }

        @Override
        public IBinder getRFCardReader() {
            return rfCard;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return service;
    }

    /**
     * For a run: swipes a card; a waiting search gets its track 2 as the hex of its ASCII.
     */
    public void swipe(String track2) throws RemoteException {
        MagCardListener listener = magListener;
        magListener = null;
        if (listener != null) {
            StringBuilder hex = new StringBuilder();
            for (char c : track2.toCharArray()) {
                hex.append(String.format("%02X", (int) c));
            }
            listener.onSuccess(new TrackData(hex.toString()));
        }
    }

    /**
     * For a run: lays a Mifare card on the contactless reader, where a waiting search finds it;
     * null takes it away.
     */
    public void putCard(MifareCard mifareCard) throws RemoteException {
        card = mifareCard;
        if (card != null && rfListener != null) {
            cardFound();
        }
    }

    private void cardFound() throws RemoteException {
        RFSearchListener listener = rfListener;
        rfListener = null;
        listener.onCardFound(AidlRFCard.CARD_TYPE_M1);
    }
}
