// Stand-in for the Landi EMV kernel's GroupParameter: the SM group parameters sent with an SM CA key, as bytes.
package com.landicorp.android.eptapi.emv.process.data;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

public class GroupParameter extends BinaryData {
    public void writeToParcel(Parcel parcel) {
        parcel.writeByteArray(toBinary());
    }
}
