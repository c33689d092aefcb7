// Stand-in for the Landi terminal SDK's BytesBuffer: a holder for bytes a request hands back.
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
