// Stand-in for React Native's NativeModule: a Java object that JS reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called when the modules' React instance is torn down; a module releases what it holds. */
    default void onCatalystInstanceDestroy() {
    }
}
