// Stand-in for the Newland cloudpos SDK's PrintItemObj: one line of text for the printer.
package com.nld.cloudpos.aidl.printer;

public class PrintItemObj {
    private final String text;

    public PrintItemObj(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
