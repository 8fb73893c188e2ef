/*
 * Settings screen for the intruder selfie feature: a switch stored as the "intruderSelfie_flag"
 * preference, the number of wrong entries stored as the string "incorrectCodeEnteredTime", an
 * entry that opens IntruderSelfieActivity, and a help dialog. Turning the switch on from API 23
 * asks for the camera permission when it is not yet granted, and a refusal turns both the switch
 * and the preference back off in onRequestPermissionsResult. All values are read from Pref in
 * onCreate and written as soon as the user changes them.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class IntruderSettingActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    Switch intruderSwitch;
    RelativeLayout intruderList, incorrectCodeEntered, howWorks;
    TextView codeEnterTime;
    /**
     * Request code sent with the camera request and matched in onRequestPermissionsResult.
     */
    int REQUEST_CAMERA_PERMISSION = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate, so the screen is created with the chosen
        // theme.
        if (InitApplication.isDarkModeEnabled()) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_setting);

        Constant.addActivities("IntruderSettingActivity", this);

        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        toolbar = findViewById(R.id.toolbar);
        intruderSwitch = findViewById(R.id.intruder_switch);
        intruderList = findViewById(R.id.intruder_list);
        incorrectCodeEntered = findViewById(R.id.incorrect_code_entered);
        codeEnterTime = findViewById(R.id.code_enter_time);
        howWorks = findViewById(R.id.how_works);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getString(R.string.setting_intruder_setting));

        intruderList.setOnClickListener(this);
        incorrectCodeEntered.setOnClickListener(this);
        howWorks.setOnClickListener(this);

        // The stored state is applied before the listener below is attached, so showing it neither
        // saves anything nor asks for the permission.
        intruderSwitch.setChecked(Pref.getBooleanValue(IntruderSettingActivity.this, "intruderSelfie_flag", false));

        intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is saved before any permission check. If the permission is
                // denied, onRequestPermissionsResult sets it back to false. checkPermission runs
                // only when turning on, so turning off, by hand or after a denial, asks nothing.
                Pref.setBooleanValue(IntruderSettingActivity.this, "intruderSelfie_flag", isChecked);
                // Runtime permissions exist from API 23; below it the check is skipped.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                }
            }
        });
        // The label is the stored number plus " times", so the default "1" shows "1 times".
        codeEnterTime.setText(Pref.getStringValue(IntruderSettingActivity.this, "incorrectCodeEnteredTime", "1") + " times");

        ShakeClose.sensorCreate(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intruder_list:
                startActivity(new Intent(getApplicationContext(), IntruderSelfieActivity.class));
                break;

            case R.id.incorrect_code_entered:
                // A plain dialog listing the choices from the wrong_pass_attempts_list string
                // array.
                final Dialog dialog = new Dialog(this);
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_wrong_pass_attempts, null);
                ListView list = dialogLayout.findViewById(R.id.list);
                final String stringList[] = getResources().getStringArray(R.array.wrong_pass_attempts_list);
                ArrayAdapter arrayAdapter = new ArrayAdapter(IntruderSettingActivity.this, R.layout.item_simple_list, stringList);
                list.setAdapter(arrayAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        dialog.dismiss();

                        // Everything before the last space is stored, so an item "3 times" saves
                        // "3"; each item must contain a space, since lastIndexOf gives -1
                        // otherwise and substring throws.
                        Pref.setStringValue(IntruderSettingActivity.this, "incorrectCodeEnteredTime", stringList[position].substring(0, stringList[position].lastIndexOf(" ")));
                        // After a choice the label shows the whole item text rather than the
                        // stored number plus " times".
                        codeEnterTime.setText(stringList[position]);
                    }
                });
                dialog.setContentView(dialogLayout);
                dialog.show();
                break;

            case R.id.how_works:
                final Dialog howWorksDialog = new Dialog(this, R.style.CustomDialog);
                View howWorksView = getLayoutInflater().inflate(R.layout.dialog_intruder_work, null);
                howWorksDialog.setContentView(howWorksView);
                // The dialog view's background is replaced by a drawable with no bitmap.
                howWorksView.setBackgroundDrawable(new BitmapDrawable());
                TextView done = howWorksView.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        howWorksDialog.dismiss();
                    }
                });
                howWorksDialog.show();
                break;
        }
    }

    /**
     * Nothing happens when the permission is already granted, and the saved preference stays true.
     */
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(IntruderSettingActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_CAMERA_PERMISSION == requestCode) {
            // An empty result array, as when the request is interrupted, counts the same as a
            // refusal.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Unchecking fires the switch listener, which saves false and asks for nothing;
                // the next line saves false again.
                intruderSwitch.setChecked(false);
                Pref.setBooleanValue(this, "intruderSelfie_flag", false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed; true is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Shake detection is resumed before super.onResume and paused after super.onPause.
        ShakeClose.resume();
        super.onResume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
}
