/*
 * Starts WidgetJsTaskService with a temporary tap. It checks that the service goes foreground with
 * a notification, stores the tap, and starts the headless "WidgetTask" with the action string as
 * data. It then checks that the service stops itself once the task ends. Time moves forward only
 * by idling the main looper.
 */
package com.dorsafen.littletargets.widget.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.work.WorkInfo;

import com.dorsafen.littletargets.widget.WidgetJson;
import com.facebook.react.ReactApplication;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.HeadlessJsTaskContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** WidgetJsTaskService in the foreground runs "WidgetTask" and stops when it ends. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJsTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final WidgetJson.FreshWorkManager workManager = new WidgetJson.FreshWorkManager();

    @Test
    public void runsTheTaskInTheForegroundAndStopsAfterIt() throws Exception {
        // Silent is on. before records the current refresh so the test can wait for a newer one at
        // the end.
        WidgetJson.write(app, true, "tight", WidgetJson.HABITS);
        WorkInfo before = WidgetJson.work("widget");
        // A tap on run whose sequence, 6, is above the data's 5.
        String action = "{\"type\":\"habit\",\"time\":" + System.currentTimeMillis()
                + ",\"sequence\":6,\"key\":\"run\",\"delta\":1}";
        Intent intent = new Intent(app, WidgetJsTaskService.class).putExtra("type", "temporary").putExtra("data", action);
        // Creates the service, then delivers the intent with flags 0 and start id 1.
        WidgetJsTaskService service = Robolectric.buildService(WidgetJsTaskService.class, intent)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);

        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("任务执行中", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification has the expected text and a nonzero icon, and foreground is not yet
        // stopped.
        assertNotEquals(0, notification.icon);
        assertFalse(shadow.isForegroundStopped());
        // The tap is stored at start, before the task runs.
        assertTrue(app.getSharedPreferences("group.com.dorsafen.LittleTargets", 0)
                .getString("temporary", "").contains("\"sequence\":6"));

        // 100 ms of looper time lets React start the task.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<HeadlessJsTaskConfig> tasks = HeadlessJsTaskContext.getInstance(((ReactApplication) app)
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext()).getStartedTasks();
        assertEquals(1, tasks.size());
        assertEquals("WidgetTask", tasks.get(0).getTaskKey());
        // The "data" extra reaches the task unchanged.
        assertEquals(action, tasks.get(0).getData().getString("data"));
        // The service keeps running while the task is active.
        assertFalse(shadow.isStoppedBySelf());

        // Within 15 s of looper time the task ends and the service stops itself.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(shadow.isStoppedBySelf());
        // the stored tap rebuilt the widgets; let that update thread finish
        WidgetJson.awaitRefresh(before);
    }
}
