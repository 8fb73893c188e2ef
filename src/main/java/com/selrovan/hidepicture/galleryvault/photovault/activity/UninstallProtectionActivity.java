/*
 * Offers a switch that asks for or drops device-admin rights for the DeviceAdmin receiver. The
 * switch state is restored from the "uninstall" preference. Each change is written back at once.
 * Turning it on opens the system's add-admin screen, and turning it off removes the active admin.
 * If the system screen returns anything but RESULT_OK, onActivityResult unchecks the switch. That
 * re-enters the listener, which stores false and removes the admin.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.selrovan.hidepicture.galleryvault.photovault.DeviceAdmin;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class UninstallProtectionActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView toolbar_title;
    Switch uninstall;
    /**
     * stayOpen is set true just before the system admin screen is launched and set back to false
     * when its result arrives.
     */
    boolean stayOpen;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    ActivityManager activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);

        Constant.addActivities("UninstallProtectionActivity",this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");

        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        uninstall = findViewById(R.id.switch_uninstall);
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes the preference nor opens the admin screen.
        uninstall.setChecked(Pref.getBooleanValue(this, "uninstall", false));
        uninstall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is written at once, before the permission outcome is known. A
                // refusal is corrected later through onActivityResult.
                Pref.setBooleanValue(UninstallProtectionActivity.this, "uninstall", isChecked);
                if (isChecked) {
                    stayOpen = true;
                    // The add-admin request uses request code 1 and carries an explanation string
                    // shown by the system screen.
                    adminComponent = new ComponentName(getApplicationContext(), DeviceAdmin.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
                    startActivityForResult(intent, 1);
                } else {
                    // adminComponent is set only when the switch is turned on. Turning it off
                    // without having turned it on in this instance needs the component built here.
                    if (adminComponent == null) {
                        adminComponent = new ComponentName(getApplicationContext(), DeviceAdmin.class);
                    }
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // stayOpen is cleared for any result, whatever the request code.
        stayOpen = false;
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the system screen, shows a
        // toast. setChecked(false) then fires the listener, which stores false and calls
        // removeActiveAdmin.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Without permission Protection will not work", Toast.LENGTH_SHORT).show();
            uninstall.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
