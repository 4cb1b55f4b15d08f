/*
 * Concrete task service for the widget. It promotes itself to a foreground service when created,
 * on Android O and later. Each start intent's extras are stored as temporary widget data, then
 * turned into a "WidgetTask" headless JS config.
 */
package com.dorsafen.littletargets.widget.bridge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.dorsafen.littletargets.R;
import com.dorsafen.littletargets.widget.LittleTargetsDataLoader;

import javax.annotation.Nullable;

public class WidgetJsTaskService extends LightHeadlessJsTaskService {

    @Override
    public void onCreate() {
        Log.d("Widget", "service onCreate");
        super.onCreate();
        // foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "widget_channel";
            String channelName = "Widget task";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
            // 1118 is the id this foreground notification is posted under, on the low-importance
            // channel created just above.
            startForeground(1118, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.widget_icon_daka)
                    .setContentTitle("柠檬点点小组件")
                    .setContentText("任务执行中")
                    .build());
        }
    }

    @Nullable
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Log.d("Widget", "service getTaskConfig " + intent);
        Bundle bundle = intent.getExtras();
        // set temporary data for widget
        LittleTargetsDataLoader.updateTemporaryData(getBaseContext(), bundle);
        if (bundle != null) {
            // 15000 ms timeout; the last argument lets the task also run with the app in the
            // foreground.
            return new HeadlessJsTaskConfig(
                    "WidgetTask",
                    Arguments.fromBundle(bundle),
                    1000 * 15,
                    true);
        }
        return null;
    }
}
