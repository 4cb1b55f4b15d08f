/*
 * Application entry point that owns one ReactNativeHost for its whole life and supplies
 * WorkManager's configuration. The host's package list decides which native modules JavaScript can
 * reach: the widget-centre bridge and CommonUtil. Because the class implements
 * Configuration.Provider, WorkManager.getInstance builds its singleton from
 * getWorkManagerConfiguration the first time it is used.
 */
package com.dorsafen.littletargets;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.dorsafen.common_module.CommonUtilPackage;
import com.dorsafen.littletargets.widget.bridge.RNWidgetCenterPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The application: hosts React Native with the app's two native-module packages, and lets
 * WorkManager initialise on demand with the default configuration.
 */
public class MainApplication extends Application implements ReactApplication, Configuration.Provider {

    /**
     * Created together with the application, so every caller of getReactNativeHost gets this same
     * host and the packages it lists.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new RNWidgetCenterPackage(),
                    new CommonUtilPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
