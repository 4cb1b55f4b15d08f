// Stand-in for React Native (not its code): a native UI component type (raw, non-generic here).
package com.facebook.react.uimanager;

/** A native view type offered to JavaScript; the project provides none. */
public abstract class ViewManager {
}
