/*
 * Declares a printer contract of two no-argument void operations, init and startProgressPrint.
 */
package com.sytadex.interfaces;

public interface A80PrintInterface {
    void init();

    void startProgressPrint();
}
