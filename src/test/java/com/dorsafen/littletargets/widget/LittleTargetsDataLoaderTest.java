/*
 * Tests LittleTargetsDataLoader against "widget" JSON stored in shared preferences, written with
 * single quotes that are turned into double quotes. Each test stores data and sometimes taps made
 * through updateTemporaryData. It then builds a loader for a widget id, calls loadData, and reads
 * the valid habit keys, the sequence and the processed display info. Stored taps are merged over
 * the data until data with a sequence at least as high arrives. Each tap sends one AUTO_UPDATE
 * broadcast to LittleTargetsWidget.
 */
package com.dorsafen.littletargets.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorsafen.littletargets.widget.data.Habit;
import com.dorsafen.littletargets.widget.data.WidgetTemporaryAction;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The loader under the widget's views and rows: filter, temporary actions, day change, fallDone. */
@RunWith(RobolectricTestRunner.class)
public class LittleTargetsDataLoaderTest {
    /**
     * Habit a is mustFinish and done today, and b is noNeedFinish and failed. Habit c is tryFinish
     * at 1 of 2 both today and in its period. Habit d has only a top-level finished flag and no
     * displayInfo. Tests find c at index 2, so the order matters.
     */
    private static final String HABITS = "[{'key':'a','displayInfo':{'targetMode':'mustFinish','todayFinished':true}},"
            + "{'key':'b','displayInfo':{'targetMode':'noNeedFinish','todayFinished':false,'todayStatus':'failed'}},"
            + "{'key':'c','finished':true,'displayInfo':{'targetMode':'tryFinish','habitType':'develop','recordType':'daily',"
            + "'totalPeriod':'daily','isOnce':false,'isTotalMode':false,'isDrop':false,"
            + "'todayCount':1,'todayTarget':2,'todayFinished':false,'periodCount':1,'periodTarget':2,"
            + "'periodFinished':false}},{'key':'d','finished':true}]";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("group.com.dorsafen.LittleTargets", 0);
    private final long now = System.currentTimeMillis();
    /**
     * The data's day began an hour ago, so it has not ended and taps stamped now fall inside it.
     */
    private final long today = now - 3_600_000L;

    /** Stores the "widget" JSON as the JavaScript side does. */
    private void storeData(long sequence, long dateBeginTime, String filter) {
        // tomorrowHabits holds a single habit "t", which is shown only once the data's day has
        // ended.
        String json = "{'status':{'sequence':" + sequence + ",'dateBeginTime':" + dateBeginTime + "},'displayFilter':"
                + filter + ",'habits':" + HABITS + ",'tomorrowHabits':[{'key':'t'}]}";
        prefs.edit().putString("widget", json.replace('\'', '"')).commit();
    }

    /** A silent tap as the row factories pack it. */
    private void tap(long sequence, long time, int delta) {
        // Builds a "temporary" bundle carrying a habit action on key c with the given time,
        // sequence and delta, and hands it to updateTemporaryData.
        Bundle bundle = new Bundle();
        bundle.putString("type", "temporary");
        bundle.putString("data", new Gson().toJson(new WidgetTemporaryAction("habit", time, sequence, "c", delta)));
        LittleTargetsDataLoader.updateTemporaryData(context, bundle);
    }

    private String keys(LittleTargetsDataLoader loader) {
        // Reloads first, then joins the valid keys in order, so "cd" means c followed by d.
        loader.loadData(context);
        return loader.getValidHabits().stream().map(Habit::getKey).collect(Collectors.joining());
    }

    private List<Intent> sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void noConfigurationShowsWhatTheFilterLetsThrough() {
        // The filter hides a, because it is mustFinish, and b, because it failed, leaving c and d.
        // Widget 7 has no "widget_7" configuration.
        storeData(5, today, "{'failed':false,'mustFinish':false,'finished':true}");
        LittleTargetsDataLoader loader = new LittleTargetsDataLoader(7);
        assertEquals("cd", keys(loader));
        assertEquals(5, loader.getSequence());
    }

    @Test
    public void filterFlagsHideByStateAndMode() {
        LittleTargetsDataLoader loader = new LittleTargetsDataLoader(7);
        // Each pair is a filter and the keys it leaves. "null" hides nothing. finished:false hides
        // a and d but not c, because c's todayFinished false wins over its top-level finished.
        // unfinished:false and tryFinish:false each hide only c, and noNeedFinish:false hides only
        // b.
        String[][] cases = {{"null", "abcd"}, {"{'finished':false}", "bc"}, {"{'unfinished':false}", "abd"},
            {"{'noNeedFinish':false}", "acd"}, {"{'tryFinish':false}", "abd"}};
        for (String[] c : cases) {
            storeData(5, today, c[0]);
            // c[0] is the assertion message, so a failure names its filter.
            assertEquals(c[0], c[1], keys(loader));
        }
        // The same loader is reused. Without "widget" it yields no habits and a sequence of 0, so
        // loadData replaces earlier results rather than keeping them.
        prefs.edit().remove("widget").commit();
        assertEquals("", keys(loader));
        assertEquals(0, loader.getSequence());
    }

