/*
 * Builds the RemoteViews for one home-screen widget instance. The constructor loads that widget's
 * data through LittleTargetsDataLoader and then calls buildViews, and the caller collects the
 * result with getViews. A style taken from the widget configuration, or else from the loaded data,
 * drives the icons and colours. The banner, daka, plant and setting buttons open activities, and
 * the refresh button broadcasts back to the provider class. The habit rows come from one of two
 * RemoteViewsService adapters, chosen by the data's display mode, and share one click template.
 */
package com.dorsafen.littletargets.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsafen.littletargets.MainActivity;
import com.dorsafen.littletargets.R;
import com.dorsafen.littletargets.widget.data.Habit;
import com.dorsafen.littletargets.widget.data.PlantingStatus;
import com.dorsafen.littletargets.widget.data.WidgetConfiguration;
import com.dorsafen.littletargets.widget.data.WidgetData;
import com.dorsafen.littletargets.widget.data.WidgetStyle;
import com.dorsafen.littletargets.widget.data.WidgetType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LittleTargetsLargeWidgetView {
    private final Context mContext;
    private final int mAppWidgetId;
    private final Class<?> mProvider;
    private final LittleTargetsDataLoader mDataLoader;
    private final int mWidgetType;
    private RemoteViews mViews;

    /**
     * Each view gets its own formatters instead of static ones, because SimpleDateFormat is not
     * thread-safe and the provider builds views on a worker thread.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * From Android 12 (S) a PendingIntent must state its mutability; the fixed buttons need none.
     * FLAG_UPDATE_CURRENT lets a matching existing PendingIntent take this build's extras.
     */
    private final static int pendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    /**
     * Starts as the caller's value and is replaced by the stored status value when there is one;
     * it goes into the adapter service URIs, so different values give Intents that do not compare
     * equal.
     */
    private long mRandomValue;

    /**
     * Returns null when loadData threw, because mViews is only assigned inside buildViews.
     */
    public RemoteViews getViews() {
        return mViews;
    }

    public LittleTargetsLargeWidgetView(Context context, Class<?> provider, WidgetType widgetType, int appWidgetId, long randomValue) {
        mContext = context;
        mAppWidgetId = appWidgetId;
        mProvider = provider;
        mWidgetType = widgetType.getValue();
        mDataLoader = new LittleTargetsDataLoader(appWidgetId);
        mRandomValue = randomValue;

        // Any failure while loading or building is only logged, so the provider can receive null
        // or partly filled views.
        try {
            mDataLoader.loadData(context);
            buildViews();
        } catch (Exception exception) {
            Log.e("Widget", "load data error", exception);
        }
    }

    private void buildViews() {

        String displayMode = null;
        if (mViews == null) {
            mViews = new RemoteViews(mContext.getPackageName(), R.layout.little_targets_large_widget);
        }


        // Null data is logged but not fatal: the rest falls back to the current time, the default
        // colours and a fully masked plant bar.
        WidgetData data = mDataLoader.getWidgetData();
        if (data == null) {
            Log.e("Widget", "no data");
        }

        long now = (new Date()).getTime();
        Date date = new Date(now);
        if (data != null) {
            date = new Date(data.getStatus().getDateTime());
            if (data.getStatus().getRandomValue() != null) {
                mRandomValue = data.getStatus().getRandomValue();
            }
        }

        WidgetConfiguration configuration = mDataLoader.getWidgetConfiguration();

        // Precedence is configuration style, then the data's big style for BIG or its plain style
        // for SMALL. Any other type with no configuration style leaves style null, and the code
        // then skips every icon and tint.
        WidgetStyle style = null;
        if (configuration != null && configuration.getStyle() != null) {
            style = configuration.getStyle();
        } else if (data != null) {
            if (mWidgetType == WidgetType.BIG.getValue()) {
                style = data.getBigStyle();
            } else if (mWidgetType == WidgetType.SMALL.getValue()) {
                style = data.getStyle();
            }
        }

        boolean silentFunction = false;
        // getSilentFunction is a Boolean, so null counts as false.
        if (data != null && data.getSilentFunction() != null && data.getSilentFunction()) {
            silentFunction = true;
        }

        // Default palette, kept unless the style's colour map has a backgroundTop entry.
        int buttonForegroundColor = Color.parseColor("#FFFFFF");
        int backgroundTopColor = Color.parseColor("#072A41");
        int backgroundBottomColor = Color.parseColor("#1e3d51");
        // Entering this block also reads buttonForeground without a check, while backgroundBottom
        // overrides its default only when present. Color.parseColor takes #RRGGBB or #AARRGGBB
        // strings.
        if (style != null && style.getColors().get("backgroundTop") != null) {
            buttonForegroundColor = Color.parseColor(style.getColors().get("buttonForeground"));
            if (style.getColors().get("backgroundTop") != null) {
                backgroundTopColor = Color.parseColor(style.getColors().get("backgroundTop"));
            }

            if (style.getColors().get("backgroundBottom") != null) {
                backgroundBottomColor = Color.parseColor(style.getColors().get("backgroundBottom"));
            }
        }

        // banner
        if (style != null) {
            // background

            if (style.getBanner() != null) {
                // With no banner in the style, the layout's own banner image stays in place.
                mViews.setImageViewResource(R.id.banner_background, LittleTargetsHelper.loadResource(mContext, style.getBanner()));
            }

            // calendar

            if (style.getCalendar() != null) {
                mViews.setImageViewResource(R.id.banner_calendar, LittleTargetsHelper.loadResource(mContext, style.getCalendar()));
                mViews.setViewVisibility(R.id.banner_calendar, View.VISIBLE);
            } else {
                mViews.setViewVisibility(R.id.banner_calendar, View.GONE);
            }
        }

        // banner text
        mViews.setCharSequence(R.id.banner_text, "setText", DATE_FORMAT.format(date));
        // The banner text shows the status date as yyyy-MM-dd, for example 2024-03-09 style text,
        // in the button foreground colour.
        mViews.setTextColor(R.id.banner_text, buttonForegroundColor);

        Intent intentLaunchActivity = new Intent(mContext, MainActivity.class);
        intentLaunchActivity.setAction("android.intent.action.VIEW");

        // Android matches PendingIntents by request code and Intent action, data and component,
        // not extras. The banner, daka and plant intents all use code 0 and stay distinct only
        // through their data.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentLaunchActivity, LittleTargetsLargeWidgetView.pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.banner, pendingIntent);

        if (style != null) {
            // Both background halves are tinted only with a style; without one the layout's own
            // colours remain.
            LittleTargetsHelper.tintColor(mViews, R.id.background_top, backgroundTopColor);

            LittleTargetsHelper.tintColor(mViews, R.id.background_bottom, backgroundBottomColor);
        }

        if (style != null) {
            mViews.setImageViewResource(R.id.daka_icon, LittleTargetsHelper.loadResource(mContext, style.getDaka()));
        }
        mViews.setTextColor(R.id.daka_text, buttonForegroundColor);

        Intent dakaIntent = new Intent(mContext, MainActivity.class);
        dakaIntent.setAction("android.intent.action.VIEW");
        // The build-time query value makes the daka URI differ from the banner's dataless intent,
        // so the two PendingIntents are not merged.
        Uri dakaUri = Uri.parse(String.format("widget://daka?time=%d", now));
        dakaIntent.setData(dakaUri);
        PendingIntent dakaPendingIntent = PendingIntent.getActivity(mContext, 0, dakaIntent, LittleTargetsLargeWidgetView.pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.daka, dakaPendingIntent);

        if (style != null) {
            mViews.setImageViewResource(R.id.plant_icon, LittleTargetsHelper.loadResource(mContext, style.getPlantUndergoing()));

            // Both masks are hidden first, then exactly one is shown. The exact, case-sensitive
            // string "#D3D3D3" selects the dedicated mask; "#d3d3d3" would select the generic one.
            mViews.setViewVisibility(R.id.plant_progress_mask, View.INVISIBLE);
            mViews.setViewVisibility(R.id.plant_progress_mask_d3d3d3, View.INVISIBLE);
            if ("#D3D3D3".equals(style.getColors().get("plantBackground"))) {
                mViews.setViewVisibility(R.id.plant_progress_mask_d3d3d3, View.VISIBLE);
            } else {
                mViews.setViewVisibility(R.id.plant_progress_mask, View.VISIBLE);
            }
        }

        if (data != null) {
            PlantingStatus plantingStatus = data.getPlantingStatus();
            mViews.setInt(R.id.plant_progress_inner, "setBackgroundColor", Color.parseColor(plantingStatus.getColor()));
            // The mask shows the unfinished part: a rate of 0.25 gives round(100 - 25) = 75 of
            // 100. Both masks get the value, so whichever is visible is correct.
            mViews.setProgressBar(R.id.plant_progress_mask, 100, Math.round(100 - plantingStatus.getRate() * 100), false);
            mViews.setProgressBar(R.id.plant_progress_mask_d3d3d3, 100, Math.round(100 - plantingStatus.getRate() * 100), false);
        } else {
            // Without data both masks stay full, so no progress appears.
            mViews.setProgressBar(R.id.plant_progress_mask, 100, 100, false);
            mViews.setProgressBar(R.id.plant_progress_mask_d3d3d3, 100, 100, false);
        }

        mViews.setTextColor(R.id.plant_text, buttonForegroundColor);

        // plant
        Intent plantIntent = new Intent(mContext, MainActivity.class);
        plantIntent.setAction("android.intent.action.VIEW");
        Uri plantUri = Uri.parse(String.format("widget://plant?time=%d", now));
        plantIntent.setData(plantUri);
        PendingIntent plantPendingIntent = PendingIntent.getActivity(mContext, 0, plantIntent, LittleTargetsLargeWidgetView.pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.plant, plantPendingIntent);

        if (style != null) {
            mViews.setImageViewResource(R.id.setting_icon, LittleTargetsHelper.loadResource(mContext, style.getSetting()));
        }
        mViews.setTextColor(R.id.setting_text, buttonForegroundColor);

        Intent intentConfigurationActivity = new Intent(mContext, LittleTargetsWidgetConfigurationActivity.class);
        // Adding the widget id to the action, for example APPWIDGET_CONFIGURE42 for id 42, makes
        // each widget's intent distinct. Otherwise FLAG_UPDATE_CURRENT would overwrite one shared
        // PendingIntent's EXTRA_APPWIDGET_ID and every setting button would open the last id
        // built.
        intentConfigurationActivity.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE + Integer.toString(mAppWidgetId));
        intentConfigurationActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intentConfigurationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent settingPendingIntent = PendingIntent.getActivity(mContext, 0, intentConfigurationActivity, LittleTargetsLargeWidgetView.pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.setting, settingPendingIntent);

        if (style != null && style.getRefresh() != null) {
            mViews.setImageViewResource(R.id.refresh_icon, LittleTargetsHelper.loadResource(mContext, style.getRefresh()));
        }

        // The refresh label shows the status time as HH:mm.
        mViews.setCharSequence(R.id.refresh_text, "setText", TIME_FORMAT.format(date));
        mViews.setTextColor(R.id.refresh_text, buttonForegroundColor);

        Intent intent = new Intent(mContext, mProvider);
        Uri uri = Uri.parse(String.format("widget://refresh?time=%d", now));
        intent.setData(uri);

        // The provider's onReceive routes this action to updateTemporaryData and a headless JS
        // task. The extras tell it that the request is type=refresh for this one widget id.
        intent.setAction("com.dorsafen.littletargets.widget.task");
        Bundle extras = new Bundle();
        extras.putString("type", "refresh");
        intent.putExtras(extras);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId});
        // getBroadcast targets the provider, so a tap refreshes without opening any activity.
        PendingIntent pendingHeadlessIntent = PendingIntent.getBroadcast(mContext, 0, intent, LittleTargetsLargeWidgetView.pendingIntentFlag);
        mViews.setOnClickPendingIntent(R.id.refresh, pendingHeadlessIntent);

        if (data != null) {
            displayMode = data.getDisplayMode();
        }

        // Only the exact value "list" chooses the list adapter; null or any other mode falls back
        // to the tight grid. Exactly one container ends up visible.
        if (displayMode != null && displayMode.equals("list")) {
            Intent serviceIntent = new Intent(mContext, LittleTargetsLargeWidgetListService.class);
            // The URI embeds the widget id, type and random value, so adapter intents for
            // different widgets or random values differ. The service also reads the id and type
            // from the extras.
            Uri serviceUri = Uri.parse(String.format("widget://LittleTargetsLargeWidgetListService?id=%d&type=%d&context=%d", mAppWidgetId, mWidgetType, mRandomValue));
            serviceIntent.setData(serviceUri);

            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            serviceIntent.putExtra("type", mWidgetType);
            mViews.setRemoteAdapter(R.id.list_container, serviceIntent);
            mViews.setViewVisibility(R.id.tight_container, View.GONE);
            mViews.setViewVisibility(R.id.list_container, View.VISIBLE);
        } else {
            Intent serviceIntent = new Intent(mContext, LittleTargetsLargeWidgetTightService.class);
            Uri serviceUri = Uri.parse(String.format("widget://LittleTargetsLargeWidgetTightService?id=%d&type=%d&context=%d", mAppWidgetId, mWidgetType, mRandomValue));
            serviceIntent.setData(serviceUri);

            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            serviceIntent.putExtra("type", mWidgetType);
            mViews.setRemoteAdapter(R.id.tight_container, serviceIntent);
            mViews.setViewVisibility(R.id.tight_container, View.VISIBLE);
            mViews.setViewVisibility(R.id.list_container, View.GONE);
        }

        // 设置item子view click的响应事件,必须设置,否则无效
        // 当指定 list 的 item 点击后，会触发模板 pendingIntent，自动加载当前 item 的 extras
        // the template has to stay mutable so the item fill-in intents can add their extras
        int itemPendingIntentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        // Silent mode sends item taps to the provider as task broadcasts; otherwise they open
        // MainActivity. In both cases each row's fill-in intent supplies the extras. The random
        // request code lies in 0–1000 inclusive, so it usually differs from codes used for other
        // templates, but it can collide.
        PendingIntent itemPendingIntent;
        if (silentFunction) {
            Intent itemIntent = new Intent(mContext, mProvider);
            itemIntent.setAction("com.dorsafen.littletargets.widget.task");
            itemPendingIntent = PendingIntent.getBroadcast(mContext, (int) Math.round(Math.random() * 1000), itemIntent, itemPendingIntentFlag);
        } else {
            Intent itemIntent = new Intent(mContext, MainActivity.class);
            itemIntent.setAction("android.intent.action.VIEW");
            itemPendingIntent = PendingIntent.getActivity(mContext, (int) Math.round(Math.random() * 1000), itemIntent, itemPendingIntentFlag);
        }
        // Both containers get the template because the display mode decides which one is visible.
        mViews.setPendingIntentTemplate(R.id.tight_container, itemPendingIntent);
        mViews.setPendingIntentTemplate(R.id.list_container, itemPendingIntent);

        List<Habit> validHabits = mDataLoader.getValidHabits();

        // 空数据提示
        mViews.setTextColor(R.id.hint, buttonForegroundColor);
        // The hint shows only when the loader reports no valid habits.
        if (validHabits.size() == 0) {
            mViews.setViewVisibility(R.id.hint, View.VISIBLE);
        } else {
            mViews.setViewVisibility(R.id.hint, View.GONE);
        }
    }
}
