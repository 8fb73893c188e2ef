/*
 * Watches the accelerometer for a shake. When one is detected and the shake-close preference is
 * on, it shows the home screen, finishes the registered app screens and ends the process. All
 * state is static and shared. sensorCreate must run first: it stores the activity, gets the
 * SensorManager, registers the listener and seeds the filter values. resume and Pause then
 * register and unregister that same listener, and both depend on the manager set by sensorCreate.
 * The most recent sensorCreate call decides which activity reads the preference and starts the
 * home intent.
 */
package com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.Objects;

public class ShakeClose {
    /**
     * Activity from the latest sensorCreate call, used both for the preference read and to start
     * the home intent.
     */
    private static Activity context;

    private static SensorManager mSensorManager;
    /**
     * Smoothed shake measure; it triggers closing once it rises above 12.
     */
    private static float mAccel;
    private static float mAccelCurrent;
    private static float mAccelLast;
    /**
     * A single listener instance is shared, so resume and Pause register and unregister the exact
     * object added in sensorCreate.
     */
    private static final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector in m/s²; a device lying still reads close to
            // gravity, about 9.81.
            mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
            float delta = mAccelCurrent - mAccelLast;
            // Decaying sum: each reading keeps 90% of the previous value and adds the change in
            // magnitude. Starting from 10 with no movement, it goes 9, 8.1 and so on. A jump from
            // 9.8 to 14 then adds 4.2, giving 8.1*0.9+4.2 = 11.49, still below 12, so one modest
            // jolt does not trigger it.
            mAccel = mAccel * 0.9f + delta;
            // The threshold test comes first, so the preference is only read on strong shakes.
            if (mAccel > 12 && Pref.getBooleanValue(context, "shakeClose_flag", false)) {
                // Starting the launcher first brings the home screen to the front before the app's
                // screens are finished.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // without it flags not work
                startMain.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(startMain);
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
                // Ends the process once the screens are finished, which also discards all static
                // state, including this class's fields and the screen registry.
                System.exit(1);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d("ContentValues", "onAccuracyChanged:");
        }
    };

    public static void sensorCreate(Activity context) {
        ShakeClose.context = context;
        mSensorManager = (SensorManager) ShakeClose.context.getSystemService(Context.SENSOR_SERVICE);
        // Below KitKat no listener is registered here, though resume still registers one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(mSensorManager).registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Seeds the filter: mAccel starts at 10, below the threshold. Both magnitudes start at
        // gravity, so for a device at rest the first reading's delta is near zero.
        mAccel = 10.0f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }

    /**
     * Needs sensorCreate to have run first, because mSensorManager is only set there.
     */
    public static void resume() {
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops shake detection until resume or sensorCreate registers the listener again.
     */
    public static void Pause() {
        mSensorManager.unregisterListener(mSensorListener);
    }

}
