/*
 * Shows the contents of one hidden folder and lets the user add, open, share, delete and restore
 * its entries; the folder's path arrives as the "selectedFolderPath" intent extra. Folders whose
 * path contains "Note" show database notes through NoteAdapter. Every other folder shows its
 * directory listing through HideItemAdapter, and that listing is rebuilt in onResume and after
 * each change. New media comes back from AlbumActivity in onActivityResult: it is copied or
 * re-encoded into the folder under a timestamp name and recorded in DatabaseHelper, and the source
 * file is deleted. Deletion and restoration run as AsyncTasks over the adapter's selection, then
 * relist the folder and end selection mode through onBackPressed.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.HideItemAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.NoteAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.drive.GlobalData;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFile;
import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel;
import com.selrovan.hidepicture.galleryvault.photovault.model.Note;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the HideItemAdapter item callback through OnClick(type, pos) and as the click listener
 * for the four edit-bar buttons. The public static fields hold the listing, the notes, the
 * selection state and the edit-bar views, so they outlive any one instance.
 */
public class HideItemActivity extends AppCompatActivity implements HideItemAdapter.OnClickListener,
        View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult. It differs from Media_SELECT_REQUEST (100), so the
     * permission callback and the picker result stay apart.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;
    /**
     * Refilled from a directory listing in onResume, onActivityResult and both tasks. clear()
     * followed by add keeps the same list object that the adapter was given.
     */
    public static ArrayList<FolderModel> folderList = new ArrayList<>();
    /**
     * Replaced, not refilled, by db.getAllNotes() in onResume and after a note delete. select_all
     * flips the selected flag directly on these Note objects.
     */
    public static List<Note> notesList = new ArrayList<>();
    /**
     * True while selection mode is on. onBackPressed tests it to choose between clearing the
     * selection and leaving the screen, and onResume ends selection mode if it is still set.
     */
    public static boolean itemSelected = false;
    public static Toolbar toolbar;
    /**
     * Number shown in the toolbar title ahead of the "selected" string. It is reset to 0 whenever
     * selection ends or everything is deselected.
     */
    public static int count = 0;
    /**
     * Recomputed from the list sizes just before onClick reads it, so a value left from earlier
     * does not decide the toggle.
     */
    public static boolean allSelected = false;
    public static LinearLayout editLayout;
    public static ImageView restore, delete, share, selectAll;
    /**
     * Absolute path of the shown folder. Substring tests on it for "Note", "File" and "Audio"
     * choose the adapter, the grid width and the screen that adds items.
     */
    String selectFolderPath;
    RecyclerView recycler;
    HideItemAdapter adapter;
    NoteAdapter noteAdapter;
    /**
     * Request code for AlbumActivity. onActivityResult handles only this code.
     */
    int Media_SELECT_REQUEST = 100;
    /**
     * Latest directory listing. The tasks fill it on the worker thread and their onPostExecute
     * reads it on the UI thread, so it carries the result between the two.
     */
    File[] list;
    DatabaseHelper db;
    ImageView addItem, emptyImage;
    ProgressBar progress;
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the activity is built with the chosen theme
        // from the start.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_item);
        Constant.addActivities("HideItemActivity", this);
        // Applies the stored language, or "en" when none is saved. onResume applies it again in
        // case it changed while the user was away.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        toolbar = findViewById(R.id.toolbar);
        recycler = findViewById(R.id.recycler);
        addItem = findViewById(R.id.add_item);
        editLayout = findViewById(R.id.edit_layout);
        restore = findViewById(R.id.restore);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);
        selectAll = findViewById(R.id.select_all);
        emptyImage = findViewById(R.id.empty_img);
        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        delete.setOnClickListener(this);
        share.setOnClickListener(this);
        restore.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        // The extra must be present, because new File(null) below throws NullPointerException.
        selectFolderPath = getIntent().getStringExtra("selectedFolderPath");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        File mFile = new File(selectFolderPath);
        String name = mFile.getName();
        // The title is the last path segment, so a folder path ending in /Audio shows "Audio".
        toolbar.setTitle(name);
        // Reset here because the field is static and may still be true from an earlier visit.
        HideItemActivity.allSelected = false;
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is released before leaving to pick new items. The same release also
                // runs in onPause, onStop, onDestroy and on the final back press.
                if (HideItemAdapter.mPlayerInterface != null) {
                    HideItemAdapter.mPlayerInterface.release();
                }
                // Read and write storage must both be granted. If either is missing, the pair is
                // requested and onRequestPermissionsResult continues the flow.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    intentView();
                } else
                    requestStoragePermission();
            }
        });

        // The banner view is built in code and added to its container before loadBanner sets its
        // size and loads it.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_adid));
        adContainerView.addView(adView);
        loadBanner();


        // ShakeClose is set up here and then paired with resume() in onResume and Pause() in
        // onPause.
        ShakeClose.sensorCreate(this);
    }

    /*
     * requestStoragePermission():  Request write and read storage permissions
     */
    private void requestStoragePermission() {
        // Runtime requests are only sent from API 16 (JELLY_BEAN) upward; below that, nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For the storage request code, the add flow continues straight into intentView.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            intentView();
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
    }

    public void intentView() {
        // The checks run in this order, so a path containing both "Note" and "Audio" opens
        // NoteActivity. Only the media picker is started for a result.
        if (selectFolderPath.contains("Note")) {
            startActivity(new Intent(getApplicationContext(), NoteActivity.class));
        } else if (selectFolderPath.contains("File")) {
            startActivity(new Intent(getApplicationContext(), FilesActivity.class));
        } else if(selectFolderPath.contains("Audio")) {
            startActivity(new Intent(getApplicationContext(), AudioActivity.class));
        }else {
            Intent intent = new Intent(getApplicationContext(), AlbumActivity.class);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // AlbumActivity sends the picked items back under "selectedList", which
            // onActivityResult reads.
            startActivityForResult(intent, Media_SELECT_REQUEST);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the edit bar. Restore and share use only HideItemAdapter's selection, while
        // delete and select all switch to NoteAdapter for note folders.
        switch (v.getId()) {
            case R.id.restore:

                // Restore asks for confirmation first. Yes runs RestoreMedia; No closes the dialog
                // and calls onBackPressed, which ends selection mode while itemSelected is set.
                if ((adapter.getSelectedList()).size() > 0) {
                    Dialog d = new Dialog(this, R.style.CustomDialog);
                    View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                    view.setBackgroundDrawable(new BitmapDrawable());
                    d.setContentView(view);
                    ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.restore));
                    ((TextView) view.findViewById(R.id.msg)).setText(getResources().getString(R.string.restore_msg));
                    view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                            new RestoreMedia().execute();
                        }
                    });

                    view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                            onBackPressed();
                        }
                    });
                    d.show();
                } else
                    Toast.makeText(this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                break;
            case R.id.delete:
                // DeleteMedia takes "Note" as its argument to delete database notes, and "" to
                // delete files from the folder.
                if (selectFolderPath.contains("Note")) {
                    if (noteAdapter.getSelectedList().size() > 0) {
                        Dialog d = new Dialog(this, R.style.CustomDialog);
                        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                        view.setBackgroundDrawable(new BitmapDrawable());
                        d.setContentView(view);
                        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                                new DeleteMedia().execute("Note");
                            }
                        });

                        // No only dismisses the dialog and leaves selection mode; nothing is
                        // deleted.
                        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                                onBackPressed();
                            }
                        });
                        d.show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if ((adapter.getSelectedList()).size() > 0) {
                        Dialog d = new Dialog(this, R.style.CustomDialog);
                        View view = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                        view.setBackgroundDrawable(new BitmapDrawable());
                        d.setContentView(view);
                        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                                new DeleteMedia().execute("");

                            }
                        });

                        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                                onBackPressed();

                            }
                        });
                        d.show();

                    } else
                        Toast.makeText(this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share:
                if (selectFolderPath.contains("Note")) {
                    Log.d("", "");
                } else {
                    // Each selected file gets a content URI from the FileProvider registered under
                    // the package name plus ".fileprovider", so the receiving app can read it
                    // through the granted read flag.
                    if ((adapter.getSelectedList()).size() > 0) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (int i = 0; i < (adapter.getSelectedList()).size(); i++) {
                            File selectedFile = new File(adapter.getSelectedList().get(i).getPath());
                            Uri uri = FileProvider.getUriForFile(HideItemActivity.this, getApplication().getPackageName() + ".fileprovider", selectedFile);
                            uris.add(uri);
                        }

                        if (uris.size() > 0) {
                            if (uris.size() > 1) {
                                startActivity(ShareCompat.IntentBuilder.from(HideItemActivity.this)
                                        .createChooserIntent()
                                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                                        .setType("*/*")
                                        .setAction(Intent.ACTION_SEND_MULTIPLE)
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                            } else {
                                startActivity(ShareCompat.IntentBuilder.from(HideItemActivity.this)
                                        .setType(getContentResolver().getType(uris.get(0)))
                                        .setStream(uris.get(0))
                                        .createChooserIntent()
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                            }
                            // Selection mode ends once the chooser has been started.
                            onBackPressed();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Select Item", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.select_all:
                if (selectFolderPath.contains("Note")) {
                    // Toggle: if every note is already selected, all are cleared; otherwise all
                    // are selected. With 5 notes and 5 selected, all flags drop and the title
                    // reads 0. With 3 of 5 selected, all 5 are set and count becomes 5.
                    allSelected = notesList.size() == noteAdapter.getSelectedList().size();
                    if (allSelected) {
                        for (int i = 0; i < notesList.size(); i++) {
                            notesList.get(i).setSelected(false);
                        }
                        allSelected = false;
                        count = 0;
                        toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                        noteAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < notesList.size(); i++) {
                            notesList.get(i).setSelected(true);
                        }
                        allSelected = true;
                        count = notesList.size();
                        toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                        noteAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The same toggle over the file listing, compared against HideItemAdapter's
                    // selected list.
                    allSelected = folderList.size() == adapter.getSelectedList().size();
                    if (allSelected) {
                        for (int i = 0; i < folderList.size(); i++) {
                            folderList.get(i).setSelected(false);
                        }
                        allSelected = false;
                        count = 0;
                        toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < folderList.size(); i++) {
                            folderList.get(i).setSelected(true);
                        }
                        allSelected = true;
                        count = folderList.size();
                        toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                        adapter.notifyDataSetChanged();
                    }
                }
        }
    }

    /**
     * Item callback from HideItemAdapter, and only type 1 is handled. Documents open in an outside
     * viewer chosen by file extension. Every other name opens ViewImageActivity at that position.
     */
    @Override
    public void OnClick(int type, int pos) {
        if (type == 1) {
            // Endings are tested in this order and are case sensitive. Each known document type
            // opens through a chooser with its MIME type, on a FileProvider URI carrying read
            // permission.
            if (folderList.get(pos).getName().endsWith(".pdf")) {
                File file = new File(folderList.get(pos).getPath());
                Uri uriPath = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriPath, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                // If no app handles the type, starting the chooser throws
                // ActivityNotFoundException and a toast is shown instead.
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {

                    Toast.makeText(this, getResources().getString(R.string.install_pdf_reader), Toast.LENGTH_SHORT).show();
                }

            } else if (folderList.get(pos).getName().endsWith(".docx") || folderList.get(pos).getName().endsWith(".doc")) {
                File file = new File(folderList.get(pos).getPath());
                Uri uriPath = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriPath, "application/msword");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.install_pdf_reader), Toast.LENGTH_SHORT).show();
                }
            } else if (folderList.get(pos).getName().endsWith(".xlsx") || folderList.get(pos).getName().endsWith(".xml") || folderList.get(pos).getName().endsWith(".xls")) {
                File file = new File(folderList.get(pos).getPath());
                Uri uriPath = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriPath, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.install_pdf_reader), Toast.LENGTH_SHORT).show();
                }
            } else if (folderList.get(pos).getName().endsWith(".txt")) {
                File file = new File(folderList.get(pos).getPath());
                Uri uriPath = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriPath, "text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.install_pdf_reader), Toast.LENGTH_SHORT).show();
                }
            } else if (folderList.get(pos).getName().endsWith(".pptx") || folderList.get(pos).getName().endsWith(".ppt")) {
                File file = new File(folderList.get(pos).getPath());
                Uri uriPath = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriPath, "application/vnd.ms-powerpoint");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.install_pdf_reader), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any name without a listed ending, such as the .jpg and .mp4 files this activity
                // writes, opens the viewer.
                Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                // The ArrayList goes through the Serializable overload of putExtra, so the whole
                // listing travels with the tapped index as "position".
                i.putExtra("arrayList", folderList);
                i.putExtra("position", pos);
                startActivity(i);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShakeClose.resume();
        // The spinner shows while the folder is relisted and the adapter rebuilt, and is hidden at
        // the end of this method.
        if (progress.getVisibility() != View.VISIBLE) progress.setVisibility(View.VISIBLE);
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        // A new DatabaseHelper is made on each resume and kept in db for the tasks and for
        // onActivityResult.
        db = new DatabaseHelper(this);
        if (selectFolderPath != null)
            list = new File(selectFolderPath).listFiles();
        folderList.clear();
        if (list != null) {
            for (File file : list) {
                folderList.add(new FolderModel(file.getName(), file.getPath()));
            }
        }

        // Note folders read notes from the database and ignore the file listing. They show in two
        // columns.
        if (selectFolderPath != null && selectFolderPath.contains("Note")) {
            notesList = db.getAllNotes();
            noteAdapter = new NoteAdapter(this, notesList);
            recycler.setLayoutManager(new GridLayoutManager(this, 2));
            recycler.setAdapter(noteAdapter);
            if (notesList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        } else {
            // Audio folders show one entry per row; all other folders use three columns.
            if(selectFolderPath != null && selectFolderPath.contains("Audio")){
                recycler.setLayoutManager(new GridLayoutManager(this, 1));
            }else{
                recycler.setLayoutManager(new GridLayoutManager(this, 3));
            }

            // A fresh adapter is attached on every resume over the refilled folderList.
            adapter = new HideItemAdapter(this, folderList, this);

            recycler.setAdapter(adapter);

            if (folderList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
        // If selection mode survived a pause, it is ended here, which also clears the matching
        // adapter's selection.
        if (HideItemActivity.itemSelected) onBackPressed();
        progress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from AlbumActivity that carry data are handled. A cancel or a null intent
        // leaves the folder as it is.
        if (requestCode == Media_SELECT_REQUEST && data != null) {
            if (resultCode == RESULT_OK) {
                Bundle mBundle = data.getExtras();
                ArrayList<AlbumFile> selectMedia = new ArrayList<>();
                if (mBundle != null) {
                    // The picker's list is read as a Serializable ArrayList of AlbumFile. A
                    // missing key leaves selectMedia null and skips the import.
                    selectMedia = (ArrayList<AlbumFile>) mBundle.getSerializable("selectedList");
                }
                if (selectMedia != null) {
                    for (int i = 0; i < selectMedia.size(); i++) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Each item is decoded here before the image test below.
                        // Constant.newBitmap receives both the file and the decoded bitmap.
                        Bitmap oldbitmap = BitmapFactory.decodeFile(selectMedia.get(i).getPath(), options);

                        Bitmap newbitmap = Constant.newBitmap(new File(selectMedia.get(i).getPath()), oldbitmap);

                        // Each item is named after the current time: 17 digits for year (4), then
                        // month, day, hour, minute and second (2 each), then milliseconds (3),
                        // followed by .jpg or .mp4.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddhhmmssSSS");
                        String currentTimeStamp = "";
                        try {
                            currentTimeStamp = fmt.format(new Date());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String sourcePath = selectMedia.get(i).getPath();
                        // The image test is a substring match on the listed endings. Anything else
                        // is copied with Constant.copyFile under a .mp4 name.
                        if (sourcePath.contains(".jpg") || sourcePath.contains(".JPG") || sourcePath.contains(".png") || sourcePath.contains(".PNG") || sourcePath.contains(".jpeg") || sourcePath.contains(".JPEG") || sourcePath.contains(".webp")) {
                            File hiddenFile = new File(selectFolderPath, currentTimeStamp + ".jpg");
                            String destinationPath = hiddenFile.getAbsolutePath();
                            // The database row is written before the file and removed again in the
                            // catch if writing throws, so a failed write leaves no row behind.
                            if (hiddenFile.getParentFile() != null) {
                                String folder_name = hiddenFile.getParentFile().getName();
                                db.insertHideItem(sourcePath, destinationPath, folder_name);
                            }
                            try (FileOutputStream fileOut = new FileOutputStream(hiddenFile)) {
                                // Images are re-encoded as JPEG at quality 90 whatever their
                                // source format, which matches the .jpg name.
                                newbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOut);
                                fileOut.flush();
                                fileOut.close();
                                // The source is deleted, and the media scanner is told about its
                                // path so media listings drop it.
                                new File(sourcePath).delete();
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(sourcePath)));
                                sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                db.deleteHideItem(destinationPath);
                            }
                        } else {
                            File hiddenFile = new File(selectFolderPath, currentTimeStamp + ".mp4");
                            String destinationPath = hiddenFile.getAbsolutePath();
                            if (hiddenFile.getParentFile() != null) {
                                String folder_name = hiddenFile.getParentFile().getName();
                                db.insertHideItem(sourcePath, destinationPath, folder_name);
                            }
                            try {
                                // Copied file by file; an IOException removes the row that was
                                // just inserted, and the source is not deleted.
                                Constant.copyFile(new File(sourcePath), hiddenFile);
                                new File(sourcePath).delete();
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(sourcePath)));
                                sendBroadcast(intent);
                            } catch (IOException e) {
                                e.printStackTrace();
                                db.deleteHideItem(destinationPath);
                            }
                        }
                    }

                    // File backup starts once per import, after every picked item has been
                    // handled.
                    BackupService.Companion.startFileBackUp(this);

                    // Relists the folder and hands the result to the existing adapter so the new
                    // files show at once.
                    list = new File(selectFolderPath).listFiles();
                    folderList.clear();

                    if (list != null) {
                        for (File file : list) {
                            folderList.add(new FolderModel(file.getName(), file.getPath()));
                        }
                    }
                    adapter.newList(folderList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back: it first ends selection mode, then leaves. Every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first ends selection mode: the flag, count and title are reset and the matching
        // adapter clears its selection. Only a second back leaves the screen.
        if (itemSelected) {
            itemSelected = false;
            editLayout.setVisibility(View.GONE);
            count = 0;
            toolbar.setTitle(new File(selectFolderPath).getName());
            if (selectFolderPath.contains("Note")) {
                NoteAdapter.clearSelection();
                noteAdapter.notifyDataSetChanged();
            } else {
                HideItemAdapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
        } else {
            // Playback is released before the activity finishes.
            if (HideItemAdapter.mPlayerInterface != null) {
                HideItemAdapter.mPlayerInterface.release();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (HideItemAdapter.mPlayerInterface != null) {
            HideItemAdapter.mPlayerInterface.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HideItemAdapter.mPlayerInterface != null) {
            HideItemAdapter.mPlayerInterface.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with ShakeClose.resume() in onResume.
        ShakeClose.Pause();
        if (HideItemAdapter.mPlayerInterface != null) {
            HideItemAdapter.mPlayerInterface.release();
        }
    }
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

        // The adaptive size is set on the view before loadAd is called.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp. For example, 1080 px at density 2.75 gives 392.7, which the int cast
        // truncates to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Deletes the selected notes or files off the UI thread. The single argument is "Note" for
     * notes and "" for files, and it is returned so onPostExecute knows which list to reload.
     */
    class DeleteMedia extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal, non-cancelable dialog blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(HideItemActivity.this, R.style.progress);
            progressDialog.setTitle("Please wait..");
            progressDialog.setMessage("Your media will be Delete...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (strings[0].contains("Note")) {
                for (int i = 0; i < noteAdapter.getSelectedList().size(); i++) {
                    Note note = noteAdapter.getSelectedList().get(i);
                    // Each selected note is removed from the database. No files are touched for
                    // notes.
                    db.deleteNote(note);
                }
            } else {
                for (int i = 0; i < adapter.getSelectedList().size(); i++) {
                    File file = new File(adapter.getSelectedList().get(i).getPath());
                    // The trash path is built only to derive a MIME type from the file name. The
                    // file itself is deleted below, not moved.
                    String trashPath = GlobalData.getTrashPath(HideItemActivity.this) + File.separator + file.getName();
                    String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                    // BackupService.deleteFile is called with the file name, the parent folder
                    // name and a "type/mime" string, before the local file and its database row
                    // are removed.
                    BackupService.Companion.deleteFile(HideItemActivity.this, file.getName(), file.getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                    file.delete();
                    db.deleteHideItem(file.getPath());
                }
                // Only the listing runs here. folderList and the adapter are updated on the UI
                // thread in onPostExecute.
                list = new File(selectFolderPath).listFiles();

            }
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("Note")) {
                // Notes are reloaded from the database and handed to the existing adapter.
                notesList = db.getAllNotes();
                noteAdapter.setNotes(notesList);
                noteAdapter.notifyDataSetChanged();
                if (notesList.size() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            } else {
                folderList.clear();
                if (list != null) {
                    for (File file : list) {
                        folderList.add(new FolderModel(file.getName(), file.getPath()));
                    }
                }
                adapter.newList(folderList);
                adapter.notifyDataSetChanged();
                if (folderList.size() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            }
            // onBackPressed ends selection mode while itemSelected is set; if the flag is already
            // false, this call closes the activity.
            onBackPressed();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Moves each selected hidden file back to the path recorded when it was hidden, then relists
     * the folder.
     */
    class RestoreMedia extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HideItemActivity.this, R.style.progress);
            progressDialog.setTitle("Please wait..");
            progressDialog.setMessage("Your media will be Restore...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            for (int i = 0; i < (adapter.getSelectedList()).size(); i++) {
                String path = (adapter.getSelectedList()).get(i).getPath();
                // Entries without a database row are skipped and stay in the folder.
                if (db.checkHidePath(path)) {
                    String originalPath = db.getSingleHideList(path).getOriginalPath();
                    // The parent directory is everything before the last '/'. mkdirs creates
                    // every missing level of it.
                    File originalFolder = new File(originalPath.substring(0, originalPath.lastIndexOf("/")));
                    if (!originalFolder.exists()) {
                        originalFolder.mkdirs();
                    }
                    File restoredFile = new File(originalPath);
                    // The image test uses the original path. Images are written back at quality 90
                    // under the original name, as PNG, WebP or else JPEG after its ending, and
                    // other files are moved.
                    if (originalPath.contains(".jpg") || originalPath.contains(".JPG") || originalPath.contains(".png") || originalPath.contains(".PNG") || originalPath.contains(".jpeg") || originalPath.contains(".JPEG") || originalPath.contains(".webp")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap oldbitmap = BitmapFactory.decodeFile(path, options);
                        Bitmap newbitmap = Constant.newBitmap(new File(path), oldbitmap);

                        // Any exception skips the backup call, the deletion and the row removal,
                        // so the hidden copy and its row stay.
                        try (FileOutputStream fileOut = new FileOutputStream(restoredFile)) {
                            // For example, an original ending .PNG is lower-cased and written as
                            // PNG, .webp as WEBP, and .jpg or .jpeg as JPEG.
                            newbitmap.compress(originalPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : originalPath.toLowerCase().endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, 90, fileOut);
                            fileOut.flush();
                            fileOut.close();
                            String trashPath = GlobalData.getTrashPath(HideItemActivity.this) + File.separator + new File(path).getName();
                            String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                            BackupService.Companion.deleteFile(HideItemActivity.this, new File(path).getName(), new File(path).getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                            new File(path).delete();
                            db.deleteHideItem(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Other files are copied to the original path. The hidden copy and its
                            // row are removed only after the copy returns without an IOException.
                            Constant.copyFile(new File(path), restoredFile);
                            String trashPath = GlobalData.getTrashPath(HideItemActivity.this) + File.separator + new File(path).getName();
                            String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                            BackupService.Companion.deleteFile(HideItemActivity.this, new File(path).getName(), new File(path).getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                            new File(path).delete();
                            db.deleteHideItem(path);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The scan broadcast for the original path is sent whether or not the write
                    // succeeded.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(originalPath)));
                    sendBroadcast(intent);
                }
            }
            // The folder is relisted on the worker thread, and onPostExecute rebuilds folderList
            // from it.
            list = new File(selectFolderPath).listFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            folderList.clear();
            if (list != null) {
                for (File file : list) {
                    folderList.add(new FolderModel(file.getName(), file.getPath()));
                }
            }
            adapter.newList(folderList);
            adapter.notifyDataSetChanged();
            if (folderList.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
            // Ends selection mode the same way as after a delete, then closes the progress dialog.
            onBackPressed();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
