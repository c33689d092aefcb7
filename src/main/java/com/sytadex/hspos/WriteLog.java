/*
 * Bridges two calls from JavaScript, under the module name "AndroidWriteLog", to WriteFileUpData:
 * write forwards a string, and writeDB forwards the JavaScript callback together with the
 * application context.
 */
package com.sytadex.hspos;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sytadex.utils.WriteFileUpData;

public class WriteLog extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;
    public WriteLog(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AndroidWriteLog";
    }
    @ReactMethod
    public void write(String data){
        WriteFileUpData.writeData(data);
    }

    @ReactMethod
    public void writeDB(Callback c){
        // The callback is handed on as is, so WriteFileUpData decides when and with what it is
        // invoked.
        WriteFileUpData.copyData(c,reactContext);

    }



}
