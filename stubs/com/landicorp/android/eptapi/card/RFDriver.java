// Stand-in for the Landi terminal SDK's RFDriver: the driver of a card on a contactless reader.
package com.landicorp.android.eptapi.card;

public class RFDriver implements CpuCardDriver<RFDriver> {
    private final String deviceName;

    public RFDriver(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }
}
