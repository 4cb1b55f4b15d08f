/*
 * Robolectric tests that build a real React context from the application's host and check the
 * modules it registers, then test CommonUtil's static locale helpers. Placed widgets and the
 * rebuild assertion come from WidgetJson, whose FreshWorkManager rule runs around each test.
 */
package com.dorsafen.common_module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dorsafen.littletargets.widget.WidgetJson;
import com.dorsafen.littletargets.widget.bridge.RNWidgetCenterModule;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.stream.Collectors;

/** The native modules, and CommonUtil's locale helpers. */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final WidgetJson.FreshWorkManager workManager = new WidgetJson.FreshWorkManager();

    @Test
    public void modulesOfTheReactContext() throws Exception {
        var manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // toMap throws on a duplicate key, so this also checks that no two modules share a name.
        var modules = manager.getCurrentReactContext().getNativeModules().stream()
                .collect(Collectors.toMap(NativeModule::getName, module -> module));
        CommonUtil util = (CommonUtil) modules.get("CommonUtil");
        // With no DIST_CHANNEL meta-data present, the constant is "general".
        assertEquals("general", util.getConstants().get("distChannel"));
        // read from the meta-data, not a default
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DIST_CHANNEL", "store");
        // getConstants is called again after the change, so the value must be read on each call
        // rather than kept from the first.
        assertEquals("store", util.getConstants().get("distChannel"));

        // reloadAllTimelines must rebuild the widgets that were placed just before it is called.
        WidgetJson.assertRebuilds(WidgetJson.placeWidgets(),
                ((RNWidgetCenterModule) modules.get("RNWidgetCenter"))::reloadAllTimelines);
    }

    @Test
    public void localeHelpers() {
        Locale taiwan = new Locale("zh", "TW");
        // Matching is case-sensitive: "zh-tw" is not recognised and falls back to English, as null
        // does.
        assertEquals(taiwan, CommonUtil.getLocaleFromLang("zh-TW"));
        assertEquals(new Locale("zh"), CommonUtil.getLocaleFromLang("zh"));
        assertEquals(new Locale("en"), CommonUtil.getLocaleFromLang("zh-tw"));
        assertEquals(new Locale("en"), CommonUtil.getLocaleFromLang(null));

        // getLocalizedResources must return resources in the requested locale while leaving the
        // app's own configuration unchanged.
        Locale before = app.getResources().getConfiguration().getLocales().get(0);
        assertEquals(taiwan, CommonUtil.getLocalizedResources(app, "zh-TW").getConfiguration().getLocales().get(0));
        assertEquals(before, app.getResources().getConfiguration().getLocales().get(0));
    }
}
