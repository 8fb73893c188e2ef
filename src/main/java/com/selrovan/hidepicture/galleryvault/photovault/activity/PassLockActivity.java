/*
 * The four-digit PIN lock screen. Ten digit buttons build the entry and four toggles show how many
 * digits are typed. Done compares the entry with "vaultPassword" and forwards to HomeActivity
 * through LockHelper. A wrong PIN clears the entry and goes to LockHelper.wrongTry. onCreate may
 * forward before any layout is set, and when the screen stays, onResume starts fingerprint
 * listening, which onPause cancels through the shared cancellationSignal.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.fingerPrintUtils.FingerprintHandler;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

/**
 * The PIN lock screen. With nothing stored it starts the first-run setup, with a stored pattern
 * it hands over to PatternLockActivity; the extras it was started with go along.
 */
public class PassLockActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The index of each id is the digit it types, so onClick can append the loop index. Example: a
     * tap on button7 matches index 7 and appends "7".
     */
    static final int[] DIGIT_IDS = {R.id.buttonZero, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    /**
     * One dot per PIN digit, in typing order.
     */
    ToggleButton[] toggles;
    /**
     * The digits typed so far, from zero to four characters long.
     */
    String password = "";
    LockHelper lockHelper;
    /**
     * Set only while fingerprint listening runs. onPause cancels it and sets it back to null.
     */
    CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        Constant.addActivities("PassLockActivity", this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);
        ShakeClose.sensorCreate(this);
        lockHelper = new LockHelper(this);

        // A stored pattern takes priority: the screen forwards to the pattern lock even when a PIN
        // is also stored. The early return stops the layout from being set up.
        String pattern = Pref.getStringValue(getApplicationContext(), "gesture_pwd_key", "");
        if (!pattern.equals("")) {
            lockHelper.forward(PatternLockActivity.class);
            return;
        }
        // Neither a pattern nor a PIN is stored, so first-run setup opens instead. The extras go
        // along as well.
        if (Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equals("")) {
            lockHelper.forward(SetPassActivity.class);
            return;
        }

        setContentView(R.layout.activity_pass_lock);
        toggles = new ToggleButton[]{findViewById(R.id.toggle1), findViewById(R.id.toggle2),
                findViewById(R.id.toggle3), findViewById(R.id.toggle4)};
        for (int id : DIGIT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.remove_point).setOnClickListener(this);
        findViewById(R.id.done_point).setOnClickListener(this);
        findViewById(R.id.forgot_pass).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Once four digits are typed, more digit taps do nothing. Digit buttons match no case in
        // the switch below.
        for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
            if (view.getId() == DIGIT_IDS[digit] && password.length() < 4) {
                password += digit;
                updateDots();
            }
        }
        switch (view.getId()) {
            case R.id.remove_point:
                // Backspace on an empty entry does nothing.
                if (!password.isEmpty()) {
                    password = password.substring(0, password.length() - 1);
                    updateDots();
                }
                break;
            case R.id.done_point:
                checkPassword();
                break;
            case R.id.forgot_pass:
                // Passes "setPass" true. The pattern screen opens the same activity with false.
                startActivity(new Intent(getApplicationContext(), ForgotActivity.class).putExtra("setPass", true));
                break;
        }
    }

    /**
     * Dot i is lit while i is below the entry length. Example: entry "58" lights dots 0 and 1 and
     * clears dots 2 and 3.
     */
    void updateDots() {
        for (int i = 0; i < toggles.length; i++) {
            toggles[i].setChecked(i < password.length());
        }
    }

    void checkPassword() {
        // Done with fewer than four digits does nothing and keeps what was typed.
        if (password.length() != 4) {
            return;
        }
        if (password.equals(Pref.getStringValue(getApplicationContext(), "vaultPassword", ""))) {
            lockHelper.forward(HomeActivity.class);
        } else {
            Toast.makeText(this, getResources().getString(R.string.lock_wrong_pin), Toast.LENGTH_SHORT).show();
            // The entry and the dots are reset before wrongTry runs, which may vibrate and may
            // take an intruder photo.
            password = "";
            updateDots();
            lockHelper.wrongTry("pass_vibrate_flag");
        }
    }

    /**
     * Listens for a finger while the screen is in front, when the device has enrolled
     * fingerprints and USE_FINGERPRINT is granted; a match unlocks like the right PIN.
     */
    void startFingerprint() {
        // FingerprintManager exists only from API 23. Older devices stay PIN-only, with no
        // message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        FingerprintManager fm = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // The null check comes first, so the hardware and enrolment queries are never called on a
        // missing manager.
        if (fm == null || ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
                || !fm.isHardwareDetected() || !fm.hasEnrolledFingerprints()) {
            return;
        }
        // A new signal for each start, because a cancelled CancellationSignal cannot be reused.
        cancellationSignal = new CancellationSignal();
        new FingerprintHandler(this).startAuth(fm, null, new FingerprintHandler.OnAuthenticatedListener() {
            @Override
            public void onAuthenticated(FingerprintManager.AuthenticationResult result) {
                // A fingerprint match takes the same route as a right PIN, with the same extras.
                lockHelper.forward(HomeActivity.class);
            }
        }, cancellationSignal);
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);
        // After a forward in onCreate the activity is finishing, so no fingerprint listening
        // starts on a screen that is closing.
        if (!isFinishing()) {
            startFingerprint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
        // Listening stops whenever the screen leaves the front. Clearing the field lets the next
        // onResume start again.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
