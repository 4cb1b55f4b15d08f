// Stand-in for React Native (not its code): the application that owns the React host.
package com.facebook.react;

/** Implemented by the Application so activities, services and tasks can reach the host. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
