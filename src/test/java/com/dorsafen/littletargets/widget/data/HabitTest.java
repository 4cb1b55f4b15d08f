/*
 * Unit tests for Habit that build each habit from JSON through Gson and read its behaviour back as
 * short strings, so each assertion compares one line of text. A habit is BASE's display info with
 * fragments appended to it. The helpers turn the processed display info, the sign drawable, or the
 * counts and flags left after finishOnce into space- and bar-separated text. Every test runs with
 * the default time zone set so that local time is 12:30, which fixes the time-span cases, and the
 * original zone is put back afterwards.
 */
package com.dorsafen.littletargets.widget.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorsafen.littletargets.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Habit.inTimeRange, getDisplayInfoProcessed, getNextClickDelta and finishOnce. */
public class HabitTest {
    /**
     * Display info of a daily develop habit at 1 of 2, today and in the period, still running.
     * Fragments appended after it override its keys, since Gson sets a field again for each
     * repeated key and the last value stays.
     */
    private static final String BASE = "'habitType':'develop','recordType':'daily','totalPeriod':'daily',"
            + "'isTotalMode':false,'isOnce':false,'isDrop':false,'todayStatus':'running','todayCount':1,"
            + "'todayTarget':2,'todayFinished':false,'periodCount':1,'periodTarget':2,'periodFinished':false";
    private static final String DROP = ",'habitType':'drop','isDrop':true";
    private static final String ONCE = ",'isOnce':true,'todayCount':0,'periodCount':0,'periodTarget':1";
    /**
     * This span ends before 12:30, so inTimeRange gives 1, as in the 08:00 to 11:00 case.
     */
    private static final String PAST = span("08:00", "11:00");
    private final TimeZone zone = TimeZone.getDefault();

    /** Local time 12:30, whatever the clock says. */
    @Before
    public void halfPastTwelve() {
        // 45,000,000 ms is 12.5 h and the remainder is ms since UTC midnight, so the offset moves
        // local time to 12:30: at 09:00 UTC the remainder is 32,400,000 and the offset is +3.5 h;
        // at 20:00 UTC the offset is -7.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (45_000_000L - System.currentTimeMillis() % 86_400_000L), "t"));
    }

    @After
    public void restoreZone() {
        // Restores the zone saved at construction, so later tests see the JVM's own default.
        TimeZone.setDefault(zone);
    }

    private static String span(String start, String end) {
        return "{'on':true,'start':'" + start + "','end':'" + end + "'}";
    }

    /** A habit with this span and these display info fields over BASE (null: none). */
    private static Habit habit(String span, String info) {
        // A null span or null info leaves its key out; habit(null, "") gives
        // {'key':'k','displayInfo':{BASE}} before the quotes are swapped.
        String json = "{'key':'k'" + (span == null ? "" : ",'validTimeSpan':" + span)
                + (info == null ? "" : ",'displayInfo':{" + BASE + info + "}") + "}";
        return new Gson().fromJson(json.replace('\'', '"'), Habit.class);
    }

    private static String res(int id) {
        int i = Arrays.asList(0, R.drawable.widget_progress_yellow, R.drawable.widget_progress_green,
                R.drawable.widget_progress_red, R.drawable.widget_done, R.drawable.widget_failed,
                R.drawable.widget_done_gray, R.drawable.widget_failed_gray).indexOf(id);
        // The drawable's index in the list picks its name, and 0 gives "0". An id that is not in
        // the list gives -1, and the lookup then throws.
        return "0 yellow green red done failed doneGray failedGray".split(" ")[i];
    }

    private static int range(String start, String end) {
        return habit(span(start, end), null).inTimeRange();
    }

    private static String shown(Habit h, boolean quick) {
        DisplayInfoProcessed p = h.getDisplayInfoProcessed(quick);
        // Reads as: period shown, period text, period colour, today shown, today text, today
        // colour name, sign name, e.g. "false |#8293AE|true 1/2|yellow|0".
        return p.isShowPeriodProgress() + " " + p.getPeriodProgress() + "|" + p.getPeriodProgressColor() + "|"
                + p.isShowTodayProgress() + " " + p.getTodayProgress() + "|" + res(p.getTodayProgressColor())
                + "|" + res(p.getSignImage());
    }

