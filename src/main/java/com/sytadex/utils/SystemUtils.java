/*
 * Reports the device model string the build gives.
 */
package com.sytadex.utils;

import android.os.Build;

public class SystemUtils {
    /**
     * 设备型号，如 A90、P1N、N910、APOS A8
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
