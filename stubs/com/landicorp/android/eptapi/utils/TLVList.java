// Stand-in for the Landi terminal SDK's TLVList: EMV data elements, encoded as BER-TLV.
package com.landicorp.android.eptapi.utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TLVList extends ArrayList<TLV> {
    public byte[] toBinary() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TLV tlv : this) {
            byte[] value = tlv.getBytesValue();
            out.writeBytes(BytesUtil.hexString2Bytes(tlv.getTag()));
            // Short form below 128; long form is 0x81 or 0x82 and then the length's bytes.
            if (value.length > 0xFF) {
                out.write(0x82);
                out.write(value.length >> 8);
            } else if (value.length > 0x7F) {
                out.write(0x81);
            }
            out.write(value.length);
            out.writeBytes(value);
        }
        return out.toByteArray();
    }
}
