/*
 * Builds an album picker from the device media store. Image and video rows are grouped by bucket
 * name into albumFolderMap, which callAdapter copies into the static folderList and shows in a
 * two-column grid. Media loads at once below API 23; otherwise it loads only after storage
 * permission is granted. The search box filters folderList by a case-insensitive name match.
 * Tapping an album opens GalleryActivity, either without waiting for a result when floatingClick
 * is set, or for a result whose selected files are passed straight back to this activity's caller.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.AlbumAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFile;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFolder;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumActivity extends AppCompatActivity implements AlbumAdapter.OnAlbumClickListener {

    Toolbar toolbar;
    RecyclerView recycler;
    ImageView search;
    AlbumAdapter adapter;
    /**
     * Read from the launching intent; when true, an album tap starts GalleryActivity without
     * waiting for a result.
     */
    boolean floatingClick;
    public static AlbumActivity activity;
    /**
     * Its visibility is what onBackPressed checks to decide whether a search is open.
     */
    public static LinearLayout searchView;
    /**
     * Static list rebuilt from albumFolderMap on every callAdapter call; the search watcher scans
     * it for matches.
     */
    public static ArrayList<AlbumFolder> folderList = new ArrayList<>();
    private static final int REQUEST_STORAGE_PERMISSION = 101;
    private EditText edtSearchText;
    private ImageView ivClearText;
    /**
     * Keyed by bucket display name, so images and videos from the same bucket merge into one
     * AlbumFolder. HashMap iteration order means the grid order is unspecified.
     */
    Map<String, AlbumFolder> albumFolderMap = new HashMap<>();
    /**
     * Request code that onActivityResult matches for the gallery started from onClick.
     */
    int GALLERY_REQUEST = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the theme applied during creation already
        // matches the stored preference.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Constant.addActivities("AlbumActivity",this);
        Constant.applyLanguage(AlbumActivity.this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        toolbar = findViewById(R.id.toolbar);
        recycler = findViewById(R.id.recycler);
        search = findViewById(R.id.search);
        searchView = findViewById(R.id.searchView);
        edtSearchText = findViewById(R.id.edt_search_text);
        ivClearText = findViewById(R.id.iv_clear_text);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.album));
        activity = AlbumActivity.this;
        floatingClick = getIntent().getBooleanExtra("floatingClick", false);

        // Below API 23, storage permissions are granted at install, so media is read right away;
        // otherwise checkPermission either reads it or asks for permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getImageList();
            getVideoList();
        } else {
            checkPermission();
        }
        // Runs even while a permission request is pending, which shows an empty grid until
        // onRequestPermissionsResult loads media and calls it again.
        callAdapter();
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });

        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or all-whitespace query rebuilds the full grid through callAdapter.
                if (s.toString().trim().length() == 0) {
                    callAdapter();
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                    ArrayList<AlbumFolder> searchList = new ArrayList<>();
                    for (int i = 0; i < folderList.size(); i++) {
                        String name = folderList.get(i).getName();
                        if (name != null) {
                            // Compares against the raw field text rather than the trimmed value
                            // checked above, so spaces in the query take part in the match; for
                            // example, the query "cam" matches "Camera" but " cam" does not.
                            if (name.toLowerCase().contains(edtSearchText.getText().toString().toLowerCase())) {
                                searchList.add(folderList.get(i));
                            }
                        }
                    }
                    // Hands the filtered list to the adapter and reattaches it so the grid shows
                    // only the matches.
                    adapter.newList(searchList);
                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchView();
            }
        });
        ShakeClose.sensorCreate(AlbumActivity.this);
    }

    public void checkPermission() {
        // Both write and read storage must already be granted to skip the prompt.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getImageList();
            getVideoList();
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(AlbumActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_STORAGE_PERMISSION == requestCode) {
            // Proceeds only when two results came back and the first one, write storage, was
            // granted; it loads media and then rebuilds the grid shown earlier.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageList();
                getVideoList();
                callAdapter();
            } else {
                Toast.makeText(getApplicationContext(), " Permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clearing the text fires the watcher's empty-query branch, which calls callAdapter; the call
     * below rebuilds the grid once more after the views are toggled.
     */
    public void clearSearchView() {
        edtSearchText.setText("");
        search.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        callAdapter();
    }

    /**
     * Each call rebuilds folderList from the map values and installs a fresh adapter and
     * two-column layout manager, so any filtered view is discarded.
     */
    public void callAdapter() {
        folderList.clear();
        for (Map.Entry<String, AlbumFolder> entry : albumFolderMap.entrySet()) {
            folderList.add(entry.getValue());
        }
        recycler.setLayoutManager(new GridLayoutManager(AlbumActivity.this, 2));
        adapter = new AlbumAdapter(AlbumActivity.this, folderList, this);
        recycler.setAdapter(adapter);
    }

    /**
     * Adds every video row to albumFolderMap under its bucket name, newest first by DATE_ADDED.
     * Unlike getImageList, it looks up the column indexes on each row and catches any exception
     * while reading, logging it and keeping the folders built so far.
     */
    void getVideoList() {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfVideo = null;
        uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        cursor = managedQuery(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    column_index_folder_name = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    column_index_data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String folder = cursor.getString(column_index_folder_name);
                    absolutePathOfVideo = cursor.getString(column_index_data);
                    AlbumFile albumFile = new AlbumFile();
                    albumFile.setName(folder);
                    albumFile.setPath(absolutePathOfVideo);
                    // A null bucket name is a valid HashMap key, so all such rows share one folder
                    // keyed by null.
                    AlbumFolder existingFolder = albumFolderMap.get(folder);
                    if (existingFolder != null) {
                        existingFolder.addAlbumFile(albumFile);
                    } else {
                        AlbumFolder albumFolder = new AlbumFolder();
                        albumFolder.setName(folder);
                        albumFolder.addAlbumFile(albumFile);
                        albumFolderMap.put(folder, albumFolder);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups images the same way getVideoList groups videos. Column indexes are resolved once
     * after moveToFirst, which also skips an empty result, and exceptions are not caught here.
     */
    void getImageList() {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        cursor = managedQuery(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            column_index_folder_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                String folder = cursor.getString(column_index_folder_name);
                absolutePathOfImage = cursor.getString(column_index_data);

                AlbumFile albumFile = new AlbumFile();
                albumFile.setName(folder);
                albumFile.setPath(absolutePathOfImage);


                // Example: two photos and one video in bucket Camera give one Camera folder
                // holding three files, with the images first because onCreate and the permission
                // callback call getImageList before getVideoList.
                AlbumFolder existingFolder = albumFolderMap.get(folder);
                if (existingFolder != null) {
                    existingFolder.addAlbumFile(albumFile);
                } else {
                    AlbumFolder albumFolder = new AlbumFolder();
                    albumFolder.setName(folder);
                    albumFolder.addAlbumFile(albumFile);
                    albumFolderMap.put(folder, albumFolder);
                }
            }
            while (cursor.moveToNext());
        }
    }

    @Override
    public void onClick(AlbumFolder albumFolder) {
        // With floatingClick, the folder goes directly into an extra and no result is expected;
        // otherwise it is wrapped in a bundle under albumFolder and the gallery is started for
        // GALLERY_REQUEST.
        if (floatingClick) {
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra("folderName", albumFolder);
            intent.putExtra("floatingClick", true);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("albumFolder", albumFolder);
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, GALLERY_REQUEST);
        }
        // Resets any active search after every tap, so the grid shows all albums when the user
        // returns.
        clearSearchView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the gallery's selectedList to this activity's caller and finishes; if the
        // result has no extras, an empty list is forwarded. Cancelled results, or results without
        // data, leave this screen open.
        if (requestCode == GALLERY_REQUEST && data != null && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            ArrayList<AlbumFile> selectedList = new ArrayList<>();
            if (bundle != null)
                selectedList = (ArrayList<AlbumFile>) bundle.getSerializable("selectedList");
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("selectedList", selectedList);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the home arrow acts, routing through onBackPressed so
        // an open search is closed first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; only a second press leaves the activity.
        if (searchView.getVisibility() == View.VISIBLE) {
            clearSearchView();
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
        ShakeClose.resume();
        super.onResume();
        // Reapplies the stored language preference, defaulting to "en", each time the screen
        // returns to the foreground.
        Constant.applyLanguage(AlbumActivity.this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

}
