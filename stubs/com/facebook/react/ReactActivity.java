// Stand-in for React Native's ReactActivity. No JS bundle runs: onCreate builds the app's
// ReactApplicationContext, creates the native modules of every package of the ReactNativeHost,
// keeps them by name for whoever plays the JS side, and shows the main component's name. The
// modules live as long as the activity: onDestroy tears them down.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReactActivity extends Activity {
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();

    protected abstract String getMainComponentName();

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactApplicationContext reactContext = new ReactApplicationContext(getApplication());
        for (ReactPackage reactPackage : getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                mModules.put(module.getName(), module);
            }
        }
        // React Native's ReactActivity renders the JS app's root view here; this stub runs no JS
        // and shows only the main component's name as text.
        TextView view = new TextView(this);
        view.setText(getMainComponentName());
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        for (NativeModule module : mModules.values()) {
            module.onCatalystInstanceDestroy();
        }
        super.onDestroy();
    }

    /** The registered modules by the name JS knows them under. */
    public Map<String, NativeModule> getNativeModules() {
        return mModules;
    }

    /** Calls a module's @ReactMethod as a JS call NativeModules[module][method](args) would. */
    public void callNativeMethod(String module, String method, Object... args) {
        NativeModule target = mModules.get(module);
        if (target == null) {
            throw new IllegalArgumentException("no native module " + module);
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)
                    && m.getParameterCount() == args.length) {
                try {
                    m.invoke(target, args);
                    return;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException(module + " has no @ReactMethod " + method);
    }
}
