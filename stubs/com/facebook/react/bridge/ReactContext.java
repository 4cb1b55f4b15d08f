// Stand-in for React Native (not its code): the context of a React instance.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Context that holds the native modules of its React instance. */
public class ReactContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the instance manager while it builds the context. */
    public void addNativeModules(Collection<? extends NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(mNativeModules);
    }
}
