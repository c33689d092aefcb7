// Stand-in for the Landi terminal SDK's BytesUtil: hex text to bytes.
package com.landicorp.android.eptapi.utils;

import java.util.HexFormat;

public class BytesUtil {
    /** Gives null for null or for text that is not whole hex bytes. */
    public static byte[] hexString2Bytes(String hex) {
        try {
            return hex == null ? null : HexFormat.of().parseHex(hex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