    private static String sign(Habit h, boolean quick) {
        // The greedy pattern drops everything up to the last bar, leaving only the sign name.
        return shown(h, quick).replaceAll(".*\\|", "");
    }

    private static String after(Habit h, int delta) {
        h.finishOnce(delta);
        DisplayInfo i = h.getDisplayInfo();
        return i.getTodayCount() + " " + i.getPeriodCount() + " " + i.getTodayStatus() + " " + i.getTodayFinished()
                + " " + i.getPeriodFinished();
    }

    @Test
    public void inTimeRangeComparesHourThenMinute() {
        // Without a span, with the span off or with no start, the result is 0, as it is for the
        // malformed start "13".
        assertEquals(0, habit(null, null).inTimeRange());
        assertEquals(0, habit("{'on':false,'start':'13:00','end':'20:00'}", null).inTimeRange());
        assertEquals(0, habit("{'on':true,'end':'11:00'}", null).inTimeRange());
        assertEquals(0, range("13", "20:00"));
        assertEquals(-1, range("13:00", "20:00"));
        assertEquals(-1, range("12:45", "20:00"));
        assertEquals(1, range("08:00", "11:00"));
        // At 12:30 a span that ended at 12:15 is over, so the result is 1.
        assertEquals(1, range("08:00", "12:15"));
        assertEquals(0, range("11:50", "13:10"));
        assertEquals(0, range("12:15", "12:45"));
    }

    @Test
    public void displayInfoProcessedBuildsTextsColoursAndSign() {
        assertNull(habit(null, null).getDisplayInfoProcessed(true));
        assertEquals("false |#8293AE|true 1/2|yellow|0", shown(habit(null, ""), false));
        // A period target of 0 shows only the count after the label, with no slash.
        assertEquals("true 本日 3|#8293AE|true 1/2|yellow|0",
                shown(habit(null, ",'periodType':'weekly','periodCount':3,'periodTarget':0"), false));
        assertEquals("true  1/2|#8293AE|true 1/2|yellow|0",
                shown(habit(null, ",'periodType':'monthly','recordType':'total','totalPeriod':'x'"), false));
        String total = ",'isTotalMode':true,'recordType':'total','totalPeriod':'weekly','todayCount':0,'periodCount':3,'periodTarget':5";
        // In total mode the today progress is shown only in the quick variant, and then without a
        // target.
        assertEquals("true 周总 3/5|#8293AE|false 0|yellow|0", shown(habit(null, total), false));
        assertEquals("true 周总 3/5|#8293AE|true 0|yellow|0", shown(habit(null, total), true));
        String drop = DROP + ",'isTotalMode':true,'totalPeriod':'monthly','periodTarget':5,'periodCount':";
        // Drop total mode compares the period count with its target: 3<5 and 6>5 take #FB7B76,
        // while 5≤5 with periodFinished takes #41ACB0 and the yearly label.
        assertEquals("true 本月限 3<5|#FB7B76|true 1|yellow|0", shown(habit(null, drop + 3), false));
        assertEquals("true 本年限 5≤5|#41ACB0|true 1|yellow|0",
                shown(habit(null, drop + "5,'periodFinished':true,'totalPeriod':'yearly'"), false));
        assertEquals("true 本月限 6>5|#FB7B76|true 1|yellow|0", shown(habit(null, drop + 6), false));
        assertEquals("false |#8293AE|true 1<2|yellow|0", shown(habit(null, DROP), false));
        // For a daily drop habit the today colour is green only when finished at the target, red
        // above it, and yellow below it even when the status is failed.
        assertEquals("false |#8293AE|true 2≤2|green|0",
                shown(habit(null, DROP + ",'todayCount':2,'todayFinished':true,'todayStatus':'failed'"), false));
        assertEquals("false |#8293AE|true 3>2|red|0", shown(habit(null, DROP + ",'todayCount':3,'todayStatus':'failed'"), false));
        assertEquals("false |#8293AE|true 0<2|yellow|0", shown(habit(null, DROP + ",'todayCount':0,'todayStatus':'failed'"), false));
        assertEquals("false |#8293AE|true 1/2|yellow|0", shown(habit(null, ",'todayStatus':'failed'"), false));
        // A once-only habit that is past its span hides today progress.
        assertEquals("false |#8293AE|false 0/2|yellow|0", shown(habit(PAST, ONCE), false));
        assertEquals("done", sign(habit(null, ONCE + ",'todayStatus':'success'"), false));
        assertEquals("failed", sign(habit(null, ONCE + ",'todayStatus':'failed'"), false));
        assertEquals("done", sign(habit(PAST, ONCE + DROP), false));
        // With quick and an action mode, the sign is the gray drawable named after the action
        // mode, whatever the status or span.
        assertEquals("failedGray", sign(habit(null, ONCE + DROP + ",'actionMode':'failed'"), true));
        assertEquals("doneGray", sign(habit(PAST, ONCE + ",'actionMode':'success'"), true));
    }

