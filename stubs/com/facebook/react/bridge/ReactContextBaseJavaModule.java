// Stand-in for React Native (not its code): base class of native modules that need a context.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.Map;

/** A native module with its ReactApplicationContext and the constants it exports to JavaScript. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    /** Constants exported to JavaScript; none by default. */
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }
}
