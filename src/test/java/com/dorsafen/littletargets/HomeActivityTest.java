/*
 * Robolectric tests for HomeActivity started with a widget deep link. The first checks the splash
 * dialog, the mounted React root and that the link is handed to React Native. The second checks
 * that a launch from recents passes no link on. Both read the handed-over links back through the
 * instance manager's getReceivedLinks.
 */
package com.dorsafen.littletargets;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The home screen's splash, its React component and the launch link. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The sample widget link; the tests compare against exactly this Uri.
     */
    private static final Uri LINK = Uri.parse("widget://habit?key=k1");

    private static List<Uri> receivedLinks() {
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getReceivedLinks();
    }

    private static Intent link() {
        return new Intent(Intent.ACTION_VIEW, LINK, RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    @Test
    public void showsSplashMountsComponentAndRoutesLaunchLink() {
        // setup runs create, start, postCreate, resume and visible, so the splash and the React
        // root view exist before the assertions.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, link()).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(R.id.launch_window));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("LemonDianDian", ((ReactRootView) content.getChildAt(0)).getJSModuleName());
        assertEquals(List.of(LINK), receivedLinks());
    }

    @Test
    public void startFromRecentsRoutesNoLink() {
        // The same link intent with only the history flag added, since recents replays the
        // original intent; that flag alone must stop the link from being routed.
        Intent fromRecents = link().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        Robolectric.buildActivity(HomeActivity.class, fromRecents).setup();
        // Robolectric gives each test a new application, so no link from the other test carries
        // over.
        assertEquals(List.of(), receivedLinks());
    }
}
