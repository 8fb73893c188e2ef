/*
 * Lets the user choose which launcher entry the app shows: the gallery one or the calculator one.
 * The choice is stored in the appVault_flag preference (true means gallery, which is also the
 * default) and decides which check mark is visible. Each tap also flips two launcher components
 * through setAppIcon, disabling one and enabling the other.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class AppDisguiseActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView gallery, calc;
    ImageView gallerySelect, calcSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_disguise);

        Constant.addActivities("AppDisguiseActivity",this);
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        toolbar = findViewById(R.id.toolbar);
        gallery = findViewById(R.id.gallery);
        calc = findViewById(R.id.calc);
        gallerySelect = findViewById(R.id.gallery_select);
        calcSelect = findViewById(R.id.calc_select);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.setting_app_disguise));

        // With no stored choice, the gallery option starts selected.
        if (Pref.getBooleanValue(getApplicationContext(), "appVault_flag", true)) {
            gallerySelect.setVisibility(View.VISIBLE);
            calcSelect.setVisibility(View.GONE);
        } else {
            gallerySelect.setVisibility(View.GONE);
            calcSelect.setVisibility(View.VISIBLE);
        }

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySelect.setVisibility(View.VISIBLE);
                calcSelect.setVisibility(View.GONE);
                Pref.setBooleanValue(getApplicationContext(), "appVault_flag", true);
                // The gallery choice disables CalcActivityAlias and enables CalculatorActivity,
                // and the calculator choice below does the reverse, so after a tap one of the two
                // is enabled and the other disabled.
                setAppIcon("com.selrovan.hidepicture.galleryvault.photovault.CalcActivityAlias", "com.selrovan.hidepicture.galleryvault.photovault.activity.CalculatorActivity");
            }
        });
        calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySelect.setVisibility(View.GONE);
                calcSelect.setVisibility(View.VISIBLE);
                Pref.setBooleanValue(getApplicationContext(), "appVault_flag", false);
                setAppIcon("com.selrovan.hidepicture.galleryvault.photovault.activity.CalculatorActivity", "com.selrovan.hidepicture.galleryvault.photovault.CalcActivityAlias");
            }
        });
        ShakeClose.sensorCreate(AppDisguiseActivity.this);
    }

    // Disables the launcher component "hide" and enables "show" without killing the app.
    public void setAppIcon(String hide, String show) {
        // Both names are resolved against this package, so each argument must be the fully
        // qualified name of a component declared in the manifest.
        PackageManager packageManager = getPackageManager();
        packageManager.setComponentEnabledSetting(new ComponentName(this, hide),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(new ComponentName(this, show),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs the base handler first, then returns true for every item; the home arrow leaves
        // through onBackPressed.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Reapplies the stored language preference, defaulting to "en", whenever the screen
        // resumes.
        super.onResume();
        ShakeClose.resume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
}
