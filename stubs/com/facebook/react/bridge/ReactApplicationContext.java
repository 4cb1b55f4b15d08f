// Stand-in for React Native (not its code): the React context over the application context.
package com.facebook.react.bridge;

import android.content.Context;

/** The ReactContext given to packages and modules; wraps the application context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
