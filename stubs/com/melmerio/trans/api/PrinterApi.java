// Stand-in for the A90 terminal SDK's PrinterApi: the built-in printer's print buffer. The paper is
// standard output.
package com.melmerio.trans.api;

public class PrinterApi {
    private static final StringBuilder buffer = new StringBuilder();

    /**
     * Text reaches standard output as Java strings, so no language needs choosing here.
     */
    public static void SetLang_Api(int lang, int codePage) {
    }

    public static void PrnClrBuff_Api() {
        buffer.setLength(0);
    }

    /**
     * The font command goes into the buffer, ahead of the text it applies to, and is printed as a
     * marker such as "[font 24 24 x2]".
     */
    public static void PrnFontSet_Api(int ascii, int cFont, int zoom) {
        buffer.append("[font ").append(ascii).append(' ').append(cFont).append(" x").append(zoom).append(']');
    }

    /**
     * Lines end where the text has '\n'.
     */
    public static void PrnStr_Api(String str) {
        buffer.append(str);
    }

    /**
     * Prints everything given since the buffer was last cleared; the buffer keeps it.
     */
    public static void PrnStart_Api() {
        System.out.print(buffer);
        System.out.flush();
    }
}
