// Stand-in for the Landi terminal SDK's MifareDriver: the driver of a Mifare card activated on the
// contactless reader, which authenticates and reads the card's blocks.
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;

import mifare.MifareCard;

public class MifareDriver extends RFDriver {
    private final MifareCard card;

    public MifareDriver(String deviceName, MifareCard card) {
        super(deviceName);
        this.card = card;
    }

    /**
     * 0 when key opens the block's sector, else -1.
     */
    public int authBlock(int blockNo, int keyType, byte[] key) throws RequestException {
        return card.auth(blockNo, key);
    }

    /**
     * On 0 the buffer holds the block's 16 bytes; -1 when its sector is not open.
     */
    public int readBlock(int blockNo, BytesBuffer buffer) throws RequestException {
        byte[] data = new byte[16];
        int result = card.read(blockNo, data);
        if (result == 0) {
            buffer.setData(data);
        }
        return result;
    }
}
