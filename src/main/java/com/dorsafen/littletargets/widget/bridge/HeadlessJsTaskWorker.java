package com.dorsafen.littletargets.widget.bridge;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

/**
 * Worker base that starts a headless JS task built from the work's input Data, as
 * LightHeadlessJsTaskService does for intents.
 */
public abstract class HeadlessJsTaskWorker extends Worker {

    public HeadlessJsTaskWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /** Succeeds once the task is handed to React Native, without waiting for it. */
    @Override
    public Result doWork() {
        // doWork runs on a WorkManager background thread. The task itself is started on the main
        // thread.
        final HeadlessJsTaskConfig taskConfig = getTaskConfig(getInputData());
        if (taskConfig == null) {
            return Result.failure();
        }
        UiThreadUtil.runOnUiThread(() -> new HeadlessJsTaskLocal(getApplicationContext()).startTask(taskConfig));
        // Returned before the posted start runs, so a failure to start the task does not fail the
        // work.
        return Result.success();
    }

    /** Subclasses return the task to start; null fails the work. */
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Data data) {
        // With this default, the base class alone always fails its work.
        return null;
    }
}
