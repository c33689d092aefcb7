// Stand-in for the Landi terminal SDK's IntegerBuffer: a holder for an int a request hands back.
package com.landicorp.android.eptapi.utils;

public class IntegerBuffer {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
