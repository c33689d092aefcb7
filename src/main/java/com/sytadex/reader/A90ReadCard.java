/*
 * Gives static access to the device's contactless reader through PiccApi: open it, read block 4 of
 * a Mifare card with a key passed in encrypted form, then close it.
 */
package com.sytadex.reader;

import com.melmerio.trans.api.PiccApi;
import com.sytadex.utils.ByteUtil;
import com.sytadex.utils.Encrypt;
import com.sytadex.utils.StringByteUtils;

/**
 * Reads Mifare block 4 from a card on the A90's contactless reader.
 */
public class A90ReadCard {

    public static void open() {
        PiccApi.PiccOpen_Api();
    }

    public static void close() {
        PiccApi.PiccClose_Api();
    }

    /**
     * key is the encrypted card key; it is decrypted and padded with 'F' as A80ReadCard does.
     * Returns block 4 as text, or "" when no card is there or authentication or reading fails.
     */
    public static String m1readblock(String key) {
        String decryptPsw = Encrypt.NewStrDecrypt(key, true);
        // Pads to 12 hex digits, which is 6 key bytes, so "A1B2C3D4" becomes "A1B2C3D4FFFF"; a
        // longer result is kept whole.
        while (decryptPsw.length() < 12) {
            decryptPsw += "F";
        }
        byte[] block = new byte[16];
        // The read runs only when authentication returns 0, and a nonzero code from either call
        // gives "".
        if (PiccApi.PiccM1Authority_Api(1, 4, ByteUtil.hexString2Bytes(decryptPsw)) != 0
                || PiccApi.PiccM1ReadBlock_Api(4, block) != 0) {
            return "";
        }
        return StringByteUtils.bytesToAscii(block);
    }
}
