package com.dorsafen.littletargets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.github.xubo.statusbarutils.StatusBarUtils;

import org.devio.rn.splashscreen.SplashScreen;

public class HomeActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 显示启动屏
    SplashScreen.show(this, R.style.SplashScreenTheme);
    super.onCreate(savedInstanceState);
    try {
      // 设置状态栏文字为暗色
      StatusBarUtils.setStatusBarTransparenLight(this);
    }catch (Exception e) {
      Log.e("MainActivity", "setStatusBarTransparentLight error", e);
    }
    Intent intent =  getIntent();
    int flags = intent != null ? intent.getFlags() : 0;
    boolean fromHistory = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    // A launch from recents replays the old intent, so its deep link is dropped, not routed again.
    if (fromHistory) {
      // 从历史记录中打开，抛弃当前路由intent
      setIntent(null);
      intent = null;
    }
    try {
      // Passes the launch intent's data through the same handling as a later intent, so a link
      // that cold-starts the app is also routed.
      if (intent != null && intent.getData() != null) {
        onNewIntent(intent);
      }
    } catch(Exception e) {
      Log.e("HomeActivity", "onCreate intent error", e);
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "LemonDianDian";
  }

}
