/*
 * Shows and edits the cloud backup settings: the Wi-Fi sync and automatic backup switches, the
 * last sync time, and the email of the signed-in Google account. Switch states are read from Pref
 * when the screen is created and written back to Pref on every toggle. The manual backup button is
 * hidden whenever automatic backup is on. Views are looked up through a lazily built id-to-view
 * map, so repeated lookups of the same id reuse the first result, and the sign-out button is
 * handed to LogoutClickListener.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.drive.GlobalData;
import com.selrovan.hidepicture.galleryvault.photovault.drive.LogoutClickListener;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.HashMap;

public class CloudSettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_setting);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setTitle(getResources().getString(R.string.backup));
        }
        Constant.addActivities("CloudSettingActivity", this);

        ((Switch) findCachedViewById(R.id.syncOnWiFi)).setChecked(Pref.getWiFiSync(this));
        ((Switch) findCachedViewById(R.id.autoBackupSwitch)).setChecked(Pref.getBackupEnabled(this));
        // Pref returns the string N/A when no sync time is stored, and the layout's own text then
        // stays; any other value is parsed as a long and formatted by GlobalData.getFormattedDate.
        String lastUpdateTime = Pref.getLastUpdateTime(this);
        if (!lastUpdateTime.equals("N/A"))
            ((TextView) findCachedViewById(R.id.lastSyncTime)).setText(GlobalData.getFormattedDate(Long.parseLong(lastUpdateTime)));

        // Listeners are attached only after the switches have been set from Pref, so the initial
        // setChecked calls do not fire them and write the same values back.
        registerClickListener();
        getGoogleAccount();

        // Starts the screen in the same state the auto-backup listener keeps: the manual button is
        // hidden while automatic backup is on.
        if (Pref.getBackupEnabled(this)) {
            findCachedViewById(R.id.backupNowBtn).setVisibility(View.GONE);
        }
    }

    private void registerClickListener() {
        findCachedViewById(R.id.signOutBtn).setOnClickListener(new LogoutClickListener(this));
        findCachedViewById(R.id.backupNowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A backup is started only if BackupService is not already running, so repeated
                // taps do not start it again.
                if (!GlobalData.isMyServiceRunning(BackupService.class, CloudSettingActivity.this)) {
                    BackupService.Companion.startFileBackUp(CloudSettingActivity.this);
                }
            }
        });
        ((Switch) findCachedViewById(R.id.syncOnWiFi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.setWiFiSync(CloudSettingActivity.this, isChecked);
            }
        });
        ((Switch) findCachedViewById(R.id.autoBackupSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.setBackupEnabled(CloudSettingActivity.this, isChecked);
                // Keeps the manual button in step with the switch, so turning automatic backup off
                // brings the button back.
                findCachedViewById(R.id.backupNowBtn).setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void getGoogleAccount() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Null when no account has signed in, and the email text then keeps its layout value.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            ((TextView) findCachedViewById(R.id.userEmail)).setText(account.getEmail());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, but the item is still passed to the superclass and its return
        // value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private HashMap findViewCache;

    /**
     * The map is created on first use, with ids boxed to Integer keys. A null result from
     * findViewById is stored too, but a null lookup counts as a miss, so it is retried on the next
     * call.
     */
    public View findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap();
        }
        View view = (View) findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

}
