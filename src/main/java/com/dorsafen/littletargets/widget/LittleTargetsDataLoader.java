/*
 * Turns the JSON that JavaScript writes to shared preferences into the rows that one widget shows.
 * loadData parses the shared widget data and this widget's configuration, switches to the next
 * day's habit list once the stored day has passed, and replays pending taps newer than the status
 * sequence onto the habits. It then filters and orders the habits, and the getters return that
 * result until the next loadData or clear. updateTemporaryData writes the taps: it prunes the
 * pending list with the same sequence and day rules, appends the new tap, and broadcasts a
 * rebuild.
 */
package com.dorsafen.littletargets.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsafen.littletargets.widget.data.DisplayFilter;
import com.dorsafen.littletargets.widget.data.DisplayInfo;
import com.dorsafen.littletargets.widget.data.Habit;
import com.dorsafen.littletargets.widget.data.Status;
import com.dorsafen.littletargets.widget.data.WidgetConfiguration;
import com.dorsafen.littletargets.widget.data.WidgetData;
import com.dorsafen.littletargets.widget.data.WidgetTemporaryAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Reads what the JavaScript side stores for one widget: the data, the widget's configuration and
 * the taps that the data does not cover yet.
 */
public class LittleTargetsDataLoader {
    /**
     * One preferences file holds every key below; each widget's configuration is stored under
     * "widget_" followed by its id.
     */
    private static final String PREFERENCES_NAME = "group.com.dorsafen.LittleTargets";
    private static final String KEY_DATA = "widget";
    private static final String KEY_TEMPORARY = "temporary";
    /**
     * A fixed day length, added to the stored day's start to find when that day ends.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Used only to build the configuration key; LittleTargetsHelper passes INVALID_APPWIDGET_ID
     * when it needs just the shared data.
     */
    private final int mAppWidgetId;
    private WidgetData mWidgetData;
    private WidgetConfiguration mWidgetConfiguration;
    private List<Habit> mValidHabits = new ArrayList<>();
    /**
     * The highest sequence seen: the status sequence, raised by any tap applied on top of it, or 0
     * when there is no data.
     */
    private long mSequence;

    public LittleTargetsDataLoader(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    /**
     * All four fields are assigned only at the end, so an exception while parsing or replaying
     * leaves the results of the last completed load in place.
     */
    public void loadData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing key leaves data null, and the widget
        // then gets an empty habit list and sequence 0.
        WidgetData data = gson.fromJson(preferences.getString(KEY_DATA, null), WidgetData.class);
        WidgetConfiguration configuration = gson.fromJson(
                preferences.getString(KEY_DATA + "_" + mAppWidgetId, null), WidgetConfiguration.class);
        long sequence = 0;
        List<Habit> validHabits = new ArrayList<>();

        if (data != null) {
            Status status = data.getStatus();
            long now = System.currentTimeMillis();
            // The stored day is over: show the list prepared for the next day.
            if (now >= status.getDateBeginTime() + DAY_MILLIS) {
                // Only the parsed copy changes and nothing is written back, so every load repeats
                // this switch until JavaScript stores new data. With a day start of 0, a time of
                // exactly 86,400,000 ms already passes the >= test.
                data.setHabits(data.getTomorrowHabits());
                status.setDateTime(now);
            }
            // The next day's list may be null, so an empty list stands in and the loops below
            // still run.
            List<Habit> habits = data.getHabits() != null ? data.getHabits() : new ArrayList<>();

            // Starting from the stored sequence means that, when no newer taps exist, getSequence
            // reports exactly the data's own sequence.
            sequence = status.getSequence();
            for (WidgetTemporaryAction action : readTemporaryActions(preferences, gson)) {
                // Skips taps that the data already includes (sequence not above the status's) and
                // taps made before the current day's start. For example, with status sequence 5,
                // taps 4 and 5 are skipped and tap 7 is applied.
                if (action.getSequence() <= status.getSequence() || action.getTime() < status.getDateBeginTime()) {
                    continue;
                }
                // Only the first habit with a matching key gets the delta. A tap whose key matches
                // no habit changes nothing, yet it still raises the sequence below.
                for (Habit habit : habits) {
                    if (Objects.equals(habit.getKey(), action.getKey())) {
                        habit.finishOnce(action.getDelta());
                        break;
                    }
                }
                // Takes the maximum rather than the last value, because the stored taps need not
                // be in sequence order.
                sequence = Math.max(sequence, action.getSequence());
            }

            // A missing configuration, or a fallDone that is null or false, keeps finished habits
            // in their stored place.
            boolean fallDone = configuration != null && Boolean.TRUE.equals(configuration.getFallDone());
            // Finished habits are held apart and appended after the loop, so with fallDone they
            // sink to the end while both groups keep their stored order.
            List<Habit> finishedHabits = new ArrayList<>();
            for (Habit habit : habits) {
                String state = getState(habit);
                if (!isShown(data.getDisplayFilter(), habit, state)) {
                    continue;
                }
                if (fallDone && "finished".equals(state)) {
                    finishedHabits.add(habit);
                } else {
                    validHabits.add(habit);
                }
            }
            validHabits.addAll(finishedHabits);
        }

        // The four results change together here, so the getters never mix data from this load with
        // results from an earlier one.
        mWidgetData = data;
        mWidgetConfiguration = configuration;
        mSequence = sequence;
        mValidHabits = validHabits;
    }

