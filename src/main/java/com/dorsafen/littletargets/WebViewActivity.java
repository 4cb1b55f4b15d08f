/*
 * Shows the page named by the "uri" extra under a header text taken from the "title" extra, as
 * launched by MainActivity's policy links. Cookies are refused for both first and third parties,
 * while JavaScript and DOM storage stay enabled. The header back button and the system back key
 * follow one rule: go back in page history if possible, otherwise close.
 */
package com.dorsafen.littletargets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.xubo.statusbarutils.StatusBarUtils;

public class WebViewActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CookieManager cm = CookieManager.getInstance();
    cm.setAcceptCookie(false);
    Intent intent = getIntent();
    setContentView(R.layout.activity_web_view);
    TextView textView = (TextView) findViewById(R.id.title);
    if (textView != null) {
      textView.setText(intent.getStringExtra("title"));
    }
    WebView webView = (WebView) findViewById(R.id.webview);
    cm.setAcceptThirdPartyCookies(webView, false);
    WebSettings settings = webView.getSettings();
    if (settings != null) {
      // Fixing text zoom and font sizes keeps the documents' text size independent of user
      // settings.
      settings.setTextZoom(100);
      settings.setDefaultFontSize(16);
      settings.setDefaultFixedFontSize(16);
      settings.setMinimumFontSize(14);
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
    }
    // Setting any WebViewClient makes followed links load inside this WebView instead of being
    // handed to another app.
    WebViewClient client = new WebViewClient(){

    };
    webView.setWebViewClient(client);
    webView.loadUrl(getIntent().getStringExtra("uri"));

    View backBtn = findViewById(R.id.back_btn);
    if (backBtn != null) {
      backBtn.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          if (!webView.canGoBack()) {
            finish();
          } else {
            webView.goBack();
          }
        }
      });
    }
    try {
      StatusBarUtils.setStatusBarTransparenLight(this);
    }catch (Exception e) {
      Log.e("LaunchActivity", "setStatusBarError", e);
    }
  }

  @Override
  public void onBackPressed() {
    WebView webView = (WebView) findViewById(R.id.webview);
    if (!webView.canGoBack()) {
      finish();
    } else {
      webView.goBack();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
