/*
 * Worker that turns its input Data into a "WidgetTask" headless JS config with a 15000 ms timeout,
 * allowed in the foreground.
 */
package com.dorsafen.littletargets.widget.bridge;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

public class WidgetJsTaskWorker extends HeadlessJsTaskWorker {

    public WidgetJsTaskWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Data data) {
        if (data != null) {
            return new HeadlessJsTaskConfig(
                    "WidgetTask",
                    Arguments.makeNativeMap(data.getKeyValueMap()),
                    1000 * 15,
                    true);
        }
        return null;
    }
}
