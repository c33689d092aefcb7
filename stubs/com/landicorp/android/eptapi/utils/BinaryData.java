// Stand-in for the Landi terminal SDK's BinaryData: a kernel data block kept as the bytes the kernel defines.
package com.landicorp.android.eptapi.utils;

public class BinaryData {
    private byte[] data = new byte[0];

    public byte[] toBinary() {
        return data;
    }

    public void fromBinary(byte[] data) {
        this.data = data;
    }
}
