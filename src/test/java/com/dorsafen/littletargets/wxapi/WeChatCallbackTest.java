/*
 * Checks with Robolectric that WXEntryActivity and WXPayEntryActivity, once created with an
 * intent, are already finishing and have handed that same intent object to WeChatModule.
 */
package com.dorsafen.littletargets.wxapi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.theweflex.react.WeChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both WeChat callback activities hand their intent over and finish at once. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void callbacksHandOverIntentAndFinish() {
        for (Class<? extends Activity> cls : java.util.List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("_wxapi_command_type", 1);
            Activity activity = Robolectric.buildActivity(cls, intent).create().get();
            assertTrue(activity.isFinishing());
            // assertSame checks identity, so the module must keep the exact intent. Because the
            // check runs inside the loop, the second activity's intent must become the handled
            // one.
            assertSame(intent, WeChatModule.getHandledIntent());
        }
    }
}
