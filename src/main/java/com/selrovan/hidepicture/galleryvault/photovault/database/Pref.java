/*
 * Stores app settings in one private SharedPreferences file named "MY_PREFS", through static
 * methods only. The generic getters and setters take any key with a caller's default and share a
 * static field that is filled by openPref and cleared after each call. The named helpers cover
 * fixed keys with their own defaults: true for Wi-Fi sync, backup and first launch, and "N/A" for
 * the last update time. Both kinds read and write the same file, so a named key can also be
 * reached through the generic methods.
 */
package com.selrovan.hidepicture.galleryvault.photovault.database;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    /**
     * This field holds a value only during one generic call. Each such method must call openPref
     * before using it and sets it back to null afterwards.
     */
    private static SharedPreferences sharedPreferences;

    private static void openPref(Context context) {
        sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        openPref(context);
        String mValue = sharedPreferences.getString(key, defaultValue);
        sharedPreferences = null;
        return mValue;
    }

    public static void setStringValue(Context context, String key, String value) {
        openPref(context);
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a get right after a set sees the new value.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        sharedPreferences = null;
    }

    public static void setLongValue(Context context, String key, long value) {
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
        sharedPreferences = null;
    }

    /**
     * The Long default is unboxed when passed to getLong, so a null defaultValue throws
     * NullPointerException even when the key exists.
     */
    public static Long getLongValue(Context context, String key, Long defaultValue) {
        openPref(context);
        Long mValue = sharedPreferences.getLong(key, defaultValue);
        sharedPreferences = null;
        return mValue;
    }

    public static void setIntValue(Context context, String key, int value) {
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        sharedPreferences = null;
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        openPref(context);
        int mValue = sharedPreferences.getInt(key, defaultValue);
        sharedPreferences = null;
        return mValue;
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        openPref(context);
        boolean mBoolean = sharedPreferences.getBoolean(key, defaultValue);
        sharedPreferences = null;
        return mBoolean;
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        sharedPreferences = null;
    }

    /**
     * The named helpers use a local SharedPreferences instance and never touch the shared static
     * field. Sync counts as enabled until it is set to false.
     */
    public static boolean getWiFiSync(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("enableWiFiSync", true);
    }

    /**
     * Backup counts as enabled until setBackupEnabled(false) is stored.
     */
    public static boolean getBackupEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isBackupEnable", true);
    }

    public static void setBackupEnabled(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isBackupEnable", value);
        editor.apply();
    }

    public static void setWiFiSync(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("enableWiFiSync", value);
        editor.apply();
    }

    /**
     * The time is kept as whatever string the caller passes, with no parsing or checking.
     */
    public static void setLastUpdateTime(Context context, String lastUpdateTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUpdateTime", lastUpdateTime);
        editor.apply();
    }

    /**
     * Returns true until setIsFirstLaunch(context, false) has been stored, so first-run logic
     * keeps running until then.
     */
    public static boolean getIsFirstLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isFirstLaunch", true);
    }

    /**
     * "N/A" is returned when no update time has ever been saved.
     */
    public static String getLastUpdateTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getString("lastUpdateTime", "N/A");
    }

    public static void setIsFirstLaunch(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstLaunch", value);
        editor.apply();
    }
}
