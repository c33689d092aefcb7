/*
 * Builds the bridge modules for a React context: the barcode scanner, the log writer and the
 * JSSunmiL3 module, each given that same context.
 */
package com.sytadex.hspos;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sytadex.hspos.pay.JSSunmiL3;

import java.util.ArrayList;
import java.util.List;

/**
 * The native modules that JS reaches as NativeModules.AndroidScanner, AndroidWriteLog and AndroidSunmiL3.
 */
public class NativeModulesPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes a new list of new module instances, so no module is shared between
        // contexts.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ScannerBarCode(reactContext));
        modules.add(new WriteLog(reactContext));
        modules.add(new JSSunmiL3(reactContext));
        return modules;
    }
}
