/*
 * Exposes the app's distribution channel and display density values to React Native JavaScript as
 * constants of the module named CommonUtil, and offers static helpers that native code can call
 * directly. getConstants builds its map from getDistChannel and getDisplayMetrics, both of which
 * catch their own failures and fall back to a default or null. The locale helpers stand apart:
 * they map a short language tag to a Locale and build a Resources object for it.
 */
package com.dorsafen.common_module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonUtil extends ReactContextBaseJavaModule {
  private final ReactContext reactContext;
  private static final String RNC_PREFS = "REACT_NATIVE_COMMON_UTIL";

  public CommonUtil(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public Map<String, Object> getConstants(){
    ReactApplicationContext ctx = getReactApplicationContext();
    Map<String, Object> cnst = new HashMap<>();
    // If the manifest meta-data has no DIST_CHANNEL entry, this is null rather than "general".
    String distChannel = getDistChannel(ctx);
    cnst.put("distChannel", distChannel);
    DisplayMetrics dm = getDisplayMetrics(ctx);
    // When the metrics cannot be read, the displayMetrics key is left out entirely, so JavaScript
    // must handle its absence.
    if (dm != null) {
      Map<String, Object> dmMap = new HashMap<>();
      dmMap.put("density", dm.density);
      dmMap.put("densityDpi", dm.densityDpi);
      dmMap.put("scaledDensity", dm.scaledDensity);
      // DENSITY_DEVICE_STABLE exists only from API 24, so older devices get no densityDevice
      // entry.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        dmMap.put("densityDevice", dm.DENSITY_DEVICE_STABLE);
      }
      cnst.put("displayMetrics", dmMap);
    }
    return cnst;
  }
  public static String getDistChannel(Context ctx) {
    // Kept as the result when the package manager is missing or the meta-data lookup throws.
    String distChannel = "general";
    try {
      PackageManager manager = ctx.getPackageManager();
      if (manager != null) {
        ApplicationInfo info = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        if (info != null && info.metaData != null) {
          distChannel = info.metaData.getString("DIST_CHANNEL");
        }
      }
    } catch(Exception e) {
      Log.e("CommonUtil", "getDistChannel error", e);
    }
    return distChannel;
  }

  /**
   * Builds a copy of the current configuration with only the locale changed and reads resources
   * through a context created from it, so the caller's own configuration stays untouched.
   */
  public static Resources getLocalizedResources(Context cxt, Locale locale) {
    Configuration config = cxt.getResources().getConfiguration();
    Configuration lcfg = new Configuration(config);
    lcfg.setLocale(locale);
    Context lctx = cxt.createConfigurationContext(lcfg);
    Resources res = lctx.getResources();
    // Falls back to the unlocalized resources if the derived context returns none.
    if (res == null) res = cxt.getResources();
    return res;
  }

  public static Resources getLocalizedResources(Context cxt, String lang) {
    Locale locale = getLocaleFromLang(lang);
    return getLocalizedResources(cxt, locale);
  }

  /**
   * Only the three listed tags are recognised: "zh-TW" becomes language zh with country TW, "zh"
   * becomes zh, and anything else, including null or "fr", becomes English.
   */
  public static Locale getLocaleFromLang(String lang) {
    List<String> langs = Arrays.asList(
      "en", "zh", "zh-TW"
    );
    if (langs.contains(lang)) {
      String[] arr = lang.split("-");
      if (arr.length > 1) return new Locale(arr[0], arr[1]);
      else return new Locale(lang);
    }
    return new Locale("en");
  }

  public static DisplayMetrics getDisplayMetrics(Context cxt){
    try {
      WindowManager wm = (WindowManager) cxt.getSystemService(cxt.WINDOW_SERVICE);
      if (wm == null) return null;
      DisplayMetrics outMetrics = new DisplayMetrics();
      // From API 17 getRealMetrics reports the full physical display, including areas covered by
      // system bars; older versions only offer the app-usable area.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
      } else {
        wm.getDefaultDisplay().getMetrics(outMetrics);
      }
      return outMetrics;
    } catch (Exception e) {
      Log.e("CommonUtil", "getDisplayMetric Error:" + e.getMessage());
    }
    return null;
  }

  @Override
  public String getName() {
    return "CommonUtil";
  }
}
