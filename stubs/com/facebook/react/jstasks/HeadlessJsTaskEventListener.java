// Stand-in for React Native (not its code): hears headless tasks start and finish.
package com.facebook.react.jstasks;

/** Told the id of each headless task that starts or finishes. */
public interface HeadlessJsTaskEventListener {
    void onHeadlessJsTaskStart(int taskId);

    void onHeadlessJsTaskFinish(int taskId);
}
