/*
 * Supplies the rows of a compact collection-backed widget, one row per valid habit. The service
 * reads the widget id and a type code from the binding intent and passes them to a ViewProvider,
 * which owns a LittleTargetsDataLoader for that id and loads it at construction. The host calls
 * getCount, getViewAt and getItemId, and calls onDataSetChanged to reload. Each row combines
 * widget data, a chosen style and one habit into icons, a status badge, one period-progress text,
 * a bottom day counter and a click fill-in intent. Unlike the list layout, there is no tip line
 * with time window or trigger tip.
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

public class LittleTargetsLargeWidgetTightService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing id falls back to INVALID_APPWIDGET_ID and a missing type to 0; a type equal to
        // neither WidgetType.BIG nor SMALL gets only the configuration's style, or none.
        int appWidgetId = intent.getIntExtra(
                   AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int widgetType = intent.getIntExtra("type", 0);
        return new ViewProvider(this.getApplicationContext(), appWidgetId, widgetType);
    }
    
    public static class ViewProvider implements RemoteViewsService.RemoteViewsFactory {
        private final Context mContext;
        private final int mAppWidgetId;
        private final int mWidgetType;
        /**
         * All counts, rows and ids read this loader; loading it in the constructor gives getCount
         * data before the first onDataSetChanged.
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
            // whatever state clear and loadData reached.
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
                // Wall-clock time, used only in the click URI; the action payload uses the data's
                // status time.
                long now = (new Date()).getTime();
    
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.little_targets_large_widget_habit);
                WidgetData widgetData = mDataLoader.getWidgetData();
                // With no widget data the bare layout is returned, with no text, images or click
                // set.
                if (widgetData == null) {
                    return rv;
                }
                
                Date currentTime = new Date(widgetData.getStatus().getDateTime());
    
                // A configured style wins; otherwise BIG uses the big style and SMALL the normal
                // one. Any other type leaves style null and text white.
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
                // A position past the current list's end makes the row invisible and unclickable.
                if (position < habits.size()) {
                    Habit h = habits.get(position);
                    DisplayInfo displayInfo = h.getDisplayInfo();
                    // Called with false here, where the list layout passes true.
                    DisplayInfoProcessed displayInfoProcessed = h.getDisplayInfoProcessed(false);
                    rv.setImageViewResource(R.id.not_finished_0_background, LittleTargetsHelper.loadResource(mContext, h.getBg()));
                    rv.setImageViewResource(R.id.not_finished_0_icon, LittleTargetsHelper.loadResource(mContext, h.getIcon()));
                    rv.setCharSequence(R.id.not_finished_0_text, "setText", h.getName());
    
                    rv.setViewVisibility(R.id.not_finished_0, View.VISIBLE);
                    // Badges start hidden and are shown only by the branches below.
                    rv.setViewVisibility(R.id.status_icon, View.GONE);
                    rv.setViewVisibility(R.id.not_finished_0_count, View.GONE);
                    
                    if (displayInfo != null && displayInfoProcessed != null) {
                        // Once habits show a sign image, and 0 means none. Other habits show
                        // today's progress badge with its background resource and text.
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
    
                        // Progress text is set only when shown and non-empty, coloured by parsing
                        // the processed colour string. Otherwise it is blanked.
                        if (displayInfoProcessed.isShowPeriodProgress() && !displayInfoProcessed.getPeriodProgress().isEmpty()) {
                            rv.setCharSequence(R.id.not_finished_0_progress, "setText", displayInfoProcessed.getPeriodProgress());
                            rv.setTextColor(R.id.not_finished_0_progress, Color.parseColor(displayInfoProcessed.getPeriodProgressColor()));
                        } else {
                            rv.setCharSequence(R.id.not_finished_0_progress, "setText", "");
                        }
    
                        String bottomType = widgetData.getBottomType();
                        // "none" hides the counter. "totalDays" and "lastingDays" show days with a
                        // "d" suffix, e.g. 5 gives "5d". Any other value, null included, shows it
                        // without setting new text.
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
                        // Without display info: more than one check per day shows e.g. "2/4";
                        // otherwise a finished habit shows the done drawable.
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
                        // When silent and inTimeRange() returns 0, a "temporary" action is
                        // attached. Otherwise only the URI is sent.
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
                            // The JSON holds the kind "habit", the status time, the loader's
                            // sequence plus one, the habit key and its next click delta.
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
                    // Clears the click while hiding the unused row, keeping its space.
                    rv.setOnClickFillInIntent(R.id.not_finished_0, null);
                    rv.setViewVisibility(R.id.not_finished_0, View.INVISIBLE);
                }
                
                return rv;
                
            } catch (Exception e) {
                // After logging, null is returned for this row.
                Log.e("Widget", "getViewAt error", e);
            }
    
            return null;
        }
    
        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }
    
        @Override
        public int getViewTypeCount() {
            return 1;
        }
    
        @Override
        public long getItemId(int position) {
            List<Habit> habits = mDataLoader.getValidHabits();
            // Ids come from habit key hashes, e.g. "a" gives 97, so they survive reordering;
            // past-end positions use the position.
            return position < habits.size() ? habits.get(position).getKey().hashCode() : position;
        }
    
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
