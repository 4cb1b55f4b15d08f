/*
 * Robolectric tests for MainActivity's consent flow. start builds the activity and advances the
 * main looper so that the dialog shows; dialog and click act on the latest dialog, and accepted
 * reads the stored consent flag. The tests cover agreeing, declining twice into preview mode,
 * agreeing after one decline, and the three policy links in the message.
 */
package com.dorsafen.littletargets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dorsafen.littletargets.preview.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The consent and decline dialogs, their policy links and the status bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advancing 100 ms lets posted work, such as showing the dialog, run before the test
        // inspects anything.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so after one decline it returns the second
        // dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    private boolean accepted() {
        // Consent is the "accepted" flag in the "scAcceptState" preferences, and it reads false
        // when nothing was ever stored.
        return app.getSharedPreferences("scAcceptState", 0).getBoolean("accepted", false);
    }

    private static void assertStarted(Class<?> cls, MainActivity activity) {
        // getNextStartedActivity also takes the intent off the queue, so each call checks the next
        // start in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
    }

    @Test
    public void agreeStoresConsentAndOpensHomeWithIncomingData() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("widget://habit?key=k1"), app, MainActivity.class);
        MainActivity first = start(link);
        // A transparent status bar with dark icons, signalled by the light-status-bar flag.
        assertEquals(Color.TRANSPARENT, first.getWindow().getStatusBarColor());
        int ui = first.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        AlertDialog consent = dialog();
        assertTrue(consent.isShowing());
        // The dialog is not cancelable, so back or a tap outside cannot dismiss it without a
        // choice.
        assertFalse(shadowOf(consent).isCancelable());
        assertEquals("不同意", ((TextView) consent.findViewById(R.id.btn_cancel)).getText().toString());
        click(R.id.btn_confirm);
        assertFalse(consent.isShowing());
        assertTrue(accepted());
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The link's data and action are passed on to HomeActivity unchanged.
        assertEquals(Uri.parse("widget://habit?key=k1"), home.getData());
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertTrue(first.isFinishing());

        // A second launch after consent shows no new dialog, since the latest is still the first
        // one, and goes straight home.
        MainActivity later = start();
        assertSame(consent, dialog());
        assertStarted(HomeActivity.class, later);
        assertTrue(later.isFinishing());
    }

    @Test
    public void declineShowsSecondDialogWhoseButtonsOpenPreviewOrHome() {
        MainActivity first = start();
        click(R.id.btn_cancel);
        // The first decline replaces the dialog with a second one that has a different cancel
        // label.
        assertEquals("不同意并进入体验模式", ((TextView) dialog().findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(dialog().isShowing());
        click(R.id.btn_cancel);
        // Declining twice opens PreviewActivity and stores no consent.
        assertStarted(PreviewActivity.class, first);
        // The looper is advanced again so that a posted finish can run before the check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(first.isFinishing());
        assertFalse(accepted());

        MainActivity second = start();
        click(R.id.btn_cancel);
        // Agreeing in the second dialog still stores consent and opens home.
        click(R.id.btn_confirm);
        assertStarted(HomeActivity.class, second);
        assertTrue(accepted());
    }

    @Test
    public void eachLinkOpensItsBundledDocument() throws Exception {
        MainActivity activity = start();
        // Maps each link title to its bundled file under assets/privacy.
        Map<String, String> pages = Map.of("服务协议", "service_agreement.html", "隐私政策", "privacy.html",
                "儿童个人信息保护规则", "children_info_protect.html");
        TextView message = dialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        for (ClickableSpan span : spans) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // Drops the first and last characters, the book-title marks around the link; for
            // example, "《隐私政策》" gives "隐私政策".
            String title = linked.substring(1, linked.length() - 1);
            assertEquals("《" + title + "》", linked);
            span.onClick(message);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(title, web.getStringExtra("title"));
            assertEquals("file:///android_asset/privacy/" + pages.get(title), web.getStringExtra("uri"));
            // Opening the asset proves that the file is packaged; a missing file throws an
            // IOException and fails the test.
            app.getAssets().open("privacy/" + pages.get(title)).close();
        }
    }
}
