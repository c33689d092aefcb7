// Stand-in for the Landi terminal SDK's InsertDriver: the driver of a card in a contact (insert) reader.
package com.landicorp.android.eptapi.card;

public class InsertDriver implements CpuCardDriver<InsertDriver> {
    private final String deviceName;

    public InsertDriver(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }
}
