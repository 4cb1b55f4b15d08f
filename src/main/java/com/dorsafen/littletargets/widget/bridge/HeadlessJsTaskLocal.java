/*
 * Starts the headless JS task "WidgetTask" from a bundle of extras without a service, and stays
 * registered on the React context's task context to receive task start and finish events.
 * startTask first gets or builds the React context. invokeStartTask then waits until a listener of
 * class TimingModule appears on the task context, and starts the task on the UI thread, recording
 * its id. That id set is shared between the UI-thread callback and the finish callback; once it
 * empties, destroy detaches this listener.
 */
package com.dorsafen.littletargets.widget.bridge;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;
import com.facebook.react.jstasks.HeadlessJsTaskEventListener;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HeadlessJsTaskLocal implements HeadlessJsTaskEventListener {

    private final Context mContext;
    /**
     * Holds ids returned by startTask; copy-on-write because ids are added on the UI thread and
     * removed from finish callbacks.
     */
    private final Set<Integer> mActiveTasks = new CopyOnWriteArraySet<>();

    public HeadlessJsTaskLocal(Context context) {
        mContext = context;
    }

    public void startTask(Bundle extras) {
        if (extras != null) {
            Log.d("Widget", "start task");
            // 1000 * 15 gives a 15000 ms task timeout; the last argument lets the task run while
            // the app is in the foreground.
            startTask(new HeadlessJsTaskConfig(
                    "WidgetTask",
                    Arguments.fromBundle(extras),
                    1000 * 15,
                    true));
        }
    }

    protected void startTask(final HeadlessJsTaskConfig taskConfig) {
        final ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        // With no context yet, the listener is attached before the background creation call so the
        // initialization callback cannot be missed.
        if (reactContext == null) {
            reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    invokeStartTask(context, taskConfig);
                    // Removing the listener after its first call keeps a later rebuilt context
                    // from starting the same task again.
                    reactInstanceManager.removeReactInstanceEventListener(this);
                }
            });
            reactInstanceManager.createReactContextInBackground();
        } else {
            invokeStartTask(reactContext, taskConfig);
        }
    }

    /**
     * 尝试考虑给定的 {@link HeadlessJsTaskConfig} 开始一个新的 HeadlessJS 任务。 它将在UI线程上执行
     */
    private synchronized void invokeStartTask(ReactContext reactContext, final HeadlessJsTaskConfig taskConfig) {
        final HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
        // Polls at most 100 times: the loop test sees 100 down to 1, so the log prints 99 down to
        // 0, and with 10 ms sleeps the wait stays near one second.
        int retryCount = 100;
        while (retryCount-- != 0) {
            try {
                // Reads the task context's private listener set by reflection; any failure, such
                // as the field being absent, ends the wait and the task is started anyway.
                Field listenersField = headlessJsTaskContext.getClass().getDeclaredField("mHeadlessJsTaskEventListeners");
                listenersField.setAccessible(true);
                Set<HeadlessJsTaskEventListener> taskEventListeners = (Set<HeadlessJsTaskEventListener>) listenersField.get(headlessJsTaskContext);
                boolean initialized = false;
                for (HeadlessJsTaskEventListener listener : taskEventListeners) {
                    if ("com.facebook.react.modules.core.TimingModule".equals(listener.getClass().getName())) {
                        initialized = true;
                        break;
                    }
                }
                if (initialized) {
                    break;
                }
                Log.d("Widget", "invokeStartTask " + retryCount);
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // Registering before the task starts ensures onHeadlessJsTaskFinish is delivered for this
        // task.
        headlessJsTaskContext.addTaskEventListener(this);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int taskId = headlessJsTaskContext.startTask(taskConfig);
                HeadlessJsTaskLocal.this.mActiveTasks.add(taskId);
            }
        });
    }

    protected ReactNativeHost getReactNativeHost() {
        // Requires the application to implement ReactApplication; otherwise the cast throws
        // ClassCastException.
        return ((ReactApplication) mContext.getApplicationContext()).getReactNativeHost();
    }

    public void destroy() {
        // hasInstance is checked first so detaching never creates a React instance just to remove
        // a listener.
        if (getReactNativeHost().hasInstance()) {
            ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
            ReactContext reactContext = instanceManager.getCurrentReactContext();
            if (reactContext != null) {
                HeadlessJsTaskContext headlessJsTaskContext = HeadlessJsTaskContext.getInstance(reactContext);
                headlessJsTaskContext.removeTaskEventListener(this);
            }
        }
    }

    @Override
    public void onHeadlessJsTaskStart(int taskId) {
        Log.d("Widget", "onHeadlessJsTaskStart " + taskId);
    }

    @Override
    public void onHeadlessJsTaskFinish(int taskId) {
        Log.d("Widget", "onHeadlessJsTaskFinish " + taskId);
        // Finish events for any task of the shared context reach here; removing an id that is not
        // tracked leaves the set unchanged.
        mActiveTasks.remove(taskId);
        if (mActiveTasks.size() == 0) {
            destroy();
        }
    }
}
