// Stand-in for React Native (not its code): starts headless JavaScript tasks of one React context.
// No JavaScript runs a task here, so each one finishes when its timeout has passed.
package com.facebook.react.jstasks;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** One per React context: gives tasks ids, tracks the running ones and tells listeners. */
public class HeadlessJsTaskContext {

    private static final Map<ReactContext, HeadlessJsTaskContext> INSTANCES = new WeakHashMap<>();

    // The project's task starters read this field by reflection under this name.
    private final Set<HeadlessJsTaskEventListener> mHeadlessJsTaskEventListeners = new CopyOnWriteArraySet<>();
    private final Set<Integer> mActiveTasks = new CopyOnWriteArraySet<>();
    private final List<HeadlessJsTaskConfig> mStartedTasks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLastTaskId = 0;

    public static HeadlessJsTaskContext getInstance(ReactContext context) {
        synchronized (INSTANCES) {
            HeadlessJsTaskContext instance = INSTANCES.get(context);
            if (instance == null) {
                instance = new HeadlessJsTaskContext();
                INSTANCES.put(context, instance);
            }
            return instance;
        }
    }

    public void addTaskEventListener(HeadlessJsTaskEventListener listener) {
        mHeadlessJsTaskEventListeners.add(listener);
    }

    public void removeTaskEventListener(HeadlessJsTaskEventListener listener) {
        mHeadlessJsTaskEventListeners.remove(listener);
    }

    /** Starts the task (UI thread only) and returns its id; it finishes after its timeout. */
    public synchronized int startTask(HeadlessJsTaskConfig taskConfig) {
        UiThreadUtil.assertOnUiThread();
        final int taskId = ++mLastTaskId;
        mActiveTasks.add(taskId);
        mStartedTasks.add(taskConfig);
        for (HeadlessJsTaskEventListener listener : mHeadlessJsTaskEventListeners) {
            listener.onHeadlessJsTaskStart(taskId);
        }
        // A timeout of 0 ends the task on the next main-loop turn; React Native sets no timeout
        // then.
        mHandler.postDelayed(() -> finishTask(taskId), taskConfig.getTimeout());
        return taskId;
    }

    /** Ends a running task, as JavaScript would, and tells the listeners (once per task). */
    public synchronized void finishTask(int taskId) {
        if (mActiveTasks.remove(taskId)) {
            for (HeadlessJsTaskEventListener listener : mHeadlessJsTaskEventListeners) {
                listener.onHeadlessJsTaskFinish(taskId);
            }
        }
    }

    /** A copy of every task started in this context, oldest first. */
    public synchronized List<HeadlessJsTaskConfig> getStartedTasks() {
        return new ArrayList<>(mStartedTasks);
    }
}
