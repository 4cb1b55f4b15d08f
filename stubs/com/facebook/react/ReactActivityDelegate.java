// Stand-in for React Native (not its code): the part of ReactActivity that talks to the host.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/** Shows a React root view for the main component and passes new intents to the host. */
public class ReactActivityDelegate {

    private final Activity mActivity;
    @Nullable
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /** Initial properties of the React component. */
    @Nullable
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            ReactRootView rootView = new ReactRootView(mActivity);
            rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, getLaunchOptions());
            mActivity.setContentView(rootView);
        }
    }

    /** True when the intent was passed to the instance manager. */
    public boolean onNewIntent(Intent intent) {
        ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        if (host.hasInstance()) {
            host.getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
