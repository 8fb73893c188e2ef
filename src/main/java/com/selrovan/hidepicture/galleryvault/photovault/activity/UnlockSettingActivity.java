/*
 * Shows unlock settings: a choice between a numeric password and a pattern, rows that reopen
 * either setup screen, and three switches kept in preferences. The radios and their panels are
 * synced in every onResume from whether "gesture_pwd_key" is empty. The radio listeners are
 * attached only after that sync, and they open SetPassActivity or SetPatternActivity when a radio
 * becomes checked. After returning from a setup screen, the next onResume shows whichever mode the
 * stored gesture key now implies.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class UnlockSettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    RadioButton passwordCheck, patternCheck;
    LinearLayout vaultPassContainer, vaultPatternContainer;
    Switch switchPatternVisible, switchPassVibrate, switchPatternVibrate;
    /**
     * These rows open the setup screens directly without touching the radios. onResume brings the
     * radios back in line when the user returns.
     */
    RelativeLayout changeVaultPass, changeVaultPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_setting);

        Constant.addActivities("UnlockSettingActivity", this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);

        toolbar = findViewById(R.id.toolbar);
        patternCheck = findViewById(R.id.pattern_check);
        passwordCheck = findViewById(R.id.password_check);
        vaultPassContainer = findViewById(R.id.vault_pass_container);
        vaultPatternContainer = findViewById(R.id.vault_pattern_container);
        changeVaultPass = findViewById(R.id.change_vault_pass);
        changeVaultPattern = findViewById(R.id.change_vault_pattern);

        switchPatternVisible = findViewById(R.id.switch_pattern_visible);
        switchPassVibrate = findViewById(R.id.switch_pass_vibrate);
        switchPatternVibrate = findViewById(R.id.switch_pattern_vibrate);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getResources().getString(R.string.unlock_setting));

        // This row opens SetPassActivity without extras, so forgotPass is false there and a
        // successful save simply finishes back here.
        changeVaultPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SetPassActivity.class));
            }
        });

        changeVaultPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static PatternLockActivity.patternInvisible flag is set before
                // SetPatternActivity starts, the same as in the pattern radio listener.
                PatternLockActivity.patternInvisible = true;
                startActivity(new Intent(getApplicationContext(), SetPatternActivity.class));
            }
        });

        // Each switch is restored before its listener is attached and defaults to true when never
        // stored. Each listener writes the new value immediately under the same key.
        switchPatternVisible.setChecked(Pref.getBooleanValue(this, "patternVisible_flag", true));
        switchPatternVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Pref.setBooleanValue(UnlockSettingActivity.this, "patternVisible_flag", isChecked);
            }
        });

        switchPassVibrate.setChecked(Pref.getBooleanValue(this, "pass_vibrate_flag", true));
        switchPassVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Pref.setBooleanValue(UnlockSettingActivity.this, "pass_vibrate_flag", isChecked);
            }
        });

        switchPatternVibrate.setChecked(Pref.getBooleanValue(this, "pattern_vibrate_flag", true));
        switchPatternVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Pref.setBooleanValue(UnlockSettingActivity.this, "pattern_vibrate_flag", isChecked);
            }
        });

        ShakeClose.sensorCreate(this);
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();

        // The listeners of an earlier resume are dropped, so setting the radios below starts no
        // setup screen.
        patternCheck.setOnCheckedChangeListener(null);
        passwordCheck.setOnCheckedChangeListener(null);
        // A stored gesture means the vault is locked by pattern
        if (!Pref.getStringValue(getApplicationContext(), "gesture_pwd_key", "").equals("")) {
            passwordCheck.setChecked(false);
            patternCheck.setChecked(true);
            vaultPassContainer.setVisibility(View.GONE);
            vaultPatternContainer.setVisibility(View.VISIBLE);
        } else {
            passwordCheck.setChecked(true);
            patternCheck.setChecked(false);
            vaultPassContainer.setVisibility(View.VISIBLE);
            vaultPatternContainer.setVisibility(View.GONE);
        }

        // This listener acts only when the radio becomes checked. On return from
        // SetPatternActivity, onResume picks the radio again from the gesture key. If that key is
        // still empty, the password radio is shown checked.
        patternCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    vaultPassContainer.setVisibility(View.GONE);
                    vaultPatternContainer.setVisibility(View.VISIBLE);
                    PatternLockActivity.patternInvisible = true;
                    startActivity(new Intent(getApplicationContext(), SetPatternActivity.class));
                }
            }
        });

        // After a successful save, SetPassActivity empties "gesture_pwd_key", so the following
        // onResume keeps the password radio checked.
        passwordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    vaultPassContainer.setVisibility(View.VISIBLE);
                    vaultPatternContainer.setVisibility(View.GONE);
                    startActivity(new Intent(getApplicationContext(), SetPassActivity.class));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is routed to onBackPressed. The method returns true for every item id.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }
}
