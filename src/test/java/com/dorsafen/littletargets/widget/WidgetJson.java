/*
 * Shared by the widget tests. It writes "widget" JSON into the group preferences, creates widgets
 * in the shadow host, and polls WorkManager and the main looper until updates finish. An update's
 * end is detected when the unique "widget" work gets a new WorkInfo id. work and awaitRefresh only
 * see the test's own queue while FreshWorkManager is active as a rule.
 */
package com.dorsafen.littletargets.widget;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dorsafen.littletargets.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: stores the "widget" JSON as the JavaScript side does, places widgets and waits for their updates. */
public final class WidgetJson {
    /**
     * run is total mode, weekly 3/5 with 2 today. walk is once, done today, and valid 08:00 to
     * 10:00. read has no displayInfo, only countPerDay and todayCount. sleep is noNeedFinish,
     * which write's filter hides. Single quotes become double quotes in write.
     */
    public static final String HABITS = "[{'key':'run','name':'跑步','bg':'widget_habit_background',"
            + "'icon':'widget_icon_plant','displayInfo':{'habitType':'develop','recordType':'daily',"
            + "'targetMode':'mustFinish','isTotalMode':true,'isOnce':false,'isDrop':false,'countBatch':1,"
            + "'periodType':'weekly','totalPeriod':'weekly','todayStatus':'running','todayCount':2,"
            + "'todayTarget':0,'todayFinished':false,'periodCount':3,'periodTarget':5,'periodFinished':false,"
            + "'finishedDays':7,'lastingDays':4}},"
            + "{'key':'walk','name':'散步','validTimeSpan':{'on':true,'start':'08:00','end':'10:00'},"
            + "'displayInfo':{'habitType':'develop','recordType':'daily','isTotalMode':false,'isOnce':true,"
            + "'isDrop':false,'countBatch':1,'periodType':'daily','totalPeriod':'daily','todayStatus':'success',"
            + "'todayCount':1,'todayTarget':1,'todayFinished':true,'periodCount':1,'periodTarget':1,"
            + "'periodFinished':true,'finishedDays':1,'lastingDays':1}},"
            + "{'key':'read','name':'读书','countPerDay':3,'todayCount':2,'finished':false},"
            + "{'key':'sleep','name':'早睡','displayInfo':{'targetMode':'noNeedFinish'}}]";

    /** Local midnight today, as status.dateBeginTime. */
    public static long today() {
        // Uses the default time zone and clears every field below the day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static void write(Context context, boolean silent, String displayMode, String habits) {
        // dateTime is now and dateBeginTime is today's midnight, so the day has not ended.
        // Sequence is 5, the filter hides noNeedFinish, and the planting rate is 0.3.
        String json = "{'status':{'dateTime':" + System.currentTimeMillis() + ",'dateBeginTime':" + today()
                + ",'sequence':5},'silentFunction':" + silent + ",'displayMode':'" + displayMode + "',"
                + "'bottomType':'totalDays','displayFilter':{'noNeedFinish':false},"
                + "'plantingStatus':{'has':true,'color':'#41ACB0','rate':0.3},"
                + "'style':{'banner':'widget_banner','calendar':'widget_icon_calendar','daka':'widget_icon_daka',"
                + "'plantUndergoing':'widget_icon_plant','setting':'widget_icon_setting','refresh':'widget_icon_refresh',"
                + "'colors':{'backgroundTop':'#80102030','backgroundBottom':'#405060','buttonForeground':'#FFEE00',"
                + "'foreground':'#334455','plantBackground':'#D3D3D3'}},'habits':" + habits + "}";
        // commit writes before returning, so the data is stored before any widget reads it.
        context.getSharedPreferences("group.com.dorsafen.LittleTargets", 0).edit()
                .putString("widget", json.replace('\'', '"')).commit();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s. The sleep lets background
        // threads progress between idles.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** The unique work of that name; "widget" is the daily refresh, which every update schedules last. */
    public static WorkInfo work(String name) {
        try {
            // get() blocks until WorkManager answers; any failure becomes an AssertionError so
            // callers need no try block.
            List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork(name).get();
            // Unique work has at most one current entry; null means none was ever enqueued.
            return infos.isEmpty() ? null : infos.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the update thread to enqueue a new daily refresh. */
    public static WorkInfo awaitRefresh(WorkInfo old) throws Exception {
        await(() -> {
            WorkInfo info = work("widget");
            // True once some refresh exists and, if old was given, its id differs, meaning a newer
            // enqueue replaced it.
            return info != null && (old == null || !old.getId().equals(info.getId()));
        });
        return work("widget");
    }

    public static int[] placeWidgets() {
        // Creates two LittleTargetsWidget instances in one call and returns both ids.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidgets(LittleTargetsWidget.class, R.layout.little_targets_large_widget, 2);
    }

    /** Asserts that "update" rebuilds every widget: their banners lose a stale text. */
    public static void assertRebuilds(int[] ids, Runnable update) throws Exception {
        var widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // First waits for the placement's refresh, so an earlier update still running cannot
        // overwrite the stale text later.
        WorkInfo refresh = awaitRefresh(null);
        for (int id : ids) {
            // Marks each applied banner with "old" so a rebuild becomes visible.
            widgets.getViewFor(id).<TextView>findViewById(R.id.banner_text).setText("old");
        }
        update.run();
        // Waits for a refresh newer than the one seen before, then requires every banner to have
        // lost "old".
        awaitRefresh(refresh);
        for (int id : ids) {
            assertNotEquals("old", widgets.getViewFor(id).<TextView>findViewById(R.id.banner_text).getText());
        }
    }

    /** A WorkManager of the test's own application (the default one outlives a test). */
    public static class FreshWorkManager extends ExternalResource {
        @Override
        protected void before() {
            // Builds a WorkManagerImpl from the application's own Configuration.Provider and
            // installs it as the delegate, so WorkManager.getInstance returns it.
            Context app = RuntimeEnvironment.getApplication();
            Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
            WorkManagerImpl.setDelegate(
                    new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        }

        @Override
        protected void after() {
            // Removes the delegate so the next test installs its own.
            WorkManagerImpl.setDelegate(null);
        }
    }
}
