// Stand-in for React Native (not its code): the per-application holder of the instance manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the application's packages and creates its one ReactInstanceManager on first use. */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /** The packages whose native modules every React context gets. */
    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return mReactInstanceManager != null;
    }
}
