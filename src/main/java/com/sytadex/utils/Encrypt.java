/*
 * Decrypts card keys with AES in ECB mode under a fixed built-in key. The ciphertext can arrive as
 * hex or as Base64, and the plaintext is returned as ASCII text.
 */
package com.sytadex.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 卡密钥解密：调用方传入加密后的密钥，解密得到密钥的十六进制字符串
 */
public class Encrypt {
    public static final String ALGORITHM = "AES";
    public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String KEY = "SytadexHsPosKey1";

    /**
     * isHex: true when the encrypted text is hex digits (as the card readers pass it), false when it is Base64.
     * Returns "" when the text cannot be decrypted.
     */
    public static String NewStrDecrypt(String encrypted, boolean isHex) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is the ASCII bytes of KEY; its 16 bytes make this AES-128.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), ALGORITHM));
            byte[] data = isHex ? ByteUtil.hexString2Bytes(encrypted) : Base64.decode(encrypted, Base64.DEFAULT);
            // doFinal strips the PKCS5 padding. A wrong length, bad padding or undecodable input
            // throws, and the catch turns that into "".
            return new String(cipher.doFinal(data), StandardCharsets.US_ASCII);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
