/*
 * Places LittleTargetsWidget in Robolectric's widget host after WidgetJson.write has stored the
 * data, then checks the applied views: banner, colors, plant progress, which container shows, the
 * hint and the click targets. Rows come from the list and tight RemoteViewsService factories and
 * are applied as collection children. Their fill-in intents can then be read, or sent through the
 * container's pending intent template. With silentFunction on, a row tap and the refresh button
 * start the headless "WidgetTask" instead of opening the app.
 */
package com.dorsafen.littletargets.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.work.WorkInfo;

import com.dorsafen.littletargets.R;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The placed widget, its rows, a silent tap and the refresh button. */
@RunWith(RobolectricTestRunner.class)
public class LittleTargetsWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app widget manager creates widgets and returns their applied views by id.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    @Rule
    public final WidgetJson.FreshWorkManager workManager = new WidgetJson.FreshWorkManager();

    @Test
    public void placedWidgetShowsTheStoredData() throws Exception {
        WidgetJson.write(app, false, "tight", WidgetJson.HABITS);
        View widget = host.getViewFor(place());

        // The banner shows today's date. Its text color is buttonForeground #FFEE00 with full
        // alpha added.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(widget, R.id.banner_text));
        assertEquals(0xFFFFEE00, ((TextView) widget.findViewById(R.id.banner_text)).getCurrentTextColor());
        ImageView top = widget.findViewById(R.id.background_top);
        // backgroundTop "#80102030" is split in two: the RGB with alpha FF becomes the color
        // filter, and alpha 0x80 becomes the image alpha.
        assertEquals(new PorterDuffColorFilter(0xFF102030, PorterDuff.Mode.SRC_ATOP), top.getColorFilter());
        assertEquals(0x80, top.getImageAlpha());
        // plantingStatus rate 0.3 leaves the mask matching plantBackground #D3D3D3 visible at 70,
        // that is 100 minus 30, while the other mask stays invisible.
        ProgressBar mask = widget.findViewById(R.id.plant_progress_mask_d3d3d3);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(70, mask.getProgress());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.plant_progress_mask).getVisibility());
        // Tight mode shows the tight container and hides the list, and the hint stays hidden
        // because valid habits exist.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tight_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.list_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.hint).getVisibility());

        widget.findViewById(R.id.daka).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("widget://daka"));
    }

    @Test
    public void listModeWithoutValidHabitsShowsTheHint() throws Exception {
        // The one habit is noNeedFinish, which write's filter hides, so no valid habit remains and
        // the hint shows.
        WidgetJson.write(app, false, "list", "[{'key':'sleep','displayInfo':{'targetMode':'noNeedFinish'}}]");
        View widget = host.getViewFor(place());

        assertEquals(View.VISIBLE, widget.findViewById(R.id.list_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.tight_container).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void factoriesDrawOneRowPerValidHabit() {
        WidgetJson.write(app, false, "list", WidgetJson.HABITS);
        // Of the four habits, sleep is filtered out, leaving three rows for widget 3.
        RemoteViewsService.RemoteViewsFactory list = factory(LittleTargetsLargeWidgetListService.class, 3);
        assertEquals(3, list.getCount());

        View run = row(list, 0);
        assertEquals("跑步", text(run, R.id.not_finished_0_text));
        // The text color comes from foreground #334455 and the icon from the habit's "icon" name.
        assertEquals(0xFF334455, ((TextView) run.findViewById(R.id.not_finished_0_text)).getCurrentTextColor());
        assertEquals(R.drawable.widget_icon_plant, resId(run, R.id.not_finished_0_icon));
        // The count is todayCount 2 and the tip is period total 3/5. bottomType totalDays shows
        // finishedDays 7 followed by "d".
        assertEquals("2", text(run, R.id.not_finished_0_count_text));
        assertEquals("本周总 3/5", text(run, R.id.not_finished_0_tip_progress));
        assertEquals("7d", text(run, R.id.bottom_count));
        Intent click = fillIn(run);
        assertTrue(click.getDataString().startsWith("widget://habit?key=run&"));
        assertNull(click.getStringExtra("type"));

        View walk = row(list, 1);
        // walk is done today: the done icon shows, the count is gone, and the tip shows the valid
        // time span from start to end.
        assertEquals(View.VISIBLE, walk.findViewById(R.id.status_icon).getVisibility());
        assertEquals(R.drawable.widget_done, resId(walk, R.id.status_icon));
        assertEquals(View.GONE, walk.findViewById(R.id.not_finished_0_count).getVisibility());
        assertEquals("08:00 至 10:00", text(walk, R.id.not_finished_0_tip_time));
        // read has no displayInfo, so countPerDay 3 and todayCount 2 give "2/3".
        assertEquals("2/3", text(row(list, 2), R.id.not_finished_0_count_text));

        View tight = row(factory(LittleTargetsLargeWidgetTightService.class, 3), 0);
        // The tight row puts the period tip in not_finished_0_progress rather than in a tip view.
        assertEquals("本周总 3/5", text(tight, R.id.not_finished_0_progress));

        // a configured style with a top background but no foreground keeps the white text
        app.getSharedPreferences("group.com.dorsafen.LittleTargets", 0).edit()
                .putString("widget_3", "{\"style\":{\"colors\":{\"backgroundTop\":\"#FFFFFF\"}}}").commit();
        View styled = row(factory(LittleTargetsLargeWidgetTightService.class, 3), 0);
        assertEquals(Color.WHITE, ((TextView) styled.findViewById(R.id.not_finished_0_text)).getCurrentTextColor());
    }

    @Test
    public void silentTapAndRefreshStartTheWidgetTask() throws Exception {
        WidgetJson.write(app, true, "tight", WidgetJson.HABITS);
        int id = place();
        View widget = host.getViewFor(id);
        RemoteViewsService.RemoteViewsFactory tight = factory(LittleTargetsLargeWidgetTightService.class, id);

        // The container's tag holds the row template PendingIntent. Sending it with row 0's
        // fill-in intent acts as a tap on that row.
        PendingIntent template = (PendingIntent) widget.findViewById(R.id.tight_container).getTag();
        template.send(app, 0, fillIn(row(tight, 0)));
        // Polls the main looper until the tap has started one task.
        WidgetJson.await(() -> tasks().size() == 1);

        assertEquals("WidgetTask", tasks().get(0).getTaskKey());
        assertEquals("temporary", tasks().get(0).getData().getString("type"));
        // The tap is stored as a temporary action for run before any new data arrives.
        assertTrue(app.getSharedPreferences("group.com.dorsafen.LittleTargets", 0)
                .getString("temporary", "").contains("\"key\":\"run\""));
        tight.onDataSetChanged();
        // Reloading applies the stored tap of delta 1, so run's count goes from 2 to 3.
        assertEquals("3", text(row(tight, 0), R.id.not_finished_0_count_text));

        widget.findViewById(R.id.refresh).performClick();
        WidgetJson.await(() -> tasks().size() == 2);
        // The refresh button starts a second task, typed "refresh".
        assertEquals("refresh", tasks().get(1).getData().getString("type"));
    }

    /**
     * Returns the new widget id only after its update has enqueued a newer refresh than before.
     * When no refresh existed before, any refresh counts.
     */
    private int place() throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, LittleTargetsWidget.class);
        host.addInstalledProvider(info);
        WorkInfo before = WidgetJson.work("widget");
        int id = host.createWidget(LittleTargetsWidget.class, R.layout.little_targets_large_widget);
        // the update thread (re)schedules the daily refresh as its last step
        WidgetJson.awaitRefresh(before);
        return id;
    }

    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
        Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("type", 1);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** A row as the host shows it inside the collection. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Only collection children keep their fill-in response as a view tag, which fillIn reads.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(app, new FrameLayout(app));
    }

    private static Intent fillIn(View row) {
        Object response = row.getTag(com.android.internal.R.id.fillInIntent);
        // Reads the response from the framework's internal fill-in tag and takes the Intent half
        // of its launch options.
        return ((RemoteViews.RemoteResponse) response).getLaunchOptions(row).first;
    }

    private List<HeadlessJsTaskConfig> tasks() {
        ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
        // Before any React context exists there are no tasks, so await can poll from the start.
        return context == null ? List.of() : HeadlessJsTaskContext.getInstance(context).getStartedTasks();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View root, int id) {
        // The drawable resource Robolectric recorded as the image's source.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
