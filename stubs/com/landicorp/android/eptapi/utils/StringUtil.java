// Stand-in for the Landi terminal SDK's StringUtil: text to and from GBK bytes, the terminal's encoding.
package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class StringUtil {
    private static final Charset GBK = Charset.forName("GBK");

    public static byte[] getGBK(String text) {
        return text.getBytes(GBK);
    }

    public static String fromGBK(byte[] data) {
        return new String(data, GBK);
    }
}
