/*
 * Listener contract: success passes one Object, failure passes nothing.
 */
package com.sytadex.hspos.interfaces;

public interface NldPaySDKOnResultListener{
    void onSucess(Object sucessObj);
    void onFail();
}
