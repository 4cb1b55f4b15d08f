// Stand-in for React Native (not its code): finds drawables by resource name.
package com.facebook.react.views.imagehelper;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Locale;

/** Maps an image name such as "Icon-Done" to the app's drawable id (R.drawable.icon_done). */
public class ResourceDrawableIdHelper {

    private static ResourceDrawableIdHelper sInstance;

    public static synchronized ResourceDrawableIdHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceDrawableIdHelper();
        }
        return sInstance;
    }

    /** The drawable id, or 0 for a null or empty name or when there is no such drawable. */
    public int getResourceDrawableId(Context context, @Nullable String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        String resourceName = name.toLowerCase(Locale.ROOT).replace("-", "_");
        // Looked up on every call; React Native caches the ids.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }
}
