// Stand-in for React Native (not its code): a Java module that JavaScript can call.
package com.facebook.react.bridge;

/** A native module, known to JavaScript by its name. */
public interface NativeModule {
    String getName();
}
