/*
 * The settings hub. Six rows open their sub-screens or the language dialog, and two switches write
 * their setting as soon as they are flipped. Dark mode goes through InitApplication and switches
 * the night mode at once. The language choice is stored in Pref and applied by recreating this
 * screen, which reads it again in onCreate. Shake-close only stores its flag here.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.LanguageAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    /**
     * The six clickable rows. onClick tells them apart by view id.
     */
    RelativeLayout unlockSetting, intruderSetting, appDisguise, uninstallProtection, securityQuestion, language;
    Switch darkModeSwitch, shakeCloseSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        // Applied before inflating, so the rows come up in the chosen language after recreate().
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        setContentView(R.layout.activity_setting);

        Constant.addActivities("SettingActivity", this);

        toolbar = findViewById(R.id.toolbar);
        unlockSetting = findViewById(R.id.setting_unlock);
        intruderSetting = findViewById(R.id.setting_intruder);
        appDisguise = findViewById(R.id.setting_disguise);
        uninstallProtection = findViewById(R.id.setting_uninstall);
        securityQuestion = findViewById(R.id.setting_question);
        language = findViewById(R.id.setting_language);
        darkModeSwitch = findViewById(R.id.switch_dark_mode);
        shakeCloseSwitch = findViewById(R.id.switch_shake_close);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getResources().getString(R.string.setting));

        unlockSetting.setOnClickListener(this);
        intruderSetting.setOnClickListener(this);
        appDisguise.setOnClickListener(this);
        uninstallProtection.setOnClickListener(this);
        securityQuestion.setOnClickListener(this);
        language.setOnClickListener(this);

        // The switch is set before its listener is attached, so this setChecked does not fire the
        // listener.
        darkModeSwitch.setChecked(InitApplication.isDarkModeEnabled());
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved through InitApplication first, so any activity recreated by the mode
                // change reads the new value in its onCreate.
                InitApplication.getInstance().setIsDarkModeEnabled(SettingActivity.this, isChecked);
                // HomeActivity is recreated by the mode change; the flag keeps it from handling its
                // launch extras again.
                HomeActivity.modeChange = true;
                // Recreates every running AppCompat screen, this one included.
                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

        // "shakeClose_flag" defaults to false. As with dark mode, it is set before the listener is
        // attached.
        shakeCloseSwitch.setChecked(Pref.getBooleanValue(this, "shakeClose_flag", false));
        shakeCloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the flag is stored. No sensor is started or stopped here.
                Pref.setBooleanValue(SettingActivity.this, "shakeClose_flag", isChecked);
            }
        });

        ShakeClose.sensorCreate(this);
    }

    @Override
    public void onClick(View view) {
        // Only these six ids start anything. Taps from any other view fall through.
        switch (view.getId()) {
            case R.id.setting_unlock:
                startActivity(new Intent(getApplicationContext(), UnlockSettingActivity.class));
                break;
            case R.id.setting_intruder:
                startActivity(new Intent(getApplicationContext(), IntruderSettingActivity.class));
                break;
            case R.id.setting_disguise:
                startActivity(new Intent(getApplicationContext(), AppDisguiseActivity.class));
                break;
            case R.id.setting_uninstall:
                startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                break;
            case R.id.setting_question:
                startActivity(new Intent(getApplicationContext(), MainQuesActivity.class));
                break;
            case R.id.setting_language:
                showLanguageDialog();
                break;
        }
    }

    /**
     * Builds a new dialog and adapter on each call, so the dialog always starts from the current
     * code and name arrays.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(this);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_language, null);
        RecyclerView recycler = dialogLayout.findViewById(R.id.recycler);
        TextView ok = dialogLayout.findViewById(R.id.btn_ok);
        TextView cancel = dialogLayout.findViewById(R.id.btn_cancel);

        final LanguageAdapter adapter = new LanguageAdapter(this,
                getResources().getStringArray(R.array.language_codes),
                getResources().getStringArray(R.array.language_names));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, whatever was picked.
                dialog.dismiss();
                String lang = adapter.getSelectLang();
                // No choice, or the language already stored, changes nothing and avoids a needless
                // recreate. Example: with "en" stored, picking "en" returns without saving.
                if (!lang.equals("") && !lang.equals(Pref.getStringValue(getApplicationContext(), "language", "en"))) {
                    // Stored before recreate(), so the new instance's onCreate reads the new
                    // language.
                    Pref.setStringValue(getApplicationContext(), "language", lang);
                    Constant.applyLanguage(SettingActivity.this, lang);
                    recreate();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Shown with the inflated layout as its content. The OK and Cancel buttons both close it.
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();
        // Applied again on each resume, so a language saved while the screen was away is used for
        // strings loaded after this point.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and every item counts as handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