    @Test
    public void nextClickDeltaByStatusActionModeAndType() {
        assertEquals(0, new Habit().getNextClickDelta());
        assertEquals(3, habit(null, ",'countBatch':3").getNextClickDelta());
        String[] once = { // todayStatus actionMode habitType delta
            "running failed develop -1", "running failed drop 1", "running success develop 1",
            "running success drop -1", "running null drop 1", "success failed develop 0", "success success develop 0",
            "success null develop -1", "success null drop 0", "failed failed drop 0", "failed success drop 0",
            "failed null develop 0", "failed null drop -1", "null null develop 0"};
        for (String row : once) {
            String[] c = row.split(" ");
            // The quoted 'null' becomes a bare null, so the field is read as null rather than as
            // the text "null".
            String info = String.format(",'isOnce':true,'todayStatus':'%s','actionMode':'%s','habitType':'%s'",
                    c[0], c[1], c[2]).replace("'null'", "null");
            assertEquals(row, Integer.parseInt(c[3]), habit(null, info).getNextClickDelta());
        }
    }

    @Test
    public void finishOnceSetsCountsStatusAndFlags() {
        new Habit().finishOnce(1);
        // delta 0 takes a batch back; before the span counts as in range
        assertEquals("1 1 running false false",
                after(habit(span("13:00", "20:00"), ",'countBatch':2,'todayCount':3,'periodCount':3"), 0));
        // 1+1 meets both todayTarget 2 and periodTarget 2, so both flags are set.
        assertEquals("2 2 success true true", after(habit(null, ""), 1));
        assertEquals("0 0 failed false false", after(habit(PAST, ""), -1));
        // A target of 0 is met at 1, but the period count of 1 stays below periodTarget 2.
        assertEquals("1 1 success true false", after(habit(PAST, ",'todayTarget':0,'todayCount':0,'periodCount':0"), 1));
        assertEquals("0 0 failed false false", after(habit(PAST, ",'todayTarget':0"), -1));
        assertEquals("0 0 running false false", after(habit(null, ",'todayTarget':0"), -1));
        // drop: daily compares today's count, total the period count, with todayTarget
        assertEquals("3 3 failed false true", after(habit(null, DROP), 2));
        assertEquals("2 2 running true true", after(habit(null, DROP), 1));
        assertEquals("0 0 success true false", after(habit(PAST, DROP), -1));
        // The period count 2+1=3 is above todayTarget 2 and fails, even though periodTarget is 10.
        assertEquals("2 3 failed false true", after(habit(null,
                DROP + ",'recordType':'total','isTotalMode':true,'periodCount':2,'periodTarget':10"), 1));
        // once-only: count = delta, its sign sets the status
        assertEquals("1 1 success true true", after(habit(null, ONCE), 1));
        assertEquals("-1 -1 failed false false", after(habit(null, ONCE), -1));
        // For a drop habit the signs swap: a positive count fails and a negative one succeeds.
        assertEquals("1 1 failed false true", after(habit(null, ONCE + DROP), 1));
        assertEquals("-1 -1 success true false", after(habit(null, ONCE + DROP), -1));
        assertEquals("0 0 running true false", after(habit(null, ONCE + DROP), 0));
    }
}
