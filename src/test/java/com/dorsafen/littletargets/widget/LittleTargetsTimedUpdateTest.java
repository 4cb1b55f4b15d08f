/*
 * Follows the timed update chain for two placed widgets. Enabling enqueues unique work named
 * "LittleTargetsWidget" and sets one hourly RTC alarm. The update enqueues the daily "widget"
 * refresh, whose input type "refresh" WidgetJsTaskWorker passes on to the headless "WidgetTask".
 * Firing the alarm rebuilds every widget, and disabling cancels the work and removes the alarm.
 * The FreshWorkManager rule gives the test its own WorkManager.
 */
package com.dorsafen.littletargets.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.dorsafen.littletargets.widget.bridge.WidgetJsTaskWorker;
import com.facebook.react.ReactApplication;
import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** The timed widget updates. */
@RunWith(RobolectricTestRunner.class)
public class LittleTargetsTimedUpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final WidgetJson.FreshWorkManager workManager = new WidgetJson.FreshWorkManager();

    /**
     * Start of the next hour or day in the system zone: truncate to the unit, then add one. For
     * example, 10:25:07 gives 11:00:00.
     */
    private static long nextStart(long millis, ChronoUnit unit) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())
                .truncatedTo(unit).plus(1, unit).toInstant().toEpochMilli();
    }

    @Test
    public void enableUpdateAlarmAndDisable() throws Exception {
        // The two timestamps bracket placement, so if it straddles an hour boundary either next
        // hour is accepted.
        long before = System.currentTimeMillis();
        int[] ids = WidgetJson.placeWidgets();
        long after = System.currentTimeMillis();

        // placed, it is enabled: pending work, hourly RTC alarm one second past the next hour
        assertEquals(WorkInfo.State.ENQUEUED, WidgetJson.work("LittleTargetsWidget").getState());
        var alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        var alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(3600_000, alarm.interval);
        // The alarm fires one second after the hour, so subtracting 1000 ms gives the hour's
        // start.
        long next = alarm.triggerAtTime - 1000;
        assertTrue(next == nextStart(before, ChronoUnit.HOURS) || next == nextStart(after, ChronoUnit.HOURS));

        // the update enqueues the daily refresh (type=refresh) due at the next day start
        String id = WidgetJson.awaitRefresh(null).getId().toString();
        // The work spec is read from WorkManager's database on a pool thread and joined with
        // get().
        var spec = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        assertEquals("refresh", spec.input.getString("type"));
        // The next run must be within 5 s of the day start following the spec's period start.
        assertEquals(nextStart(spec.periodStartTime, ChronoUnit.DAYS), spec.calculateNextRunTime(), 5000);

        // the worker with that input starts "WidgetTask" with it
        assertEquals(Result.success(), new WidgetJsTaskWorker(app, new WorkerParameters(UUID.randomUUID(),
                spec.input, List.of(), null, 0, null, null, null, null, null)).doWork());
        var tasks = HeadlessJsTaskContext.getInstance(((ReactApplication) app)
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext()).getStartedTasks();
        assertEquals(1, tasks.size());
        assertEquals("WidgetTask", tasks.get(0).getTaskKey());
        assertEquals("refresh", tasks.get(0).getData().getString("type"));

        // Firing the stored alarm must rebuild both widgets, which assertRebuilds checks through
        // their banners.
        WidgetJson.assertRebuilds(ids, () -> alarms.fireAlarm(alarm));

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, LittleTargetsWidget.class)));
        // Runs the disabled broadcast's receiver before the work and alarm are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(WorkInfo.State.CANCELLED, WidgetJson.work("LittleTargetsWidget").getState());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // explicit: Android 8+ keeps implicit broadcasts from manifest receivers
        assertNotNull("implicit alarm broadcast", shadowOf(alarm.operation).getSavedIntent().getComponent());
    }
}
