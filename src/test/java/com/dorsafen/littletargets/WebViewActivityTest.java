/*
 * Robolectric test for WebViewActivity. The title and URI extras must reach the title view and the
 * WebView, and both the back button and system back must step through WebView history while there
 * is any, finishing the activity only when there is none.
 */
package com.dorsafen.littletargets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The policy page screen, its title, page and back handling. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTitleLoadsPageAndBackWalksHistoryThenCloses() {
        String uri = "file:///android_asset/privacy/privacy.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("uri", uri).putExtra("title", "隐私政策");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(uri, web.getLastLoadedUrl());

        // With canGoBack true, the button and system back each go back once, which gives two
        // invocations and no finish.
        web.setCanGoBack(true);
        activity.findViewById(R.id.back_btn).performClick();
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity has no history, so system back finishes it at once.
        WebViewActivity fresh = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        fresh.onBackPressed();
        assertTrue(fresh.isFinishing());
    }
}
