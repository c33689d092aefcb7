/*
 * Exposes a barcode scanner to JavaScript as the "AndroidScanner" module. startScanner stores a
 * JavaScript callback and opens ScannerMainActivity, and the scan result comes back as a broadcast
 * with action SCN_CUST_ACTION_SCODE. A receiver, registered for the module's lifetime, turns that
 * broadcast into one callback call. Only one callback waits at a time, so a new startScanner
 * replaces an unanswered one.
 */
package com.sytadex.hspos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sytadex.scanner.ScannerMainActivity;
import com.sytadex.utils.SystemUtils;

public class ScannerBarCode extends ReactContextBaseJavaModule {
    public static final String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast";
    public static final String SCN_CUST_EX_SCODE = "scannerdata";
    private Callback callback;
    private ReactApplicationContext reactContext;
    private String deviceModel;

    public ScannerBarCode(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext=reactContext;
        this.deviceModel= SystemUtils.getDeviceModel();
        IntentFilter intentFilter =  new IntentFilter(SCN_CUST_ACTION_SCODE);
        // mSamDataReceiver is a field initializer, so it is already set by the time the
        // constructor body registers it here.
        this.getReactApplicationContext().registerReceiver(mSamDataReceiver,intentFilter);
    }

    @Override
    public String getName() {
        return "AndroidScanner";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Unregisters the receiver registered in the constructor once the bridge is torn down.
        this.getReactApplicationContext().unregisterReceiver(mSamDataReceiver);
    }

    @ReactMethod
    public void startScanner (Callback _callback) {
        this.callback = _callback;
        Intent it = new Intent(this.reactContext,ScannerMainActivity.class);
        // NEW_TASK is needed because the start comes from an application context rather than from
        // an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.reactContext.startActivity(it);
    }

    private BroadcastReceiver mSamDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(SCN_CUST_ACTION_SCODE)){
                String value = intent.getStringExtra(SCN_CUST_EX_SCODE);
                if(callback != null){
                    callback.invoke(value);
                    // Cleared after one call because a React Native callback may be invoked only
                    // once; later broadcasts are dropped until startScanner runs again.
                    callback = null;
                }
            }
        }
    };
}
