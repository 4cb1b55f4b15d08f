/*
 * Hands the intent that started it to WeChatModule.handleIntent, then calls finish so the activity
 * closes without displaying anything.
 */
package com.dorsafen.littletargets.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    this.finish();
  }
}
