/*
 * React Native calls both factory methods when it builds a context, and each call makes a new
 * CommonUtil bound to that context; MainApplication lists this package among its host's packages.
 */
package com.dorsafen.common_module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers CommonUtil as the package's only native module; no view managers are provided.
 */
public class CommonUtilPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument makes this a List<NativeModule> rather than a
        // List<CommonUtil>, which the return type would not accept.
        return Arrays.<NativeModule>asList(
                new CommonUtil(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
