// Stand-in for the Landi terminal SDK's TLV: one EMV data element, its tag as hex text and its value.
package com.landicorp.android.eptapi.utils;

public class TLV {
    private final String tag;
    private final byte[] value;

    public TLV(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getBytesValue() {
        return value;
    }
}
