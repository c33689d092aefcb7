// Stand-in for the Landi terminal SDK's MagCardReader: the magnetic card reader, through which a
// run swipes cards.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class MagCardReader {
    private static MagCardReader instance;

    private int trackMask;
    private OnSearchListener searchListener;

    public static MagCardReader getInstance() {
        if (instance == null) {
            instance = new MagCardReader();
        }
        return instance;
    }

    /**
     * Bit 0 enables track 1, bit 1 track 2, bit 2 track 3.
     */
    public void enableTrack(int mask) throws RequestException {
        trackMask = mask;
    }

    /**
     * The stand-in's swipes carry no LRC, so there is nothing to check.
     */
    public void setLRCCheckEnabled(boolean enabled) throws RequestException {
    }

    /**
     * Waits for one swipe.
     */
    public void searchCard(OnSearchListener listener) throws RequestException {
        searchListener = listener;
    }

    public void stopSearch() throws RequestException {
        searchListener = null;
    }

    /**
     * For a run: swipes a card with the given tracks (null: none). A waiting search gets the
     * enabled ones, flagged as read, and null for the rest.
     */
    public void swipe(String... tracks) {
        OnSearchListener listener = searchListener;
        searchListener = null;
        if (listener != null) {
            boolean[] read = new boolean[3];
            String[] data = new String[3];
            for (int i = 0; i < 3; i++) {
                read[i] = (trackMask & (1 << i)) != 0 && tracks[i] != null;
                data[i] = read[i] ? tracks[i] : null;
            }
            listener.onCardStriped(read, data);
        }
    }

    public interface OnSearchListener {
        void onCardStriped(boolean[] hasTrack, String[] tracks);

        void onFail(int error);

        void onCrash();
    }
}
