/*
 * Holds the process-wide dark-mode flag. onCreate loads it from preferences once at startup, and
 * activities read it through the static getter before they inflate. The setter writes both the
 * static copy and the stored preference, so the two stay in step.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import android.app.Application;
import android.content.Context;

import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.ContextUtils;

public class InitApplication extends Application {

    private static InitApplication singleton;
    private static boolean isDarkModeEnabled;
    public static final String DARK_MODE = "DARK_MODE";

    public static InitApplication getInstance() {
        if (singleton == null) {
            singleton = new InitApplication();
        }
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.init(this);
        singleton = this;
        // Defaults to off when the DARK_MODE key has never been written.
        isDarkModeEnabled = Pref.getBooleanValue(getApplicationContext(), DARK_MODE, false);
    }

    public static boolean isDarkModeEnabled() {
        return isDarkModeEnabled;
    }

    public void setIsDarkModeEnabled(Context context, boolean isDarkModeEnabled) {
        InitApplication.isDarkModeEnabled = isDarkModeEnabled;
        Pref.setBooleanValue(context, InitApplication.DARK_MODE, isDarkModeEnabled);
    }
}
