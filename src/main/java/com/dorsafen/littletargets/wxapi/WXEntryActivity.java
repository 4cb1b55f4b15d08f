/*
 * Activity that passes its launching intent to WeChatModule.handleIntent and then finishes at
 * once, showing no screen of its own.
 */
package com.dorsafen.littletargets.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    this.finish();
  }
}
