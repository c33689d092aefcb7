/*
 * Turns bytes into ASCII text; bytes above 127 become replacement characters.
 */
package com.sytadex.utils;

import java.nio.charset.StandardCharsets;

public class StringByteUtils {
    /**
     * 字节按 ASCII 转为字符串
     */
    public static String bytesToAscii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
