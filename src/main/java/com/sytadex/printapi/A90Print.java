/*
 * Static wrappers over PrinterApi that set the language and clear the print buffer, set fonts, add
 * strings and start printing, with no state kept in this class.
 */
package com.sytadex.printapi;

import com.melmerio.trans.api.PrinterApi;

public class A90Print {
    public static void initSet(){
        PrinterApi.SetLang_Api(0, 4); //设置语言
        PrinterApi.PrnClrBuff_Api();  //清打印缓存
    }

    public static void setFontSize(int Ascii, int CFont, int Zoom) {
        // 设置西文字体、中文字体和放大倍数
        PrinterApi.PrnFontSet_Api(Ascii, CFont, Zoom);
    }

    public static void startPrint() {
        PrinterApi.PrnStart_Api();
    }

    public static void print(String strPrint) {
        PrinterApi.PrnStr_Api(strPrint);
    }

}
