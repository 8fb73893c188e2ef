/*
 * Shows the privacy policy layout under a toolbar whose up arrow goes back. Theme, language and
 * shake-close are set up as on the other screens.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class PrivacyActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate, so the first inflation already uses the
        // right theme.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        // Unlike the other screens, this one applies the language only in onCreate and not again
        // on resume.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        setContentView(R.layout.activity_privacy);

        Constant.addActivities("PrivacyActivity", this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));

        // Shake listening starts here, resumes in onResume and pauses in onPause.
        ShakeClose.sensorCreate(this);
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and every item is reported as handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
