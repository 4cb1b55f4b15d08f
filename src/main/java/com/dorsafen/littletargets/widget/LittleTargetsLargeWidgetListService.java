/*
 * Supplies the rows of a collection-backed home-screen widget, one row per valid habit. The
 * service reads the widget id and a type code from the binding intent and passes them to a
 * ViewProvider, which owns a LittleTargetsDataLoader for that id and loads it at construction. The
 * host then calls getCount, getViewAt and getItemId, and calls onDataSetChanged to reload. Each
 * row combines the loader's widget data, a chosen style and one habit. It shows status badges, a
 * tip line built from period progress, a time window and a trigger tip, a bottom day counter, and
 * a click fill-in intent keyed by the habit.
 */
package com.dorsafen.littletargets.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.dorsafen.littletargets.R;
import com.dorsafen.littletargets.widget.data.DisplayInfo;
import com.dorsafen.littletargets.widget.data.DisplayInfoProcessed;
import com.dorsafen.littletargets.widget.data.Habit;
import com.dorsafen.littletargets.widget.data.WidgetConfiguration;
import com.dorsafen.littletargets.widget.data.WidgetData;
import com.dorsafen.littletargets.widget.data.WidgetStyle;
import com.dorsafen.littletargets.widget.data.WidgetTemporaryAction;
import com.dorsafen.littletargets.widget.data.WidgetType;

import java.util.Date;
import java.util.List;

public class LittleTargetsLargeWidgetListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing id falls back to INVALID_APPWIDGET_ID and a missing type to 0; a type equal to
        // neither WidgetType.BIG nor SMALL leaves getViewAt with only the configuration's style,
        // or none.
        int appWidgetId = intent.getIntExtra(
                   AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int widgetType = intent.getIntExtra("type", 0);
        // The provider keeps the application context, not the service, for as long as it lives.
        return new ViewProvider(this.getApplicationContext(), appWidgetId, widgetType);
    }
    
    public static class ViewProvider implements RemoteViewsService.RemoteViewsFactory {
        private final Context mContext;
        private final int mAppWidgetId;
        private final int mWidgetType;
        /**
         * Every count, row and id below reads this loader's current data; loading it in the
         * constructor means getCount has data before the first onDataSetChanged.
         */
        private final LittleTargetsDataLoader mDataLoader;
    
        public ViewProvider(Context context, int appWidgetId, int type) {
            mContext = context;
            mAppWidgetId = appWidgetId;
            mWidgetType = type;
            mDataLoader = new LittleTargetsDataLoader(appWidgetId);
            mDataLoader.loadData(context);
        }
    
        @Override
        public void onCreate() {
            Log.d("Widget", "onCreate");
            // nothing to do.
        }
    
        @Override
        public void onDataSetChanged() {
            Log.d("Widget", "onDataSetChanged");
            // Exceptions are logged, not rethrown, so a failed reload leaves the loader in
            // whatever state clear and loadData reached, and the host keeps reading from it.
            try {
                mDataLoader.clear();
                mDataLoader.loadData(mContext);
            } catch (Exception e) {
                Log.e("Widget", "onDataSetChanged error", e);
            }
            
        }
    
        @Override
        public void onDestroy() {
            Log.d("Widget", "onDestroy");
            // nothing to do.
        }
    
        @Override
        public int getCount() {
            // getViewAt and getItemId index into this same valid-habit list.
            return mDataLoader.getValidHabits().size();
        }
    
        @Override
        public RemoteViews getViewAt(int position) {
            try {
                // Wall-clock time, used only in the click URI; the action payload below uses the
                // data's status time instead.
                long now = (new Date()).getTime();
    
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.little_targets_large_widget_line_habit);
                WidgetData widgetData = mDataLoader.getWidgetData();
                // With no widget data the bare row layout is returned, with no text, images or
                // click set.
                if (widgetData == null) {
                    return rv;
                }
    
                Date currentTime = new Date(widgetData.getStatus().getDateTime());
    
                // Precedence: a style in the widget configuration wins; otherwise BIG widgets use
                // the big style and SMALL widgets the normal one. For any other type with no
                // configured style, style stays null and text stays white.
                WidgetStyle style = null;
                WidgetConfiguration config = mDataLoader.getWidgetConfiguration();
                if (config != null && config.getStyle() != null) {
                    style = config.getStyle();
                } else if (mWidgetType == WidgetType.BIG.getValue()) {
                    style = widgetData.getBigStyle();
                } else if (mWidgetType == WidgetType.SMALL.getValue()) {
                    style = widgetData.getStyle();
                }
                Boolean silentConfig = widgetData.getSilentFunction();
                // A null flag counts as not silent.
                boolean silent = silentConfig != null && silentConfig;
                
                int foreground = Color.parseColor("#FFFFFF");
                // "foreground" is parsed only when the style has "backgroundTop" and the key itself;
                // otherwise the text stays white.
                if (style != null && (style.getColors().get("backgroundTop") != null)
                        && style.getColors().get("foreground") != null) {
                    foreground = Color.parseColor(style.getColors().get("foreground"));
                }
                List<Habit> habits = mDataLoader.getValidHabits();
                // The position is checked against the current list; a position past its end makes
                // the row invisible and unclickable.
                if (position < habits.size()) {
                    Habit h = habits.get(position);
                    DisplayInfo displayInfo = h.getDisplayInfo();
                    DisplayInfoProcessed displayInfoProcessed = h.getDisplayInfoProcessed(true);
                    rv.setImageViewResource(R.id.not_finished_0_background, LittleTargetsHelper.loadResource(mContext, h.getBg()));
                    rv.setImageViewResource(R.id.not_finished_0_icon, LittleTargetsHelper.loadResource(mContext, h.getIcon()));
                    rv.setCharSequence(R.id.not_finished_0_text, "setText", h.getName());
    
                    rv.setViewVisibility(R.id.not_finished_0, View.VISIBLE);
                    // The status icon and count badge start hidden and are shown only by the
                    // branches below.
                    rv.setViewVisibility(R.id.status_icon, View.GONE);
                    rv.setViewVisibility(R.id.not_finished_0_count, View.GONE);
                    
                    // If either display-info object is missing, the row falls back to the simpler
                    // count/finished badges in the else branch.
                    if (displayInfo != null && displayInfoProcessed != null) {
                        // Once habits show only a sign image, and 0 means none, so the icon stays
                        // hidden. Other habits show today's progress badge, whose background
                        // resource and text come from the processed info.
                        if (displayInfo != null && displayInfo.getIsOnce()) {
                            int signImage = displayInfoProcessed.getSignImage();
                            if (signImage != 0) {
                                rv.setImageViewResource(R.id.status_icon, signImage);
                                rv.setViewVisibility(R.id.status_icon, View.VISIBLE);
                            }
                        } else {
                            if (displayInfoProcessed.isShowTodayProgress()) {
                                rv.setInt(R.id.not_finished_0_count, "setBackgroundResource", displayInfoProcessed.getTodayProgressColor());
                                rv.setCharSequence(R.id.not_finished_0_count_text, "setText", displayInfoProcessed.getTodayProgress());
                                rv.setViewVisibility(R.id.not_finished_0_count, View.VISIBLE);
                            }
                        }
    
                        rv.setViewVisibility(R.id.not_finished_0_tip, View.GONE);
    
                        // Tracks whether an earlier tip segment was written, so each later segment
                        // is prefixed with " - ".
                        boolean hasPrintProgress = false;
                        if (displayInfoProcessed.isShowPeriodProgress() && !displayInfoProcessed.getPeriodProgress().isEmpty()) {
                            rv.setCharSequence(R.id.not_finished_0_tip_progress, "setText", displayInfoProcessed.getPeriodProgress());
                            rv.setTextColor(R.id.not_finished_0_tip_progress, Color.parseColor(displayInfoProcessed.getPeriodProgressColor()));
                            rv.setViewVisibility(R.id.not_finished_0_tip, View.VISIBLE);
                            hasPrintProgress = true;
                        } else {
                            rv.setCharSequence(R.id.not_finished_0_tip_progress, "setText", "");
                        }
    
                        // The time window is shown only when it is on, and is skipped when
                        // progress was printed and a trigger tip exists. Example: progress "3/7"
                        // plus tip "after dinner" gives "3/7" then " - after dinner" with no time.
                        // With no progress, the time shows start and end with no leading dash.
                        if (!(hasPrintProgress && h.getTriggerTip() != null && !h.getTriggerTip().isEmpty()) && h.getValidTimeSpan() != null && h.getValidTimeSpan().getOn()) {
                            rv.setCharSequence(R.id.not_finished_0_tip_time, "setText", String.format("%s%s 至 %s", hasPrintProgress ? " - " : "", h.getValidTimeSpan().getStart(), h.getValidTimeSpan().getEnd()));
                            rv.setViewVisibility(R.id.not_finished_0_tip, View.VISIBLE);
                            // Set after the time segment as well, so a trigger tip following only
                            // the time still gets its " - " prefix.
                            hasPrintProgress = true;
                        } else {
                            rv.setCharSequence(R.id.not_finished_0_tip_time, "setText", "");
                        }
    
                        if (h.getTriggerTip() != null && !h.getTriggerTip().isEmpty()) {
                            // With no earlier segment the tip appears as is; after progress or
                            // time it becomes " - " plus the tip.
                            rv.setCharSequence(R.id.not_finished_0_tip_text, "setText", String.format("%s%s", hasPrintProgress ? " - " : "", h.getTriggerTip()));
                            rv.setViewVisibility(R.id.not_finished_0_tip, View.VISIBLE);
                        } else {
                            rv.setCharSequence(R.id.not_finished_0_tip_text, "setText", "");
                        }
    
                        String bottomType = widgetData.getBottomType();
                        // "none" hides the counter. "totalDays" shows finished days, e.g. 12
                        // becomes "12d". "lastingDays" shows lasting days. Any other value, null
                        // included, shows the counter without setting new text.
                        if (bottomType != null && bottomType.equals("none")) {
                            rv.setViewVisibility(R.id.bottom_count, View.GONE);
                        } else {
                            if ("totalDays".equals(bottomType)) {
                                rv.setCharSequence(R.id.bottom_count, "setText", String.format("%dd", displayInfo.getFinishedDays()));
                            } else if ("lastingDays".equals(bottomType)) {
                                rv.setCharSequence(R.id.bottom_count, "setText", String.format("%dd", displayInfo.getLastingDays()));
                            }
                            rv.setViewVisibility(R.id.bottom_count, View.VISIBLE);
                        }
                    } else {
                        // Without display info, a habit needing more than one check per day shows
                        // today's count, e.g. 1 of 3 gives "1/3". Otherwise a finished habit shows
                        // the done drawable.
                        if (h.getCountPerDay() > 1) {
                            rv.setCharSequence(R.id.not_finished_0_count_text, "setText", h.getTodayCount() + "/" + h.getCountPerDay());
                            rv.setViewVisibility(R.id.not_finished_0_count, View.VISIBLE);
                        } else if (h.getFinished()) {
                            rv.setImageViewResource(R.id.status_icon, R.drawable.widget_done);
                            rv.setViewVisibility(R.id.status_icon, View.VISIBLE);
                        }
                    }
                    rv.setTextColor(R.id.not_finished_0_text, foreground);
                    
                    Uri uri = Uri.parse(String.format("widget://habit?key=%s&time=%d&index=%d", h.getKey(), now, position));
                    if (silent) {
                        // When silent and inTimeRange() returns 0, the intent also carries a
                        // "temporary" action. Otherwise, including every non-silent case, it
                        // carries only the URI.
                        if (h.inTimeRange() != 0) {
                            Intent fillIntent = new Intent();
                            fillIntent.setData(uri);
                            rv.setOnClickFillInIntent(R.id.not_finished_0, fillIntent);
                        } else {
                            Intent fillIntent = new Intent();
                            fillIntent.setData(uri);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "temporary");
                            Gson gson = new Gson();
                            // The JSON action holds the kind "habit", the data's status time, the
                            // loader's sequence plus one, the habit key and its next click delta.
                            bundle.putString("data", gson.toJson(
                                new WidgetTemporaryAction("habit",
                                currentTime.getTime(), mDataLoader.getSequence()+1,
                                h.getKey(), h.getNextClickDelta())));
                            bundle.putString("finishSoundKey", h.getFinishSoundKey());
                            fillIntent.putExtras(bundle);
                            
                            rv.setOnClickFillInIntent(R.id.not_finished_0, fillIntent);
                        }
                    } else {
                        Intent fillIntent = new Intent();
                        fillIntent.setData(uri);
                        rv.setOnClickFillInIntent(R.id.not_finished_0, fillIntent);
                    }
                } else {
                    // Clears any click on this unused row while hiding it, keeping its space in
                    // the layout.
                    rv.setOnClickFillInIntent(R.id.not_finished_0, null);
                    rv.setViewVisibility(R.id.not_finished_0, View.INVISIBLE);
                }
                
                return rv;
                
            } catch (Exception e) {
                // After logging, execution falls through and null is returned for this row.
                Log.e("Widget", "getViewAt error", e);
            }
    
            return null;
        }
    
        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }
    
        @Override
        public int getViewTypeCount() {
            // Every row, including hidden past-end rows, uses the same layout.
            return 1;
        }
    
        @Override
        public long getItemId(int position) {
            List<Habit> habits = mDataLoader.getValidHabits();
            // Ids come from habit keys, so a row keeps its id when habits reorder. Example: key
            // "a" gives "a".hashCode() = 97. A position past the end uses the position itself.
            return position < habits.size() ? habits.get(position).getKey().hashCode() : position;
        }
    
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
