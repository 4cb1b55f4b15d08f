/*
 * Registers a React Native package that supplies one native module, RNWidgetCenterModule, and
 * contributes no view managers.
 */
package com.dorsafen.littletargets.widget.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNWidgetCenterPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is built, with the given application context, on each call.
        return Arrays.<NativeModule>asList(
                new RNWidgetCenterModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
