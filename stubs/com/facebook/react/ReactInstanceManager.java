// Stand-in for React Native (not its code): builds the React context and its native modules. With
// no JavaScript engine, links meant for JavaScript are recorded instead (getReceivedLinks).
package com.facebook.react;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Creates the application's one React context and tells listeners when it is ready. */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    // Iteration walks a snapshot, so listeners may remove themselves while being called.
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<Uri> mReceivedLinks = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mApplicationContext = context.getApplicationContext();
        mPackages = new ArrayList<>(packages);
    }

    @Nullable
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Runs synchronously on the calling thread, despite the name: builds the context with the
     * native modules of every package (first call only), then tells each listener.
     */
    public void createReactContextInBackground() {
        synchronized (this) {
            if (mCurrentReactContext == null) {
                ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
                for (ReactPackage reactPackage : mPackages) {
                    context.addNativeModules(reactPackage.createNativeModules(context));
                }
                mCurrentReactContext = context;
            }
        }
        // Every call notifies the listeners, not only the call that builds the context as in React
        // Native.
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(mCurrentReactContext);
        }
    }

    /** With a context, a VIEW intent's link goes on to JavaScript (here: is recorded). */
    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null && intent != null
                && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            mReceivedLinks.add(intent.getData());
        }
    }

    /** A copy of the links handed on to JavaScript, oldest first. */
    public List<Uri> getReceivedLinks() {
        return new ArrayList<>(mReceivedLinks);
    }
}
