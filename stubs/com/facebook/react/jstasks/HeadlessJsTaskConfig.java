// Stand-in for React Native (not its code): what a headless JavaScript task is to run.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

/** The task key, its data and its timeout in ms. */
public class HeadlessJsTaskConfig {

    private final String mTaskKey;
    private final WritableMap mData;
    private final long mTimeout;

    /**
     * React Native checks allowedInForeground; here it is ignored.
     */
    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        mTaskKey = taskKey;
        mData = data;
        mTimeout = timeout;
    }

    public String getTaskKey() { return mTaskKey; }

    public WritableMap getData() { return mData; }

    public long getTimeout() { return mTimeout; }
}
