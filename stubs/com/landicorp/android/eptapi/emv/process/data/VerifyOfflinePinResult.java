// Stand-in for the Landi EMV kernel's VerifyOfflinePinResult: the outcome of an offline PIN check and the card's SW1SW2.
package com.landicorp.android.eptapi.emv.process.data;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BinaryData;

public class VerifyOfflinePinResult extends BinaryData {
    private int result;
    private int sw1Sw2;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSw1Sw2() {
        return sw1Sw2;
    }

    public void setSw1Sw2(int sw1Sw2) {
        this.sw1Sw2 = sw1Sw2;
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeInt(result);
        parcel.writeInt(sw1Sw2);
    }
}
