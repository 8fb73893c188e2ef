package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What PassLockActivity and PatternLockActivity share: leaving with the extras they were started
 * with, and a wrong try (vibration, counting, the intruder photo).
 */
public class LockHelper {
    private final Activity activity;
    private int wrongTries;

    public LockHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts target with this screen's extras (getMedia, selectedMedia, docList) and closes the
     * lock screen.
     */
    public void forward(Class<?> target) {
        activity.startActivity(new Intent(activity, target).putExtras(activity.getIntent()));
        activity.finish();
    }

    /**
     * Vibrates when vibrateKey is on; every "incorrectCodeEnteredTime"-th wrong try takes an
     * intruder photo when "intruderSelfie_flag" is on and the camera is granted.
     */
    public void wrongTry(String vibrateKey) {
        if (Pref.getBooleanValue(activity, vibrateKey, true)) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
        }
        if (++wrongTries < Integer.parseInt(Pref.getStringValue(activity, "incorrectCodeEnteredTime", "1"))) {
            return;
        }
        wrongTries = 0;
        if (Pref.getBooleanValue(activity, "intruderSelfie_flag", false)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takeIntruderPhoto();
        }
    }

    /**
     * Takes a front-camera picture without a preview on screen and writes the JPEG into
     * files/IncorrectPassGallery, which IntruderSelfieActivity lists.
     */
    private void takeIntruderPhoto() {
        final File folder = new File(activity.getFilesDir(), "IncorrectPassGallery");
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            Camera camera = null;
            try {
                camera = Camera.open(i);
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera takenBy) {
                        folder.mkdirs();
                        try (FileOutputStream out = new FileOutputStream(new File(folder, "Intruder_" + System.currentTimeMillis() + ".jpg"))) {
                            out.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        takenBy.release();
                    }
                });
            } catch (IOException | RuntimeException e) {
                // The camera may be busy or missing; the lock screen goes on without a photo.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                }
            }
            return;
        }
    }
}
