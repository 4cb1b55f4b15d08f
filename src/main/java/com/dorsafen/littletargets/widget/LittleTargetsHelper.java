/*
 * Static helpers for the widget provider: drawable lookup, image tinting on RemoteViews, and
 * WorkManager scheduling. The pending-work pair starts and stops a placeholder request together
 * with LittleTargetsAlarm. startDailyRefreshWork queues a single "refresh" task for
 * WidgetJsTaskWorker at the end of the stored day, falling back to the next local midnight.
 */
package com.dorsafen.littletargets.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.dorsafen.littletargets.widget.bridge.WidgetJsTaskWorker;
import com.dorsafen.littletargets.widget.data.WidgetData;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LittleTargetsHelper {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static int loadResource(Context context, String name) {
        return ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, name);
    }

    /**
     * A colour filter keeps the image's alpha, so the colour's (e.g. #00FFFFFF) goes to the image.
     */
    public static void tintColor(RemoteViews views, int viewId, int color) {
        // The filter colour is made opaque and the alpha goes to the image instead; for example,
        // 0x80FF0000 becomes filter 0xFFFF0000 with image alpha 128.
        views.setInt(viewId, "setColorFilter", Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
        views.setInt(viewId, "setImageAlpha", Color.alpha(color));
    }

    /**
     * WorkManager switches its receivers off when no work is pending; that package change makes the
     * system send APPWIDGET_UPDATE again, which schedules work: a loop. This work never comes due.
     */
    public static void checkAndStartPendingWork(Context context, String name) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
                .setInitialDelay(3650, TimeUnit.DAYS)
                .build();
        // KEEP leaves an already queued request alone, so repeated updates neither restart the
        // delay nor add more work.
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, request);
        LittleTargetsAlarm.startAlarm(context);
    }

    public static void cancelPendingWork(Context context, String name) {
        WorkManager.getInstance(context).cancelUniqueWork(name);
        // Cancelling under the same unique name removes the request queued above, and the alarm is
        // stopped along with it.
        LittleTargetsAlarm.stopAlarm(context);
    }

    public static void startDailyRefreshWork(Context context, String name) {
        // The default is the next local midnight, which is used when there is no data or reading
        // it fails.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // add carries over into month and year, so 31 December becomes 1 January.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long nextDayBegin = midnight.getTimeInMillis();
        // Runs on the update thread, where an uncaught exception would end the process.
        try {
            LittleTargetsDataLoader loader = new LittleTargetsDataLoader(AppWidgetManager.INVALID_APPWIDGET_ID);
            loader.loadData(context);
            WidgetData data = loader.getWidgetData();
            if (data != null) {
                // The stored day's end takes precedence, so the refresh fires at the same moment
                // loadData would switch to the next day's list.
                nextDayBegin = data.getStatus().getDateBeginTime() + DAY_MILLIS;
            }
        } catch (Exception e) {
            Log.e("Widget", "daily refresh data error", e);
        }

        Data input = new Data.Builder().putString("type", "refresh").build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WidgetJsTaskWorker.class)
                .setInputData(input)
                .setInitialDelay(Math.max(0, nextDayBegin - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                .build();
        // REPLACE drops any earlier refresh, so only one is pending, timed for the latest day end.
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request);
    }
}
