/*
 * Keeps the application context in a static field; getContext() returns null until init() has been
 * called.
 */
package com.selrovan.hidepicture.galleryvault.photovault.pattern;

import android.content.Context;

public class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
