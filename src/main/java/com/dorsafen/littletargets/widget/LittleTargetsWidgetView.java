package com.dorsafen.littletargets.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.google.gson.Gson;
import com.dorsafen.littletargets.MainActivity;
import com.dorsafen.littletargets.R;
import com.dorsafen.littletargets.widget.bridge.WidgetJsTaskService;
import com.dorsafen.littletargets.widget.data.Habit;
import com.dorsafen.littletargets.widget.data.PlantingStatus;
import com.dorsafen.littletargets.widget.data.WidgetData;
import com.dorsafen.littletargets.widget.data.WidgetStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LittleTargetsWidgetView {

    private Context mContext;
    private RemoteViews mViews;

    /**
     * Null when no JSON is stored; each later step checks it and falls back to layout defaults.
     */
    private WidgetData mWidgetData;

    public RemoteViews getViews() {
        return mViews;
    }

    /**
     * If loadWidgetData throws, buildViews never runs and getViews returns null; if buildViews
     * throws partway, the views set up to that point are kept.
     */
    public LittleTargetsWidgetView(Context context) {
        this.mContext = context;

        try {
            loadWidgetData();
            buildViews();
        } catch (Exception e) {
            Log.d("Widget", "error: " + e.getMessage());
        }
    }

    /**
     * 读取数据
     */
    private void loadWidgetData() {
        mWidgetData = null;
        Boolean needReset = false;
        // Gson returns null for a null string, so a missing "widget" entry leaves mWidgetData
        // null.
        SharedPreferences pref = this.mContext.getSharedPreferences("group.com.dorsafen.LittleTargets", 0);
        if (pref != null) {
            String json = pref.getString("widget", null);
            mWidgetData = new Gson().fromJson(json, WidgetData.class);
            if (mWidgetData != null) {
                Date currentDay = new Date();
                Date tmp = new Date(mWidgetData.getStatus().getDateTime());
                // Compares year, month and day in the device's local time zone, so only a change
                // of calendar day triggers the reset, not the passing of hours.
                if (currentDay.getYear() != tmp.getYear() || currentDay.getMonth() != tmp.getMonth()
                        || currentDay.getDate() != tmp.getDate()) {
                    // The reset changes only the in-memory copy; nothing is written back to the
                    // preferences, so each new build repeats it until the app stores fresh data.
                    mWidgetData.getStatus().setDateTime(currentDay.getTime());
                    // needReset is false, so on a new day every habit shows as not finished with
                    // no count for today, and the plant status clears.
                    for (Habit habit : mWidgetData.getHabits()) {
                        habit.setFinished(needReset);
                        habit.setTodayCount(0);
                    }
                    mWidgetData.getPlantingStatus().setHas(needReset);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void buildViews() {
        // buildViews runs only from the constructor, so for each instance this creates the views
        // exactly once.
        if (mViews == null)
            mViews = new RemoteViews(mContext.getPackageName(), R.layout.little_targets_widget);

        // Every PendingIntent below uses request code 0 and flags 0, and Android reuses an
        // existing PendingIntent whose intent has the same data URI; the key, index and this
        // timestamp keep each URI distinct within one build and across builds.
        long timestamp = new Date().getTime();//作为参数的一部分，保证动作唯一
        WidgetStyle style = null;
        if (mWidgetData != null) {
            style = mWidgetData.getStyle();
        }

        boolean silentFunction = false;
        if (mWidgetData != null && mWidgetData.getSilentFunction() != null && mWidgetData.getSilentFunction()) {
            silentFunction = true;
        }

        if (style != null)
            mViews.setInt(R.id.main, "setBackgroundResource", this.loadResource(style.getBackground()));

        if (style != null) {
            // A missing or malformed color string makes parseColor throw; the constructor catches
            // it and every view after this point keeps its layout default.
            int tmp1 = Color.parseColor((String) style.getColors().get("foreground"));
            mViews.setTextColor(R.id.not_finished_0_text, tmp1);
            mViews.setTextColor(R.id.not_finished_1_text, tmp1);
            mViews.setTextColor(R.id.not_finished_2_text, tmp1);
            mViews.setTextColor(R.id.not_finished_3_text, tmp1);

            int tmp2 = Color.parseColor((String) style.getColors().get("buttonForeground"));
            mViews.setTextColor(R.id.setting_text, tmp2);
            mViews.setTextColor(R.id.more_text, tmp2);

            int tmp3 = Color.parseColor((String) style.getColors().get("separator"));
            mViews.setInt(R.id.separator, "setBackgroundColor", tmp3);

            int tmp4 = Color.parseColor((String) style.getColors().get("hint"));
            mViews.setTextColor(R.id.hint, tmp4);
        }

        List<Habit> notFinished = this.getNotFinishedHabits();
        // The hint shows only when no habit is left to do, which includes the case with no data at
        // all.
        if (notFinished.size() == 0)
            mViews.setViewVisibility(R.id.hint, View.VISIBLE);
        else
            mViews.setViewVisibility(R.id.hint, View.GONE);

        // Each row holds one slot's ids in a fixed order: container, background image, icon, name,
        // count container, count text; the loop reads them by these positions.
        List<List<Integer>> notFinishedBindings = Arrays.asList(
                Arrays.asList(R.id.not_finished_0, R.id.not_finished_0_background, R.id.not_finished_0_icon, R.id.not_finished_0_text, R.id.not_finished_0_count, R.id.not_finished_0_count_text),
                Arrays.asList(R.id.not_finished_1, R.id.not_finished_1_background, R.id.not_finished_1_icon, R.id.not_finished_1_text, R.id.not_finished_1_count, R.id.not_finished_1_count_text),
                Arrays.asList(R.id.not_finished_2, R.id.not_finished_2_background, R.id.not_finished_2_icon, R.id.not_finished_2_text, R.id.not_finished_2_count, R.id.not_finished_2_count_text),
                Arrays.asList(R.id.not_finished_3, R.id.not_finished_3_background, R.id.not_finished_3_icon, R.id.not_finished_3_text, R.id.not_finished_3_count, R.id.not_finished_3_count_text));

        for (int i = 0; i < notFinishedBindings.size(); i++) {
            List<Integer> binding = notFinishedBindings.get(i);
            // Only the first four unfinished habits get a slot and any further ones are not shown;
            // unused slots are set INVISIBLE rather than GONE, so they keep their space.
            if (i < notFinished.size()) {
                Habit habit = notFinished.get(i);
                mViews.setImageViewResource(binding.get(1), loadResource(habit.getBg()));
                mViews.setImageViewResource(binding.get(2), loadResource(habit.getIcon()));
                mViews.setCharSequence(binding.get(3), "setText", habit.getName());
                mViews.setViewVisibility(binding.get(0), View.VISIBLE);

                // Example: a habit done once out of three times per day shows 1/3; a habit with
                // one time per day hides the counter but keeps its space.
                if (habit.getCountPerDay() > 1) {
                    mViews.setCharSequence(binding.get(5), "setText", habit.getTodayCount() + "/" + habit.getCountPerDay());
                    mViews.setViewVisibility(binding.get(4), View.VISIBLE);
                } else {
                    mViews.setViewVisibility(binding.get(4), View.INVISIBLE);
                }

                // With silentFunction the tap goes to WidgetJsTaskService instead of MainActivity;
                // from Android O a service started from the background must be started as a
                // foreground service.
                if (silentFunction == true) {
                    Intent intent = new Intent(mContext, WidgetJsTaskService.class);
                    intent.setData(Uri.parse(String.format("widget://habit?key=%s&time=%d&index=%d", habit.getKey(), timestamp, i)));
                    Bundle bundle = new Bundle();
                    bundle.putString("key", habit.getKey());
                    intent.putExtras(bundle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PendingIntent pendingIntent = PendingIntent.getForegroundService(mContext, 0, intent, 0);
                        mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                    } else {
                        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
                        mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                    }
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("widget://habit?key=%s&time=%d&index=%d", habit.getKey(), timestamp, i)));
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                }
            } else {
                mViews.setViewVisibility(binding.get(0), View.INVISIBLE);
            }
        }

        if (style != null)
            mViews.setImageViewResource(R.id.daka, loadResource(style.getDaka()));
        Intent dakaIntent = new Intent(mContext, MainActivity.class);
        dakaIntent.setAction(Intent.ACTION_VIEW);
        dakaIntent.setData(Uri.parse(String.format("widget://daka?time=%d", timestamp)));
        PendingIntent dakaPendingIntent = PendingIntent.getActivity(mContext, 0, dakaIntent, 0);
        mViews.setOnClickPendingIntent(R.id.daka, dakaPendingIntent);

        if (style != null) {
            mViews.setImageViewResource(R.id.plant_icon, loadResource(style.getPlantUndergoing()));
            mViews.setViewVisibility(R.id.plant_progress_mask, View.INVISIBLE);
            mViews.setViewVisibility(R.id.plant_progress_mask_d3d3d3, View.INVISIBLE);
            // Exact, case-sensitive string match; both masks were hidden just above, so exactly
            // one of them ends up visible.
            if ("#D3D3D3".equals(style.getColors().get("plantBackground"))) {
                mViews.setViewVisibility(R.id.plant_progress_mask_d3d3d3, View.VISIBLE);
            } else {
                mViews.setViewVisibility(R.id.plant_progress_mask, View.VISIBLE);
            }
        }
        if (mWidgetData != null) {
            PlantingStatus plantingStatus = mWidgetData.getPlantingStatus();
            mViews.setInt(R.id.plant_progress_inner, "setBackgroundColor", Color.parseColor(plantingStatus.getColor()));
            // The mask covers the part not yet grown: a rate of 0.37 gives 100 - 37 = 63; with no
            // data the mask stays full at 100.
            mViews.setProgressBar(R.id.plant_progress_mask, 100, Math.round(100.0F - plantingStatus.getRate().floatValue() * 100.0F), false);
            mViews.setProgressBar(R.id.plant_progress_mask_d3d3d3, 100, Math.round(100.0F - plantingStatus.getRate().floatValue() * 100.0F), false);
        } else {
            mViews.setProgressBar(R.id.plant_progress_mask, 100, 100, false);
            mViews.setProgressBar(R.id.plant_progress_mask_d3d3d3, 100, 100, false);
        }
        Intent plantIntent = new Intent(mContext, MainActivity.class);
        plantIntent.setAction(Intent.ACTION_VIEW);
        plantIntent.setData(Uri.parse(String.format("widget://plant?time=%d", timestamp)));
        PendingIntent plantPendingIntent = PendingIntent.getActivity(mContext, 0, plantIntent, 0);
        mViews.setOnClickPendingIntent(R.id.plant, plantPendingIntent);

        List<Habit> finished = this.getFinishedHabits();
        List<List<Integer>> finishedBindings = Arrays.asList(
                Arrays.asList(R.id.finished_0, R.id.finished_0_background, R.id.finished_0_icon),
                Arrays.asList(R.id.finished_1, R.id.finished_1_background, R.id.finished_1_icon),
                Arrays.asList(R.id.finished_2, R.id.finished_2_background, R.id.finished_2_icon),
                Arrays.asList(R.id.finished_3, R.id.finished_3_background, R.id.finished_3_icon),
                Arrays.asList(R.id.finished_4, R.id.finished_4_background, R.id.finished_4_icon));
        // Five finished slots, each with container, background and icon ids; finished habits show
        // no name or counter.
        for (int i = 0; i < finishedBindings.size(); i++) {
            List<Integer> binding = finishedBindings.get(i);
            if (i < finished.size()) {
                Habit habit = finished.get(i);
                mViews.setImageViewResource(binding.get(1), loadResource(habit.getBg()));
                mViews.setImageViewResource(binding.get(2), loadResource(habit.getIcon()));
                mViews.setViewVisibility(binding.get(0), View.VISIBLE);
                if (silentFunction == true) {
                    Intent intent = new Intent(mContext, WidgetJsTaskService.class);
                    // flag=1 makes this URI differ from that of an unfinished habit with the same
                    // key and index.
                    intent.setData(Uri.parse(String.format("widget://habit?key=%s&time=%d&index=%d&flag=1", habit.getKey(), timestamp, i)));
                    Bundle bundle = new Bundle();
                    bundle.putString("key", habit.getKey());
                    intent.putExtras(bundle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PendingIntent pendingIntent = PendingIntent.getForegroundService(mContext, 0, intent, 0);
                        mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                    } else {
                        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
                        mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                    }
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("widget://habit?key=%s&time=%d&index=%d&flag=1", habit.getKey(), timestamp, i)));
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    mViews.setOnClickPendingIntent(binding.get(0), pendingIntent);
                }
            } else {
                mViews.setViewVisibility(binding.get(0), View.INVISIBLE);
            }
        }

        // The more and setting buttons both use the style's button background.
        if (style != null)
            mViews.setImageViewResource(R.id.more_background, loadResource(style.getButtonBackground()));
        Intent moreIntent = new Intent(mContext, MainActivity.class);
        moreIntent.setAction(Intent.ACTION_VIEW);
        moreIntent.setData(Uri.parse(String.format("widget://more?time=%d", timestamp)));
        PendingIntent morePendingIntent = PendingIntent.getActivity(mContext, 0, moreIntent, 0);
        mViews.setOnClickPendingIntent(R.id.more, morePendingIntent);

        if (style != null)
            mViews.setImageViewResource(R.id.setting_background, loadResource(style.getButtonBackground()));
        Intent settingIntent = new Intent(mContext, MainActivity.class);
        settingIntent.setAction(Intent.ACTION_VIEW);
        settingIntent.setData(Uri.parse(String.format("widget://setting?time=%d", timestamp)));
        PendingIntent settingPendingIntent = PendingIntent.getActivity(mContext, 0, settingIntent, 0);
        mViews.setOnClickPendingIntent(R.id.setting, settingPendingIntent);
    }

    /**
     * Resolves a drawable name from the style or habit data to a resource id through React
     * Native's drawable helper.
     */
    private int loadResource(String name) {
        return ResourceDrawableIdHelper.getInstance().getResourceDrawableId(mContext, name);
    }

    /**
     * Keeps the stored habit order; together with getFinishedHabits it splits the habits into two
     * disjoint lists by their finished flag.
     */
    private List<Habit> getNotFinishedHabits() {
        List<Habit> ret = new ArrayList<Habit>();
        if (mWidgetData != null) {
            for (Habit habit : mWidgetData.getHabits()) {
                if (!habit.getFinished())
                    ret.add(habit);
            }
        }
        return ret;
    }

    private List<Habit> getFinishedHabits() {
        List<Habit> ret = new ArrayList<Habit>();
        if (mWidgetData != null) {
            for (Habit habit : mWidgetData.getHabits()) {
                if (habit.getFinished())
                    ret.add(habit);
            }
        }
        return ret;
    }
}