    @Test
    public void tapShowsAtOnceUntilDataWithItsSequenceArrives() {
        storeData(5, today, "null");
        // Sequence 6 is above the data's 5, so the tap is kept and applied.
        tap(6, now, 1);
        assertEquals("AUTO_UPDATE", sent().get(0).getAction());
        assertEquals(LittleTargetsWidget.class.getName(), sent().get(0).getComponent().getClassName());
        LittleTargetsDataLoader loader = new LittleTargetsDataLoader(7);
        loader.loadData(context);
        Habit c = loader.getValidHabits().get(2);
        // c's today count 1 plus delta 1 makes 2/2, so todayFinished turns true. The loader's
        // sequence becomes the tap's 6.
        assertEquals("2/2", c.getDisplayInfoProcessed(false).getTodayProgress());
        assertTrue(c.getDisplayInfo().getTodayFinished());
        assertEquals(6, loader.getSequence());

        // Data at sequence 6 covers the tap, so c shows the stored 1/2 again.
        storeData(6, today, "null");
        loader.loadData(context);
        assertEquals("1/2", loader.getValidHabits().get(2).getDisplayInfoProcessed(false).getTodayProgress());
        // A null bundle still prunes the stored actions against the data, leaving "[]", and sends
        // no broadcast.
        LittleTargetsDataLoader.updateTemporaryData(context, null);
        assertEquals("[]", prefs.getString("temporary", null));
        assertEquals(1, sent().size());
    }

    @Test
    public void onlyActionsAfterTheDataAreAppliedAndKept() {
        tap(5, now, 1);         // covered by the data's sequence
        tap(9, today - 1, 1);   // from before the data's day
        // A tap at exactly the day's start counts as part of the day.
        tap(8, today, 1);
        tap(7, now, 2);
        storeData(5, today, "null");
        LittleTargetsDataLoader loader = new LittleTargetsDataLoader(7);
        loader.loadData(context);
        // 1 + 1 from sequence 8 + 2 from sequence 7 gives 4, shown over target 2 as "4/2". The
        // sequence is the highest applied tap, 8, not the dropped 9.
        assertEquals("4/2", loader.getValidHabits().get(2).getDisplayInfoProcessed(false).getTodayProgress());
        assertEquals(8, loader.getSequence());

        Bundle refresh = new Bundle();
        refresh.putString("type", "refresh");
        // A refresh prunes without broadcasting. Only sequences 8 and 7 stay, in tap order, and
        // the broadcast count stays at the four taps.
        LittleTargetsDataLoader.updateTemporaryData(context, refresh);
        assertTrue(prefs.getString("temporary", null).matches("\\[\\{[^]]*\"sequence\":8[^]]*\"sequence\":7[^]]*}]"));
        assertEquals(4, sent().size());
    }

    @Test
    public void dataFromAnEndedDayShowsTomorrowHabitsInMemoryOnly() {
        // dateBeginTime a full day ago means the data's day has ended.
        storeData(5, now - 86_400_000L, "null");
        String stored = prefs.getString("widget", null);
        LittleTargetsDataLoader loader = new LittleTargetsDataLoader(7);
        // Only the tomorrow habit shows, and status dateTime moves to at least now. The stored
        // string stays the same, so the change exists only in the loader.
        assertEquals("t", keys(loader));
        assertTrue(loader.getWidgetData().getStatus().getDateTime() >= now);
        assertEquals(stored, prefs.getString("widget", null));
    }

    @Test
    public void fallDoneMovesFinishedHabitsLastForItsWidgetOnly() {
        storeData(5, today, "null");
        // Per-widget configuration keyed "widget_<id>": fallDone is on for widget 7 and off for
        // widget 8.
        prefs.edit().putString("widget_7", "{\"fallDone\":true}").putString("widget_8", "{\"fallDone\":false}").commit();
        tap(6, now, 1); // finishes c before the order is made
        // For widget 7 the unfinished b comes first, then the finished a, c and d in their stored
        // order. Widget 8 keeps the stored order.
        assertEquals("bacd", keys(new LittleTargetsDataLoader(7)));
        assertEquals("abcd", keys(new LittleTargetsDataLoader(8)));
    }
}
