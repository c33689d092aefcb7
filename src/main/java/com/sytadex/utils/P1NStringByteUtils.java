/*
 * Hex-to-bytes under another name, passing straight to ByteUtil.
 */
package com.sytadex.utils;

public class P1NStringByteUtils {
    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hexStringToBytes(String hex) {
        return ByteUtil.hexString2Bytes(hex);
    }
}
