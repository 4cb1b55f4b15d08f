// Stand-in for the WeChat sign-in/payment bridge (react-native-wechat), not its code: WeChat can't
// run here, so nothing is ever reported as signed in or paid.
package com.theweflex.react;

import android.content.Intent;

import androidx.annotation.Nullable;

/** Receives the intents of the WeChat callback activities and keeps the latest one. */
public class WeChatModule {

    @Nullable
    private static volatile Intent sHandledIntent;

    /** WeChat would parse the sign-in or payment response from this intent; here it is kept. */
    public static void handleIntent(Intent intent) {
        sHandledIntent = intent;
    }

    /** The last intent handed over, or null. */
    @Nullable
    public static Intent getHandledIntent() {
        return sHandledIntent;
    }
}
