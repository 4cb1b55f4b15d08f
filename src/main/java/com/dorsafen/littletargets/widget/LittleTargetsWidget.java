/*
 * An app-widget provider that rebuilds widgets and handles the widgets' custom broadcasts. System
 * updates and AUTO_UPDATE broadcasts go through onUpdate to updateAppWidget, which builds every
 * id's views on a background thread. It pushes those views, notifies both collection containers
 * and schedules the daily refresh. Broadcasts with the task action, sent by the refresh button and
 * by silent item taps, store their extras and start a headless JS task. onEnabled and onDisabled
 * start and cancel pending work keyed by the provider's simple class name.
 */
package com.dorsafen.littletargets.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.dorsafen.littletargets.R;
import com.dorsafen.littletargets.widget.bridge.HeadlessJsTaskLocal;
import com.dorsafen.littletargets.widget.data.WidgetType;

import java.util.Arrays;

public class LittleTargetsWidget extends AppWidgetProvider {
    /**
     * Building views includes loading data, so the work runs off the main thread that delivers
     * onReceive; every id in one pass shares the same randomValue.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds, final long randomValue) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    // Every widget is built as WidgetType.SMALL here.
                    LittleTargetsLargeWidgetView widgetViewLarge = new LittleTargetsLargeWidgetView(context, LittleTargetsWidget.class, WidgetType.SMALL, appWidgetId, randomValue);
                    // 最终更新
                    appWidgetManager.updateAppWidget(appWidgetId, widgetViewLarge.getViews());
                }

                // notify the collection views that their data changed
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_container);
                // Both containers are notified because the display mode of each widget decides
                // which one holds the adapter.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.tight_container);

                LittleTargetsHelper.startDailyRefreshWork(context, "widget");
            }
        };
        thread.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to onUpdate, onEnabled and the
        // like; the checks below handle only custom actions.
        super.onReceive(context, intent);

        try {
            Log.d("Widget", "onReceive " + intent.getAction());
            if ("AUTO_UPDATE".equals(intent.getAction())) {
                // auto refresh timers
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // AUTO_UPDATE carries no ids, so all instances of this provider are looked up and
                // rebuilt.
                ComponentName thisAppWidget = new ComponentName(context, LittleTargetsWidget.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
            }

            if ("com.dorsafen.littletargets.widget.task".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // The bundle is stored before the null check, so updateTemporaryData also receives
                // null for extras-less broadcasts.
                LittleTargetsDataLoader.updateTemporaryData(context, bundle);

                if (bundle == null) {
                    return;
                }

                Log.d("Widget", "onReceive " + Arguments.fromBundle(bundle));

                // The headless task receives the whole bundle; for the refresh button that is
                // type=refresh plus the one-element appWidgetIds array.
                HeadlessJsTaskLocal headlessJsTaskLocal = new HeadlessJsTaskLocal(context);

                headlessJsTaskLocal.startTask(bundle);
            }
        } catch (Exception e) {
            Log.e("Widget", "onReceive error", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "onUpdate " + Arrays.toString(appWidgetIds) + " " + context.hashCode());

        // There may be multiple widgets active, so update all of them
        updateAppWidget(context, appWidgetManager, appWidgetIds, context.hashCode());
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The key is the simple class name, "LittleTargetsWidget", and onDisabled cancels work
        // under that same key.
        LittleTargetsHelper.checkAndStartPendingWork(context, getClass().getSimpleName());
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LittleTargetsHelper.cancelPendingWork(context, getClass().getSimpleName());
    }
}
