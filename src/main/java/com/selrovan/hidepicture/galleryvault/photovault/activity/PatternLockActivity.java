/*
 * The pattern lock screen. When a pattern is finished, PatternLockerView passes the indices of the
 * hit dots to PatternHelper, and the helper's result sets the view's error state and the title
 * text. A pattern that passes forwards to HomeActivity through LockHelper, while one that fails
 * goes to wrongTry with the pattern vibrate key. Unlike the PIN screen, this one has no
 * fingerprint unlock.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.OnPatternChangeListener;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.PatternHelper;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.PatternLockerView;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.List;

/**
 * The pattern lock screen: the drawn pattern is checked against "gesture_pwd_key"; a right one
 * goes to HomeActivity with the extras this screen was started with.
 */
public class PatternLockActivity extends AppCompatActivity {
    /**
     * Raised by UnlockSettingActivity when it opens SetPatternActivity to set a new pattern.
     */
    public static boolean patternInvisible;

    PatternLockerView patternLockerView;
    TextView patternTitleText;
    PatternHelper patternHelper;
    /**
     * Shared with the PIN screen's logic for forwarding and for wrong tries.
     */
    LockHelper lockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);

        Constant.addActivities("PatternLockActivity", this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);

        lockHelper = new LockHelper(this);
        patternHelper = new PatternHelper();
        patternTitleText = findViewById(R.id.patternTitleText);
        patternLockerView = findViewById(R.id.pattern_lock_view);
        // "patternVisible_flag" defaults to true, so the drawn path shows unless the user turns it
        // off.
        patternLockerView.setPathVisible(Pref.getBooleanValue(getApplicationContext(), "patternVisible_flag", true));
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {
                // Starting a new pattern replaces the last result message with the draw prompt.
                patternTitleText.setText(getResources().getString(R.string.lock_draw_pattern));
            }

            // Nothing happens while drawing or clearing. Only a finished pattern is judged.
            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // Must run first, because isOk and getMessage read the result of this check.
                patternHelper.validateForChecking(hitIndexList);
                // The argument is an error flag, so it is true when the pattern fails.
                view.updateStatus(!patternHelper.isOk());
                patternTitleText.setText(patternHelper.getMessage());
                if (patternHelper.isOk()) {
                    lockHelper.forward(HomeActivity.class);
                } else {
                    lockHelper.wrongTry("pattern_vibrate_flag");
                }
            }

            @Override
            public void onClear(PatternLockerView view) {
            }
        });

        findViewById(R.id.forgot_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes "setPass" false, the counterpart of the PIN screen's true.
                startActivity(new Intent(getApplicationContext(), ForgotActivity.class).putExtra("setPass", false));
            }
        });

        ShakeClose.sensorCreate(this);
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
}