    public WidgetData getWidgetData() {
        return mWidgetData;
    }

    public WidgetConfiguration getWidgetConfiguration() {
        return mWidgetConfiguration;
    }

    /**
     * Returns the same list object each time, so a caller that changes it changes the loader's
     * result.
     */
    public List<Habit> getValidHabits() {
        return mValidHabits;
    }

    public long getSequence() {
        return mSequence;
    }

    /**
     * Sets the same values a new loader has; the widget id is kept.
     */
    public void clear() {
        mWidgetData = null;
        mWidgetConfiguration = null;
        mValidHabits = new ArrayList<>();
        mSequence = 0;
    }

    /**
     * Drops the stored taps that the data covers or that are from an earlier day; adds the bundle's.
     */
    public static void updateTemporaryData(Context context, Bundle bundle) {
        // The data is read only for its status sequence and day start, which decide which stored
        // taps are still pending.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        WidgetData data = gson.fromJson(preferences.getString(KEY_DATA, null), WidgetData.class);

        // Uses the same test as loadData, so a kept tap is exactly one that loadData would still
        // replay.
        List<WidgetTemporaryAction> actions = new ArrayList<>();
        for (WidgetTemporaryAction action : readTemporaryActions(preferences, gson)) {
            // Without data nothing tells which taps are covered, so all are kept.
            if (data == null || (action.getSequence() > data.getStatus().getSequence()
                    && action.getTime() >= data.getStatus().getDateBeginTime())) {
                actions.add(action);
            }
        }

        WidgetTemporaryAction added = null;
        // Only a bundle whose "type" is "temporary" adds a tap. A null bundle or any other type
        // only prunes the list, and a "data" string that parses to null adds nothing.
        if (bundle != null && "temporary".equals(bundle.getString("type"))) {
            added = gson.fromJson(bundle.getString("data"), WidgetTemporaryAction.class);
            if (added != null) {
                actions.add(added);
            }
        }
        // commit writes synchronously, so the provider reached by the broadcast below already
        // reads the new list.
        preferences.edit().putString(KEY_TEMPORARY, gson.toJson(actions)).commit();

        if (added != null) {
            // Rebuild every placed widget so that the tap shows at once.
            context.sendBroadcast(new Intent(context, LittleTargetsWidget.class).setAction("AUTO_UPDATE"));
        }
    }

    /**
     * A missing key gives an empty list rather than null, so callers can loop over the result
     * directly.
     */
    private static List<WidgetTemporaryAction> readTemporaryActions(SharedPreferences preferences, Gson gson) {
        List<WidgetTemporaryAction> actions = gson.fromJson(preferences.getString(KEY_TEMPORARY, null),
                new TypeToken<List<WidgetTemporaryAction>>() {}.getType());
        return actions != null ? actions : new ArrayList<>();
    }

    /** "finished", "failed" or "unfinished", as the display filter's flags. */
    private static String getState(Habit habit) {
        // A habit without display info falls back to its own finished flag and so can never be
        // "failed".
        DisplayInfo info = habit.getDisplayInfo();
        if (info == null) {
            return Boolean.TRUE.equals(habit.getFinished()) ? "finished" : "unfinished";
        }
        if (Boolean.TRUE.equals(info.getTodayFinished())) {
            return "finished";
        }
        return "failed".equals(info.getTodayStatus()) ? "failed" : "unfinished";
    }

    /** Only a flag set to false hides a habit. */
    private static boolean isShown(DisplayFilter filter, Habit habit, String state) {
        // A null filter shows every habit. Otherwise a habit must pass its state flag and, when
        // its target mode is one of the three known modes, that mode's flag too; an unknown or
        // missing mode yields a null flag, which passes. For example, a failed mustFinish habit
        // under failed=true and mustFinish=false is hidden.
        if (filter == null) {
            return true;
        }
        Boolean stateFlag = "finished".equals(state) ? filter.getFinished()
                : "failed".equals(state) ? filter.getFailed() : filter.getUnfinished();
        String mode = habit.getDisplayInfo() != null ? habit.getDisplayInfo().getTargetMode() : null;
        Boolean modeFlag = "noNeedFinish".equals(mode) ? filter.getNoNeedFinish()
                : "tryFinish".equals(mode) ? filter.getTryFinish()
                : "mustFinish".equals(mode) ? filter.getMustFinish() : null;
        return !Boolean.FALSE.equals(stateFlag) && !Boolean.FALSE.equals(modeFlag);
    }
}
