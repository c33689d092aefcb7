/*
 * Turns hex text into bytes, two digits per byte.
 */
package com.sytadex.utils;

public class ByteUtil {
    /**
     * 十六进制字符串转字节数组，如 "A1B2" 转为 {0xA1, 0xB2}；null 返回 null
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd length drops the last digit, so "A1B" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
