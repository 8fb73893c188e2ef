/*
 * Runs a list of the device's music from the media store and moves the songs the user picks into
 * the vault's Audio folder. onCreate sets night mode, registers the activity and its language,
 * fills musicList through loadMusicList and only then hands that same list to AudioListAdapter.
 * The hide button walks the adapter's selection: each song is copied under a new timestamped name,
 * recorded through DatabaseHelper and its original deleted, after which the screen closes. The
 * static selected flag makes back clear a selection before it leaves, and ShakeClose is created,
 * resumed and paused along with the activity.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.AudioListAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.model.MusicModel;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AudioActivity extends AppCompatActivity
{

    AudioListAdapter adapter;
    RecyclerView recycler;
    ArrayList<MusicModel> musicList = new ArrayList<>();
    Toolbar toolbar;
    ImageView hideItem;
    /**
     * Static, so it is shared by every instance and outlives this one; while it is true, back and
     * the Up arrow clear the selection instead of leaving.
     */
    public static boolean selected = false;
    ArrayList<MusicModel> selectedList = new ArrayList<>();
    DatabaseHelper db;
    /**
     * Read from the launching intent and false when absent; when true, the Audio folder is opened
     * in HideItemActivity once the songs are hidden.
     */
    boolean floatingClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is set ahead of super.onCreate and setContentView, so the layout is inflated
        // under the chosen mode.
        if (InitApplication.isDarkModeEnabled())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode( AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        Constant.addActivities("AudioActivity",  this);
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(),"language","en"));

        floatingClick = getIntent().getBooleanExtra("floatingClick", false);

        toolbar = findViewById(R.id.toolbar);
        recycler = findViewById(R.id.recycler);
        hideItem = findViewById(R.id.hide_item);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle(getResources().getString(R.string.audio));

        db = new DatabaseHelper(this);
        // Must run before the adapter is built: the adapter is given musicList itself, so the rows
        // it shows are the ones loaded here.
        loadMusicList();

        adapter = new AudioListAdapter(this, musicList);
        recycler.setLayoutManager(new GridLayoutManager(this, 1));
        recycler.setAdapter(adapter);

        hideItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and the screen stays open.
                if (adapter.getSelectedList().size() > 0)
                {
                    selectedList = adapter.getSelectedList();
                    for (int i = 0; i < selectedList.size(); i++) {
                        String selectedItemPath = selectedList.get(i).getPath();
                        File f = new File(selectedItemPath);
                        String name = f.getName();
                        // Only a dot after the first character counts, so "song.live.mp3" keeps
                        // "song.live", while ".hidden" and "track" both leave an empty base name.
                        if (name.indexOf(".") > 0) {
                            // get last . in a file name
                            // eg hello.001.png . last index of . is before png
                            int index = name
                                    .lastIndexOf(".");
                            name = name
                                    .substring(0, index); // get a name without
                            // extension
                        } else {
                            name = "";
                        }

                        // A 17-digit stamp down to the millisecond, so two copies of the same song
                        // get different names unless they are made in the same millisecond.
                        String timeStamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());

                        // The extension comes from the model's name, tested case-sensitively
                        // against seven endings; anything else, "TRACK.MP3" included, ends in
                        // ".mp3". So "song.live.mp3" becomes "song.live_" plus the stamp plus
                        // ".mp3".
                        if (selectedList.get(i).getName().endsWith(".mp3"))
                            name = name + "_" + timeStamp + ".mp3";
                        else if (selectedList.get(i).getName().endsWith(".wav"))
                            name = name + "_" + timeStamp + ".wav";
                        else if (selectedList.get(i).getName().endsWith(".wma"))
                            name = name + "_" + timeStamp + ".wma";
                        else if (selectedList.get(i).getName().endsWith(".aac"))
                            name = name + "_" + timeStamp + ".aac";
                        else if (selectedList.get(i).getName().endsWith(".m4a"))
                            name = name + "_" + timeStamp + ".m4a";
                        else if (selectedList.get(i).getName().endsWith(".ogg"))
                            name = name + "_" + timeStamp + ".ogg";
                        else if (selectedList.get(i).getName().endsWith(".amr"))
                            name = name + "_" + timeStamp + ".amr";
                        else
                            name = name + "_" + timeStamp + ".mp3";

                        // The parent folder of this file is "Audio", and that folder name is what
                        // the database row stores beside the old and new paths.
                        File desFile = new File(Constant.folderPath + "/Audio/", name);
                        // The row is written and the original deleted only once the move has
                        // worked; when copyFile throws, the song stays where it was.
                        BackupService.Companion.startFileBackUp(AudioActivity.this);
                        try {
                            Constant.copyFile(new File(selectedItemPath), desFile);
                            db.insertHideItem(selectedItemPath, desFile.getAbsolutePath(), desFile.getParentFile().getName());
                            new File(selectedItemPath).delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a launch marked floatingClick goes on to show the Audio folder's hidden
                    // items.
                    if (floatingClick) {
                        startActivity(new Intent(getApplicationContext(), HideItemActivity.class).putExtra("selectedFolderPath", Constant.folderPath+"/Audio"));
                    }
                    // onBackPressed first clears the selection when the static flag is set, and
                    // finish then closes the screen either way.
                    onBackPressed();

                    finish();

                }
                else
                {
                    Toast.makeText(AudioActivity.this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ShakeClose.sensorCreate(this);
    }

    /**
     * Appends every media-store row whose IS_MUSIC is non-zero, in the provider's default order
     * since no sort is given; each call adds to musicList again. The model gets columns 0, 1, 4, 3
     * and 5 in that order, that is id, artist, display name, file path and duration, so TITLE is
     * queried but not passed on. managedQuery ties the cursor's life to the activity.
     */
    public void loadMusicList() {
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.DISPLAY_NAME,MediaStore.Audio.AudioColumns.DURATION};
        Cursor cursor = managedQuery(audioUri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);


        while (cursor.moveToNext()) {
            musicList.add(new MusicModel(cursor.getString(0), cursor.getString(1), cursor.getString(4), cursor.getString(3), cursor.getString(5)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so it clears a selection the same way; true is
        // returned for every item, so none falls through to the default handling.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (selected) {
            selected = false;
            AudioListAdapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The language is applied again on every resume, so one chosen on another screen shows
        // when the user comes back.
        ShakeClose.resume();
        super.onResume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shake detector is paused with the activity and resumed again in onResume.
        ShakeClose.Pause();
    }
}
