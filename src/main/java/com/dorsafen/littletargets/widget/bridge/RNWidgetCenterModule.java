package com.dorsafen.littletargets.widget.bridge;

import android.content.Context;
import android.content.Intent;

import com.dorsafen.littletargets.widget.LittleTargetsWidget;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The "RNWidgetCenter" module: lets JavaScript rebuild every placed widget after it has stored new
 * widget data.
 */
public class RNWidgetCenterModule extends ReactContextBaseJavaModule {

    public RNWidgetCenterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact name.
        return "RNWidgetCenter";
    }

    /** Sends "AUTO_UPDATE" to the widget provider, which rebuilds all of its widgets. */
    @ReactMethod
    public void reloadAllTimelines() {
        Context context = getReactApplicationContext();
        // The explicit component limits the broadcast to this app's widget provider. Android does
        // not deliver implicit broadcasts to manifest receivers on newer versions.
        context.sendBroadcast(new Intent(context, LittleTargetsWidget.class).setAction("AUTO_UPDATE"));
    }
}
