/*
 * Starts LittleTargetsWidgetConfigurationActivity with a configure intent. With a bound widget id
 * it shows a ReactRootView for "WidgetConfigurationView", passing the id and the provider's
 * package-relative class name as props. It sets RESULT_OK with the id and stays open. Without an
 * id it finishes with RESULT_CANCELED.
 */
package com.dorsafen.littletargets.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The widget configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class LittleTargetsWidgetConfigurationActivityTest {

    /**
     * Sets ACTION_APPWIDGET_CONFIGURE on the given intent and runs the activity through
     * Robolectric's setup lifecycle.
     */
    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(LittleTargetsWidgetConfigurationActivity.class,
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
    }

    @Test
    public void configuresBoundWidget() {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, LittleTargetsWidget.class);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Installs the provider and binds id 7 to it, so the manager knows widget 7 belongs to
        // LittleTargetsWidget.
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(7, info.provider);

        Activity activity = start(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // The React root is the first child of the content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WidgetConfigurationView", root.getJSModuleName());
        assertEquals(7, root.getAppProperties().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
        assertEquals(".widget.LittleTargetsWidget", root.getAppProperties().getString("providerName"));
        // The result is set at once with the id in its intent, while the screen itself stays open.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithoutWidgetId() {
        // Only an unrelated extra is present, so there is no widget id.
        Activity activity = start(new Intent().putExtra("other", 1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
