/*
 * Finishes the app's registered screens whenever the system reports that the display has turned
 * off. The receiver only checks the intent action. The activities it closes come from the shared
 * registry in Constant, so only screens already stored there through Constant.addActivities can be
 * finished.
 */
package com.selrovan.hidepicture.galleryvault.photovault.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Activity handed in by whoever creates the receiver; neither onReceive nor closeApp reads it.
     */
    Activity activity;

    public ScreenReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Entered Broadcaste Reciever");
        // Screen-on is matched but does nothing, so only screen-off leads to closing screens.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            closeApp();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

        }
    }

    /**
     * Static so code without a receiver instance can call it. Each call looks up one key in
     * Constant.openScreens and finishes that activity if one is stored. A key with no registered
     * activity is skipped silently, so the order of the list does not change which screens end up
     * finished.
     */
    static public void closeApp() {

        Constant.closeAllScreens("AlbumActivity");
        Constant.closeAllScreens("AppDisguiseActivity");
        Constant.closeAllScreens("AudioActivity");
        Constant.closeAllScreens("CalculatorActivity");
        Constant.closeAllScreens("FilesActivity");
        Constant.closeAllScreens("ForgotActivity");
        Constant.closeAllScreens("GalleryActivity");
        Constant.closeAllScreens("HideItemActivity");
        Constant.closeAllScreens("HomeActivity");
        Constant.closeAllScreens("IntruderSelfieActivity");
        Constant.closeAllScreens("IntruderSettingActivity");
        Constant.closeAllScreens("MainQuesActivity");
        Constant.closeAllScreens("NoteActivity");
        Constant.closeAllScreens("PassLockActivity");
        Constant.closeAllScreens("PatternLockActivity");
        Constant.closeAllScreens("PrivacyActivity");
        Constant.closeAllScreens("RecoveryQuesActivity");
        Constant.closeAllScreens("SetPassActivity");
        Constant.closeAllScreens("SetPatternActivity");
        Constant.closeAllScreens("SettingActivity");
        Constant.closeAllScreens("UnlockSettingActivity");
        Constant.closeAllScreens("ViewImageActivity");
        Constant.closeAllScreens("MoreAppActivity");
        Constant.closeAllScreens("CloudSettingActivity");
        Constant.closeAllScreens("UninstallProtectionActivity");
    }
}
