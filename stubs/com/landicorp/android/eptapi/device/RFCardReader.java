// Stand-in for the Landi terminal SDK's RFCardReader: the contactless reader. A run lays a Mifare
// card on it; a search reports the card's type and activation hands back its MifareDriver.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.MifareDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.exception.RequestException;

import mifare.MifareCard;

public class RFCardReader {
    private static RFCardReader instance;

    private OnSearchListener searchListener;
    private int cardType;
    private MifareCard card;

    public static RFCardReader getInstance() {
        if (instance == null) {
            instance = new RFCardReader();
        }
        return instance;
    }

    /**
     * Reports the card on the reader at once, else the next one laid on it; one card per search.
     */
    public void searchCard(OnSearchListener listener) throws RequestException {
        searchListener = listener;
        if (card != null) {
            cardPassed();
        }
    }

    public void stopSearch() throws RequestException {
        searchListener = null;
    }

    /**
     * Only the Mifare drivers (S50, S70) can activate the Mifare cards a run lays here.
     */
    public void activate(String driverName, OnActiveListener listener) throws RequestException {
        if (card != null && ("S50".equals(driverName) || "S70".equals(driverName))) {
            listener.onCardActivate(new MifareDriver("RF", card));
        } else {
            listener.onActivateError(-1);
        }
    }

    /**
     * For a run: lays a Mifare card of the given type (the code onCardPass reports) on the reader;
     * null takes it away.
     */
    public void putCard(int type, MifareCard mifareCard) {
        cardType = type;
        card = mifareCard;
        if (card != null && searchListener != null) {
            cardPassed();
        }
    }

    private void cardPassed() {
        OnSearchListener listener = searchListener;
        searchListener = null;
        listener.onCardPass(cardType);
    }

    public interface OnSearchListener {
        void onCrash();

        void onFail(int error);

        void onCardPass(int cardType);
    }

    public interface OnActiveListener {
        void onCrash();

        void onCardActivate(RFDriver driver);

        void onActivateError(int errorCode);

        void onUnsupport(String driverName);
    }
}
