/*
 * A React Native activity that renders the WidgetConfigurationView component to configure one
 * widget. It opens from the widget's setting button or from the widget host. onCreate returns
 * RESULT_OK with the widget id straight away. It finishes at once only when extras exist but hold
 * no id. The nested delegate passes the id, plus the provider's short class name when the id is
 * known, to the component as launch options.
 */
package com.dorsafen.littletargets.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.github.xubo.statusbarutils.StatusBarUtils;

public class LittleTargetsWidgetConfigurationActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure here only loses the status-bar styling and is logged.
            StatusBarUtils.setStatusBarTransparenLight(this);
        } catch (Exception e) {
            Log.e("WidgetConfig", "setStatusBarError", e);
        }
        // Without any extras the id stays INVALID_APPWIDGET_ID, 0, and the activity still
        // continues and reports it.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = new Intent();

        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // If they gave us an intent without the widget id, just bail.
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
                return;
            }
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is set on creation, so leaving with back still reports RESULT_OK, which a
        // widget host takes as a finished configuration.
        setResult(RESULT_OK, intent);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new WidgetActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side.
        return "WidgetConfigurationView";
    }

    public static class WidgetActivityDelegate extends ReactActivityDelegate {

        private final Activity mActivity;
        /**
         * Stays null when the launch intent has no extras, and getLaunchOptions then gives the
         * component no initial props.
         */
        private Bundle mInitialProps = null;

        public WidgetActivityDelegate(Activity activity, @Nullable String mainComponentName) {
            super(activity, mainComponentName);
            this.mActivity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The props are prepared before super.onCreate because that call starts the React app
            // with getLaunchOptions.
            Intent launchIntent = mActivity.getIntent();
            Bundle extras = launchIntent.getExtras();
            if (extras != null) {
                int appWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);

                mInitialProps = new Bundle();
                // The id is passed as-is, so an intent missing the key gives the component 0.
                mInitialProps.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mActivity);
                // getAppWidgetInfo returns null for an unknown id: then there is no provider name.
                AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
                if (info != null) {
                    // The short class name is relative to the package and can start with a dot
                    // when the class lies inside it.
                    String providerName = info.provider.getShortClassName();
                    mInitialProps.putString("providerName", providerName);
                }
            }
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        protected Bundle getLaunchOptions() {
            return mInitialProps;
        }
    }
}
