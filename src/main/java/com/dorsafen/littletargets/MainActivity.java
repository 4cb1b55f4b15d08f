/*
 * Acts as a launch gate that asks the user to accept the service agreement, privacy policy and
 * children's information rules before the React Native home screen opens. On each launch or new
 * intent it checks a stored "accepted" flag. If the flag is set, it forwards the incoming intent
 * to HomeActivity. Otherwise it shows a first dialog; declining that one shows a second, and
 * declining the second opens PreviewActivity as a limited mode. Accepting in either dialog saves
 * the flag and the time, then forwards. Bracketed titles in the dialog text open the matching
 * local document in WebViewActivity.
 */
package com.dorsafen.littletargets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.dorsafen.littletargets.preview.PreviewActivity;

public class MainActivity extends Activity {

  /**
   * Both messages must contain all three bracketed titles exactly as getSCString searches for
   * them, or the dialog shows no links at all.
   */
  private String scMsg1 = "我们非常重视您的个人信息及隐私保护，在您点击同意之前，请仔细阅读并理解《服务协议》、《隐私政策》和《儿童个人信息保护规则》。其摘要如下，供您快速了解。";
  private String scMsg2 = "若您不同意《服务协议》、《隐私政策》和《儿童个人信息保护规则》，将进入体验模式。体验模式下，我们不会收集可能直接识别您个人身份的信息，但您无法使用完整的功能。";
  /**
   * The most recent launching intent, kept so its data and extras reach HomeActivity; onNewIntent
   * replaces it.
   */
  private Intent intent = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launch_screen);
    try {
      StatusBarUtils.setStatusBarTransparenLight(this);
    }catch (Exception e) {
      Log.e("LaunchActivity", "setStatusBarError", e);
    }
    intent = getIntent();
    checkSCAccept();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    this.intent = intent;
    checkSCAccept();
  }

  private void checkSCAccept() {
    try {
      Context ctx = getApplicationContext();
      SharedPreferences prefs = ctx.getSharedPreferences("scAcceptState", ctx.MODE_PRIVATE);
      if (prefs != null) {
        // A missing preference file or key counts as not accepted.
        Boolean accepted = prefs.getBoolean("accepted", false);
        if (accepted) {
          goHomeActivity();
          return;
        }
      }
      // Posted instead of shown at once, so it runs after onCreate has returned; showDialog reads
      // launch_window's width, which stays zero until layout has run.
      new Handler().postDelayed(()->{showSCAlert1();}, 100);
    }catch (Exception e) {
      Log.e("MainActivity", "check scAcceptState error", e);
      // Even if the stored state cannot be read, the user is still asked rather than let through.
      new Handler().postDelayed(()->{showSCAlert1();}, 100);
    }
  }

  private void onAccept() {
    try {
      Context ctx = getApplicationContext();
      SharedPreferences prefs = ctx.getSharedPreferences("scAcceptState", MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("accepted", true);
        edit.putLong("time", System.currentTimeMillis());
        // apply writes in the background. Because navigation happens in the finally block
        // regardless, a failed save only means the prompt appears again on the next launch.
        edit.apply();
      }
    }catch (Exception e) {
      Log.e("MainActivity", "save scAcceptState error", e);
    } finally {
      goHomeActivity();
    }
  }

  private void goHomeActivity() {
    Intent intent = this.intent;
    if (intent == null) intent = getIntent();
    if (intent == null) intent = new Intent();
    // Retargets the same intent instead of building a new one, so its action, data and extras
    // carry over to HomeActivity's deep-link handling.
    intent.setClass(this, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
    // Finishing removes this gate from the back stack, so back from the home screen does not
    // return here.
    finish();
  }

  private void goPreviewActivity() {
    Intent intent = new Intent(this, PreviewActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
    // Finishing is delayed by 100 ms after starting the preview screen.
    new Handler().postDelayed(()->{finish();}, 100);
  }

  private void showSCAlert1() {
    try {
      showDialog(R.layout.sc_alert, getSCString(scMsg1), new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          onAccept();
        }
      }, new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          // A first refusal leads to a second, explanatory dialog instead of going straight to
          // limited mode.
          showSCAlert2();
        }
      });
    } catch(Exception e) {
      Log.e("LaunchActivity", e.getMessage());
    }
  }

  private void showSCAlert2() {
    try {
      showDialog(R.layout.sc_alert2, getSCString(scMsg2), new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          onAccept();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 不同意，进入体验模式
          goPreviewActivity();
        }
      });
    } catch (Exception e) {
      Log.e("LaunchActivity", e.getMessage());
    }
  }

  private void showDialog(int vid, SpannableString msg, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
    try {
      // Showing a dialog on a finishing activity would fail, so it is skipped.
      if (isFinishing()) return;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Back presses and outside taps cannot close the dialog, so the user must pick one of the
      // buttons.
      builder.setCancelable(false);
      View view = View.inflate(this, vid, null);
      builder.setView(view);
      AlertDialog dialog = builder.create();
      dialog.show();
      try {
        View decorView = findViewById(R.id.launch_window);
        if (decorView != null) {
          // The dialog takes 80% of the launch window's width, e.g. 1080 px gives 864; if the view
          // is not found, the dialog keeps its default width.
          int width = (int)(decorView.getWidth() * 0.8);
          Window window = dialog.getWindow();
          window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
      } catch (Exception e) {
        Log.e("LaunchActivity", "setDialog width error", e);
      }
      View btnCancel = view.findViewById(R.id.btn_cancel);
      View btnConfirm = view.findViewById(R.id.btn_confirm);
      TextView textView = (TextView)view.findViewById(R.id.message);
      if (textView != null) {
        textView.setText(msg);
        // Without a link movement method, the ClickableSpans set by getSCString would not react to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 允许点击
      }
      if (btnCancel != null) {
        btnCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is dismissed before the callback runs, so a callback that opens the next
            // dialog never stacks it on this one.
            dialog.dismiss();
            if (onCancel != null) {
              onCancel.onClick(btnCancel);
            }
          }
        });
      }
      if (btnConfirm != null) {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            if (onConfirm != null){ onConfirm.onClick(btnConfirm); }
          }
        });
      }
    } catch (Exception e) {
      Log.e("LaunchActivity", "showSCActivity error", e);
    }
  }

  private void onPrivacyLink() {
    // The "uri" and "title" extras are the keys that WebViewActivity reads.
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("uri", "file:///android_asset/privacy/privacy.html");
    intent.putExtra("title", "隐私政策");
    startActivity(intent);
  }

  private void onServiceLink() {
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("uri", "file:///android_asset/privacy/service_agreement.html");
    intent.putExtra("title", "服务协议");
    startActivity(intent);
  }

  private void onChildLink() {
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("uri", "file:///android_asset/privacy/children_info_protect.html");
    intent.putExtra("title", "儿童个人信息保护规则");
    startActivity(intent);
  }

  private SpannableString getSCString(String msg) {
    SpannableString ss = new SpannableString(msg);
    // indexOf finds only the first occurrence of each title, so a repeated title is linked once.
    int idx1 = msg.indexOf("《服务协议》");
    int idx2 = msg.indexOf("《隐私政策》");
    int idx3 = msg.indexOf("《儿童个人信息保护规则》");
    // If any of the three titles is missing, the text is returned without any links.
    if (idx1 >= 0 && idx2 >= 0 && idx3 >= 0) {
      ClickableSpan span1 = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          onPrivacyLink();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
          // An opaque ARGB colour marks the link text, and the underline is removed.
          ds.setColor(0xFFFF6A5C); // 字体颜色
          ds.setUnderlineText(false); // 下划线
        }
      };
      ClickableSpan span2 = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          onServiceLink();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
          ds.setColor(0xFFFF6A5C); // 字体颜色
          ds.setUnderlineText(false); // 下划线
        }
      };
      // The spans cover the bracketed titles including their brackets, which is 6 characters for
      // each of the first two; the service-agreement title gets span2 and the privacy title gets
      // span1.
      ss.setSpan(span2, idx1, idx1 + 6, ss.SPAN_INCLUSIVE_EXCLUSIVE);
      ss.setSpan(span1, idx2, idx2 + 6, ss.SPAN_INCLUSIVE_EXCLUSIVE);

      ClickableSpan span3 = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          onChildLink();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
          ds.setColor(0xFFFF6A5C); // 字体颜色
          ds.setUnderlineText(false); // 下划线
        }
      };
      // The children's rules title with its brackets is 12 characters long.
      ss.setSpan(span3, idx3, idx3 + 12, ss.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    return ss;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
