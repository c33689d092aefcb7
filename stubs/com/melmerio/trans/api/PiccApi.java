// Stand-in for the A90 terminal SDK's contactless card (PICC) API: opens the reader and
// authenticates and reads the blocks of the Mifare card that a run lays on it.
package com.melmerio.trans.api;

import mifare.MifareCard;

public class PiccApi {
    private static boolean opened;
    private static MifareCard card;

    public static void PiccOpen_Api() {
        opened = true;
    }

    /**
     * Switching the field off powers the card down.
     */
    public static void PiccClose_Api() {
        opened = false;
        if (card != null) {
            card.halt();
        }
    }

    /**
     * 0 when key opens the block's sector of the card on the open reader, else -1.
     */
    public static int PiccM1Authority_Api(int keyType, int blockNo, byte[] key) {
        return opened && card != null ? card.auth(blockNo, key) : -1;
    }

    /**
     * Fills blockValue (16 bytes) and returns 0 when the block's sector is open, else -1.
     */
    public static int PiccM1ReadBlock_Api(int blockNo, byte[] blockValue) {
        return opened && card != null ? card.read(blockNo, blockValue) : -1;
    }

    /**
     * For a run: lays a card on the reader; null takes it away.
     */
    public static void putCard(MifareCard mifareCard) {
        card = mifareCard;
    }
}
