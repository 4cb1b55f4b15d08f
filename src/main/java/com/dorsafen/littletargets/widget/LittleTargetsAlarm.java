/*
 * Schedules and cancels an hourly AUTO_UPDATE broadcast to LittleTargetsWidget through
 * AlarmManager. Both methods build the same intent with the same request code, so the
 * PendingIntent in stopAlarm matches the one startAlarm registered. Any exception in either method
 * is swallowed.
 */
package com.dorsafen.littletargets.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class LittleTargetsAlarm {

    /**
     * Request code shared by both methods; changing it in only one of them would leave stopAlarm
     * unable to match the scheduled alarm.
     */
    private static final int ALARM_ID = 0;

    //一小时
    private static final int INTERVAL_MILLIS = 1000 * 60 * 60;

    public static void startAlarm(Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            //计算出下次整点时间间隔
            calendar.set(Calendar.MINUTE, 0);
            // Worked example: at 14:37:20 the time becomes 14:00:01.000, and adding one hour gives
            // a first trigger at 15:00:01, one second past the next full hour.
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
            Log.d("Widget", "alarm " + calendar.getTime().toString());
            Intent intent = new Intent(context, LittleTargetsWidget.class);
            intent.setAction("AUTO_UPDATE");
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this same intent before
            // creating a new one, so a repeated call leaves a single schedule.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // RTC alarms use wall-clock time and do not wake a sleeping device; a trigger that
            // falls during sleep is delivered on the next wake.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //设置为重复性闹铃
            am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), INTERVAL_MILLIS, pendingIntent);
        } catch (Exception ignored) {
        }
    }

    public static void stopAlarm(Context context) {
        try {
            Intent intent = new Intent(context, LittleTargetsWidget.class);
            intent.setAction("AUTO_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancellation matches on component, action and request code, which is why the intent
            // here is built exactly as in startAlarm.
            am.cancel(pendingIntent);
        } catch (Exception ignored) {
        }
    }
}
