// Stand-in for the Landi terminal SDK's CpuCardDriver: a driver of a card in one of the terminal's
// readers, named by that reader's device name. T is the concrete driver type.
package com.landicorp.android.eptapi.card;

public interface CpuCardDriver<T> {
    String getDeviceName();
}
