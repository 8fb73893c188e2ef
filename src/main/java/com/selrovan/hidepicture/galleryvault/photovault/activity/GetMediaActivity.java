package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.ArrayList;

public class GetMediaActivity extends AppCompatActivity {
    Uri uri;
    /**
     * Paths gathered from the share intent, in the order received; a URI that yields no path adds
     * nothing.
     */
    ArrayList<String> sharedPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so this activity is created with the chosen
        // theme.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_media);
        final  String appLanguage = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(GetMediaActivity.this, appLanguage);

        final Intent intent = getIntent();
        // Content URIs are turned into file paths through the MediaStore DATA column. Every row
        // the query returns is added; a provider without that column adds none.
        String[] proj = {MediaStore.Images.Media.DATA};
        final String action = intent.getAction();
        String type = intent.getType();
        // ACTION_SEND carries one URI in EXTRA_STREAM; with no URI, or a scheme other than content
        // or file, the list stays empty.
        if (Intent.ACTION_SEND.equals(action)) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            String scheme = null;
            if (uri != null) {
                scheme = uri.getScheme();
            }
            if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

                // The column index is checked before reading, since getColumnIndex returns -1 when
                // the provider has no DATA column.
                if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && cursor.moveToFirst()) {
                    do {
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        sharedPaths.add(filePath);
                    } while (cursor.moveToNext());

                }
                // The cursor is closed whether or not any rows were read.
                if (cursor != null) {
                    cursor.close();
                }
            } else if (scheme != null && scheme.equals(ContentResolver.SCHEME_FILE)) {
                String filePath = uri.getPath();
                sharedPaths.add(filePath);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Multiple shares are handled only when a type is given; each URI is converted the
            // same way as in the single case.
            final ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String scheme;
            if (imageUris != null) {
                for (int i = 0; i < imageUris.size(); i++) {
                    scheme = imageUris.get(i).getScheme();
                    if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Cursor cursor = getContentResolver().query(imageUris.get(i), proj, null, null, null);

                        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && cursor.moveToFirst()) {
                            do {
                                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                sharedPaths.add(filePath);
                            } while (cursor.moveToNext());

                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else if (scheme != null && scheme.equals(ContentResolver.SCHEME_FILE)) {
                        String filePath = imageUris.get(i).getPath();
                        sharedPaths.add(filePath);
                    }
                }

            }
        }


        // With no type, or a type that matches none of the groups below, no lock screen is started
        // and this activity stays open.
        if (type != null) {
            // Groups are tested in order by prefix. For example, application/pdf goes to the
            // document branch, audio/mpeg to the audio branch and image/jpeg to the media branch,
            // while application/zip matches none.
            if (type.startsWith("text/") || type.startsWith("application/txt") || type.startsWith("application/pdf")
                    || type.startsWith("application/vnd.ms-excel") || type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    || type.startsWith("application/msword") || type.startsWith("text/html") || type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    || type.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation") || type.startsWith("application/vnd.ms-powerpoint")) {
                Intent lockintent;

                // With the vault flag on, which is the default, the pattern lock is used once a
                // gesture password is stored and the password lock otherwise. With the flag off,
                // the calculator alias in this package is started by component name.
                if (Pref.getBooleanValue(getApplicationContext(), "appVault_flag", true)) {
                    if (Pref.getStringValue(getApplicationContext(), "gesture_pwd_key", "").equals("")) {
                        lockintent = new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        lockintent = new Intent(getApplicationContext(), PatternLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                } else {
                    lockintent = new Intent();
                    lockintent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".CalcActivityAlias"));

                }

                // getMedia marks the launch as coming from a share, and documents carry their
                // paths under docList.
                lockintent.putExtra("getMedia", true);
                lockintent.putExtra("docList", sharedPaths);
                startActivity(lockintent);
                finish();
            } else if (type.startsWith("audio/")) {
                // Audio is routed exactly like documents, including the docList key.
                Intent lockintent;
                if (Pref.getBooleanValue(getApplicationContext(), "appVault_flag", true)) {
                    if (Pref.getStringValue(getApplicationContext(), "gesture_pwd_key", "").equals("")) {
                        lockintent = new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        lockintent = new Intent(getApplicationContext(), PatternLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                } else {
                    lockintent = new Intent();
                    lockintent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".CalcActivityAlias"));

                }

                lockintent.putExtra("getMedia", true);
                lockintent.putExtra("docList", sharedPaths);
                startActivity(lockintent);
                finish();
            } else if (type.startsWith("*/*") || type.startsWith("image/") || type.startsWith("video/")) {

                Intent lockintent;
                if (Pref.getBooleanValue(getApplicationContext(), "appVault_flag", true)) {
                    if (Pref.getStringValue(getApplicationContext(), "gesture_pwd_key", "").equals("")) {
                        lockintent = new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        lockintent = new Intent(getApplicationContext(), PatternLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                } else {
                    lockintent = new Intent();
                    lockintent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".CalcActivityAlias"));

                }

                // Images and video use the selectedMedia key instead of docList.
                lockintent.putExtra("getMedia", true);
                lockintent.putExtra("selectedMedia", sharedPaths);
                startActivity(lockintent);
                finish();

            }

        }

        // This runs even when the activity has just called finish().
        ShakeClose.sensorCreate(this);


    }

    @Override
    protected void onResume(){
        super.onResume();
        ShakeClose.resume();

        // The language is read and applied again on each resume, so a change saved elsewhere takes
        // effect when this screen returns.
        String appLanguage = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(GetMediaActivity.this, appLanguage);

    }
    @Override
    protected void onPause(){
        super.onPause();
        ShakeClose.Pause();
    }


}
