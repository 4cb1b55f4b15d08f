// Stand-in for React Native (not its code): what a headless JavaScript task is to run.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

/** The task key, its data, its timeout in ms and whether it may run in the foreground. */
public class HeadlessJsTaskConfig {

    private final String mTaskKey;
    private final WritableMap mData;
    private final long mTimeout;
    private final boolean mAllowedInForeground;

    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        mTaskKey = taskKey;
        mData = data;
        mTimeout = timeout;
        mAllowedInForeground = allowedInForeground;
    }

    public String getTaskKey() { return mTaskKey; }

    public WritableMap getData() { return mData; }

    public long getTimeout() { return mTimeout; }

    public boolean isAllowedInForeground() { return mAllowedInForeground; }
}
