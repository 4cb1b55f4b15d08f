// Stand-in for React Native (not its code): helpers for the main (UI) thread.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

/** Runs work on, and checks for, the main looper's thread. */
public class UiThreadUtil {

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void assertOnUiThread() {
        if (!isOnUiThread()) {
            throw new AssertionError("Expected to run on UI thread!");
        }
    }

    /** Runs the runnable now when on the UI thread, else posts it to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        // Runs inline here; React Native always posts instead.
        if (isOnUiThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
