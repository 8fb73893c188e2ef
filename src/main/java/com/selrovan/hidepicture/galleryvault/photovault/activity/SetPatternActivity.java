/*
 * Runs a screen for drawing and setting an unlock pattern. PatternLockerView reports each gesture
 * through the listener registered in onCreate. On completion the drawn cell indexes go to
 * PatternHelper for validation, the view's status is updated and the helper's message is shown as
 * the title. When the view clears, finishIfNeeded asks the helper whether setup is done and, if
 * so, leaves shortly after, opening HomeActivity first when forgotPass is set.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class SetPatternActivity extends AppCompatActivity {
    PatternLockerView patternLockerView;
    private PatternHelper patternHelper;
    boolean forgotPass;
    TextView patternTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_set);

        Constant.addActivities("SetPatternActivity", this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);

        forgotPass = getIntent().getBooleanExtra("forgotPass", false);
        patternLockerView = findViewById(R.id.pattern_lock_view);
        patternTitleText = findViewById(R.id.patternTitleText);

        // One PatternHelper lives for the whole activity, so state from earlier attempts carries
        // into the validation of later ones.
        patternHelper = new PatternHelper();
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // The check result is negated before it reaches updateStatus. updateMsg runs after
                // validation, so the title shows the helper's message for this attempt.
                view.updateStatus(!isPatternOk(hitIndexList));
                updateMsg();
            }

            @Override
            public void onClear(PatternLockerView view) {
                // Completion is acted on only when the view clears, not in onComplete.
                finishIfNeeded();
            }
        });

        ShakeClose.sensorCreate(this);
    }

    private void updateMsg() {
        patternTitleText.setText(patternHelper.getMessage());
    }

    private void finishIfNeeded() {
        if (patternHelper.isFinish()) {
            // The Handler is created on the UI thread inside the listener, so the delayed run
            // happens there about 100 ms later. It starts HomeActivity only when forgotPass is
            // set, and it always calls finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (forgotPass) {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    }
                    finish();
                }
            }, 100);
        }
    }

    private boolean isPatternOk(List<Integer> hitIndexList) {
        // validateForSetting must run before isOk, because isOk reports on what that validation
        // left in the helper.
        patternHelper.validateForSetting(hitIndexList);
        return patternHelper.isOk();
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
