/*
 * Drives the vault's home screen. Hidden photos, videos, audio, documents and notes live in
 * folders under the app's private files directory. onCreate picks night mode and builds the fixed
 * Photo, Video, Audio, File and Note folders. It then moves any media handed over by the launching
 * intent into them: copy, database row, source delete, media-scan broadcast. onResume rebuilds
 * folderArray, whose order must match the grid adapter positions used by OnItemClick, and checks
 * the Google account, which leads to a Drive query, a restore and a backup. Floating-menu, drawer,
 * rename, delete, ad, rating and promotion dialogs make up the rest.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.selrovan.hidepicture.galleryvault.photovault.BuildConfig;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.HomeFolderAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.drive.DriveServiceHelper;
import com.selrovan.hidepicture.galleryvault.photovault.drive.GlobalData;
import com.selrovan.hidepicture.galleryvault.photovault.drive.RestoreBackupService;
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.ContextUtils;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.AdManager;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;
import com.selrovan.hidepicture.galleryvault.photovault.utils.HttpHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFolderAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so the nested dialog handlers reach the same instance. It is assigned only in
     * loadFolder. Every folder change in this class refreshes it by passing the rebuilt
     * folderArray to newList and then calling notifyDataSetChanged.
     */
    public static HomeFolderAdapter adapter;
    TextView bottomText;
    Toolbar toolbar;
    DrawerLayout myDrawer;
    ActionBarDrawerToggle myToggleListener;
    NavigationView myNavigation;
    RecyclerView recycler;

    LinearLayout addFolderFabLayout, photoFabLayout, videoFabLayout, audioFabLayout, fileFabLayout;
    FloatingActionButton fab, addFolderFab, photoFab, videoFab, audioFab, fileFab;
    ImageView forgotPassTips;
    View fabBGLayout;

    TextView fabTxtAddFolder, fabTxtAudio, fabTxtVideo, fabTxtPhoto, fabTxtFile;

    /**
     * True while the floating menu is expanded. showFABMenu and closeFABMenu flip it.
     * onBackPressed reads it to close the menu before leaving. The end-of-animation listener in
     * closeFABMenu reads it so the option rows are hidden only if the menu is still closed.
     */
    boolean isFABOpen = false;
    /**
     * Taken from the intent extra of the same name. When true, onCreate imports the paths in
     * docList, or, if that list is absent or empty, offers a folder picker for selectedMedia.
     */
    boolean getMedia;
    /**
     * When true at onCreate, the intent extras are ignored, both lists are emptied and the flag is
     * cleared again, so a recreated screen does not import the same media a second time.
     */
    public static boolean modeChange;
    /**
     * Replaced in onCreate by the intent's extras, which are null when an extra was not sent. For
     * that reason hideList and the document loop both test for null before reading.
     */
    ArrayList<String> selectedMedia = new ArrayList<>();
    ArrayList<String> docList = new ArrayList<>();
    File videoFolder, photoFolder, filesFolder, notesFolder, audioFolder;
    DatabaseHelper db;
    /**
     * Paths shown in the grid. Index 0 to 4 are always Photo, Video, Audio, File and Note,
     * followed by the other entries of the main folder. OnItemClick uses the adapter position as
     * an index here, so this list must be rebuilt before the adapter is refreshed.
     */
    ArrayList<String> folderArray = new ArrayList<>();
    private FrameLayout adContainerView;
    private AdView adView;
    ImageView drive;
    CircleImageView userImg;
    TextView userName, userEmail;
    RelativeLayout appHeader, userHeader;
    private boolean isFirstAppLaunch;
    /**
     * Request code for the Drive consent screen launched from getGoogleDriveFiles.
     * onActivityResult reruns googleAuthentication when that screen returns RESULT_OK.
     */
    public static final int REQUEST_AUTHORIZATION = 15;
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Created in googleAuthentication, which runs on every onResume. googleSignIn does nothing
     * while this is still null.
     */
    private GoogleSignInClient mGoogleSignInClient;
    public boolean adClose = false;
    /**
     * Request code for the sign-in intent. A RESULT_OK answer with this code is handed to
     * handleSignInResult.
     */
    private final int RC_SIGN_IN = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is chosen before super.onCreate so the layout inflated below already uses the
        // theme that matches the stored dark-mode setting.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Lock-task state is read through getLockTaskModeState on Android M and later and through
        // isInLockTaskMode on Lollipop; below Lollipop the flag stays false. finish only schedules
        // the close, so the rest of onCreate still runs.
        boolean isKioskEnable = false;
        ActivityManager am = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED) {
                isKioskEnable = true;
            } else {
                isKioskEnable = false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (am.isInLockTaskMode()) {
                isKioskEnable = true;
            } else {
                isKioskEnable = false;
            }
        }
        if (isKioskEnable) {
            finish();
        }
        Constant.addActivities("HomeActivity", this);
        // Applies the saved language, defaulting to en. onResume applies it again and resets the
        // floating-menu labels, so a change made in another screen shows up on return.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        toolbar = findViewById(R.id.toolbar);
        myDrawer = findViewById(R.id.drawer);
        myNavigation = findViewById(R.id.navigation);
        recycler = findViewById(R.id.recycler);
        drive = findViewById(R.id.drive);
        addFolderFabLayout = findViewById(R.id.add_folder_fabLayout);
        photoFabLayout = findViewById(R.id.photo_fabLayout);
        videoFabLayout = findViewById(R.id.video_fabLayout);
        audioFabLayout = findViewById(R.id.audio_fabLayout);
        fileFabLayout = findViewById(R.id.file_fabLayout);
        addFolderFab = findViewById(R.id.add_folder_fab);
        photoFab = findViewById(R.id.photo_fab);
        videoFab = findViewById(R.id.video_fab);
        audioFab = findViewById(R.id.audio_fab);
        fileFab = findViewById(R.id.file_fab);
        fab = findViewById(R.id.fab);
        forgotPassTips = findViewById(R.id.forgot_pass_tips);
        fabBGLayout = findViewById(R.id.fabBGLayout);
        bottomText = findViewById(R.id.bottom_text);

        fabTxtAddFolder = findViewById(R.id.fab_txt_add_folder);
        fabTxtAudio = findViewById(R.id.fab_txt_audio);
        fabTxtVideo = findViewById(R.id.fab_txt_video);
        fabTxtPhoto = findViewById(R.id.fab_txt_photo);
        fabTxtFile = findViewById(R.id.fab_txt_file);

        // The drawer header holds two alternative layouts. appHeader is for the signed-out state,
        // and userHeader shows the account name, email and photo. defaultProfile and
        // updateUserProfile swap between them.
        View headerView = myNavigation.getHeaderView(0);
        userImg = headerView.findViewById(R.id.userImg);
        userName = headerView.findViewById(R.id.userName);
        userEmail = headerView.findViewById(R.id.userEmail);
        appHeader = headerView.findViewById(R.id.appHeader);
        userHeader = headerView.findViewById(R.id.userHeader);

        fab.setOnClickListener(this);
        forgotPassTips.setOnClickListener(this);
        fabBGLayout.setOnClickListener(this);
        addFolderFabLayout.setOnClickListener(this);
        photoFabLayout.setOnClickListener(this);
        videoFabLayout.setOnClickListener(this);
        audioFabLayout.setOnClickListener(this);
        fileFabLayout.setOnClickListener(this);

        drive.setOnClickListener(this);
        versionName = BuildConfig.VERSION_NAME;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // CHOOSE_SERVER_URL is an instance field, so each new activity starts from the base string
        // and appends the query once. This gives the form base?package=<package
        // name>&version=<version name>.
        CHOOSE_SERVER_URL = CHOOSE_SERVER_URL + "package=" + PACKAGE_NAME + "&version=" + versionName;


        // Measures the time since showPromoDialog last stored adsLoadTime. With no stored value
        // the base is 0, so hr is very large and a fetch follows. Example: a diff of 11,100,000 ms
        // gives hr 3 (3.08 truncated) and min 185 % 60 = 5.
        long time = Pref.getLongValue(getApplicationContext(), "adsLoadTime", 0L);
        Date date = Calendar.getInstance().getTime();
        long diff = date.getTime() - time;
        int hr = (int) (diff / DateUtils.HOUR_IN_MILLIS);
        int min = (int) (diff / DateUtils.MINUTE_IN_MILLIS % 60);
        String timeString = hr + ":" + min;


        // The first launch always fetches the promotion and clears the flag. Later launches fetch
        // only when at least three whole hours have passed since a promotion dialog was last
        // shown, because adsLoadTime is written only by showPromoDialog.
        if (Pref.getBooleanValue(getApplicationContext(), "isFirstTimeLoadAds", true)) {
            Pref.setBooleanValue(getApplicationContext(), "isFirstTimeLoadAds", false);
            new FetchPromoTask().execute(CHOOSE_SERVER_URL);

        } else if (hr >= 3) {
            new FetchPromoTask().execute(CHOOSE_SERVER_URL);
        }

        if (!adClose)
            showInterstitial();


        if (!modeChange) {
            getMedia = getIntent().getBooleanExtra("getMedia", false);
            selectedMedia = getIntent().getStringArrayListExtra("selectedMedia");
            docList = getIntent().getStringArrayListExtra("docList");
        } else {
            modeChange = false;
            getMedia = false;
            selectedMedia.clear();
            docList.clear();
        }
        db = new DatabaseHelper(this);
        // Constant.folderPath is a shared static set here. The picker, getFolderList, hideList and
        // the rename and delete handlers all build paths from it, so it has to be set before any
        // of them runs.
        Constant.folderPath = getFilesDir() + "/hideFolders";
        File mainFolder = new File(Constant.folderPath);
        // mkdir creates one level only, so the main folder is made before the five fixed
        // subfolders. Folders that already exist are left alone, so later launches keep their
        // content.
        if (!mainFolder.exists()) mainFolder.mkdir();

        videoFolder = new File(Constant.folderPath + "/Video");
        if (!videoFolder.exists()) videoFolder.mkdir();

        photoFolder = new File(Constant.folderPath + "/Photo");
        if (!photoFolder.exists()) photoFolder.mkdir();

        filesFolder = new File(Constant.folderPath + "/File");
        if (!filesFolder.exists()) filesFolder.mkdir();

        notesFolder = new File(Constant.folderPath + "/Note");
        if (!notesFolder.exists()) notesFolder.mkdir();

        audioFolder = new File(Constant.folderPath + "/Audio");
        if (!audioFolder.exists()) audioFolder.mkdir();

        bottomText.setText(BuildConfig.VERSION_NAME);
        // The password tip is shown on every launch until its button is pressed once. The flag is
        // stored false only inside that click handler, and the dialog cannot be cancelled any
        // other way.
        if (Pref.getBooleanValue(getApplicationContext(), "ifFirstTimeShowTips", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.forgotPass_tips))
                    .setTitle(getResources().getString(R.string.forgotPass_tips_title))
                    .setCancelable(false)
                    .setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Pref.setBooleanValue(getApplicationContext(), "ifFirstTimeShowTips", false);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        //getting folder list
        getFolderList();


        // Incoming documents and audio are filed automatically into the fixed File or Audio
        // folder. Only when docList is missing or empty does the folder picker for selectedMedia
        // appear.
        if (getMedia) {
            if (docList != null && docList.size() > 0) {

                for (int i = 0; i < docList.size(); i++) {
                    String path = docList.get(i);
                    if (path != null) {
                        // Type detection is a case-insensitive substring test on the whole path,
                        // checked in this order. A path matching a document extension takes this
                        // branch even if it also matches an audio one.
                        if (path.toLowerCase().contains(".pdf") || path.toLowerCase().contains(".xml") || path.toLowerCase().contains(".docx") ||
                                path.toLowerCase().contains(".doc") || path.toLowerCase().contains(".xlsx") || path.toLowerCase().contains(".xls")
                                || path.toLowerCase().contains(".txt") || path.toLowerCase().contains(".pptx") || path.toLowerCase().contains(".ppt")) {
                            //document file
                            File file = new File(docList.get(i));
                            String fileName = file.getName();
                            // Drops only the last extension and keeps the original case; for
                            // example, Report.Final.PDF gives Report.Final. The name is lowercased
                            // afterwards, and only for the endsWith tests.
                            String fileWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
                            fileName = fileName.toLowerCase();
                            // Appending the time down to milliseconds stops a file of the same
                            // name from overwriting an earlier hidden copy. In this pattern, hh is
                            // the 12-hour clock field.
                            String timestamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
                            String newFileName = "";
                            // Extensions are normalised. docx and doc become .doc; xlsx, xls and
                            // xml become .xlsx; pptx and ppt become .ppt. So report.docx is stored
                            // as report_<timestamp>.doc.
                            if (fileName.endsWith(".pdf"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".pdf";
                            else if (fileName.endsWith(".docx") || fileName.endsWith(".doc"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".doc";
                            else if (fileName.endsWith(".xlsx") || fileName.endsWith(".xml") || fileName.endsWith(".xls"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".xlsx";
                            else if (fileName.endsWith(".txt"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".txt";
                            else if (fileName.endsWith(".pptx") || fileName.endsWith(".ppt"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".ppt";

                            File destFile = new File(Constant.folderPath + "/File/", newFileName);
                            try {
                                // Order matters here. The copy must succeed before the database
                                // row pairing the original and hidden paths is written and the
                                // original is deleted. If copyFile throws, no row is written and
                                // the source stays in place.
                                Constant.copyFile(new File(file.getAbsolutePath()), destFile);
                                db.insertHideItem(file.getAbsolutePath(), destFile.getAbsolutePath(), destFile.getParentFile().getName());
                                file.delete();
                                Toast.makeText(this, getResources().getString(R.string.save_file_msg), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Asks the media scanner to rescan the original path; after the
                            // delete, this lets the media index drop that entry. The broadcast is
                            // sent even when the copy failed.
                            Intent serviceIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            serviceIntent.setData(Uri.fromFile(file));
                            sendBroadcast(serviceIntent);

                        } else if (docList.get(i).toLowerCase().contains(".mp3") || docList.get(i).toLowerCase().contains(".aac") ||
                                docList.get(i).toLowerCase().contains(".wav") || docList.get(i).toLowerCase().contains(".wma")
                                || docList.get(i).toLowerCase().contains(".m4a") || docList.get(i).toLowerCase().contains(".ogg")
                                || docList.get(i).toLowerCase().contains(".amr")) {
                            //Audio file
                            File file = new File(docList.get(i));
                            // Reached only when no document extension matched. Each audio file
                            // keeps its own extension and is stored in the Audio folder with the
                            // same timestamp suffix.
                            String fileName = file.getName();
                            String fileWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
                            fileName = fileName.toLowerCase();
                            String timestamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
                            String newFileName = "";
                            if (fileName.endsWith(".mp3"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".mp3";
                            else if (fileName.endsWith(".wav"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".wav";
                            else if (fileName.endsWith(".wma"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".wma";
                            else if (fileName.endsWith(".aac"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".aac";
                            else if (fileName.endsWith(".m4a"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".m4a";
                            else if (fileName.endsWith(".ogg"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".ogg";
                            else if (fileName.endsWith(".amr"))
                                newFileName = fileWithoutExtension + "_" + timestamp + ".amr";
                            File destFile = new File(Constant.folderPath + "/Audio/", newFileName);

                            try {
                                Constant.copyFile(new File(file.getAbsolutePath()), destFile);
                                // destFile.getParentFile().getName() is Audio here, and it becomes
                                // the folder name stored with the row, just as File is stored for
                                // documents.
                                db.insertHideItem(file.getAbsolutePath(), destFile.getAbsolutePath(), destFile.getParentFile().getName());
                                file.delete();
                                Toast.makeText(this, getResources().getString(R.string.save_audio_msg), Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Intent serviceIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            serviceIntent.setData(Uri.fromFile(file));
                            sendBroadcast(serviceIntent);

                        }
                    }
                }

            } else {
                // Folder picker shown when media arrive without documents. It cannot be cancelled
                // by tapping outside, so the user leaves through OK or Cancel.
                Dialog d = new Dialog(this, R.style.CustomDialog);
                LayoutInflater factory = getLayoutInflater();
                final View view = factory.inflate(R.layout.dialog_select_folder, null);
                view.setBackgroundDrawable(new BitmapDrawable());
                d.setContentView(view);
                d.setCancelable(false);
                TextView title = view.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.select_folder_dialog_title));
                RecyclerView recyclerView = view.findViewById(R.id.recycler);

                // Lists the main folder, skipping entries whose full path contains File, Note or
                // Audio. This is a substring test, so a user folder such as MyAudio is skipped
                // too, while Photo and Video stay. Add Folder is always the first entry.
                File[] allFiles = new File(Constant.folderPath).listFiles();
                ArrayList<String> array = new ArrayList<>();
                array.add("Add Folder");
                if (allFiles != null) {
                    for (File file : allFiles) {
                        if (!file.getPath().contains("File") && !file.getPath().contains("Note") && !file.getPath().contains("Audio")) {
                            array.add(file.getPath());
                        }
                    }
                }

                // The selection made in this list is read back through the static
                // GalleryActivity.selectedPath, which the OK handler below checks.
                GalleryActivity.FolderAdapter folderAdapter = new GalleryActivity.FolderAdapter(this, array);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
                recyclerView.setAdapter(folderAdapter);
                Button btn_ok = view.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty selectedPath means nothing was picked. A choice ending in Add
                        // Folder opens the name dialog; any other choice becomes the destination
                        // folder for hideList.
                        if (!GalleryActivity.selectedPath.equals("")) {
                            if (GalleryActivity.selectedPath.endsWith("Add Folder")) {
                                Dialog d = new Dialog(HomeActivity.this, R.style.CustomDialog);
                                LayoutInflater factory = getLayoutInflater();
                                final View view = factory.inflate(R.layout.dialog_folder_name, null);
                                view.setBackgroundDrawable(new BitmapDrawable());
                                EditText edt_folder = view.findViewById(R.id.edt_folder);
                                TextView title = view.findViewById(R.id.title);
                                title.setText(getResources().getString(R.string.new_folder));
                                d.setContentView(view);

                                Button btn_ok = view.findViewById(R.id.btn_ok);
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty name is refused with a toast. If a folder of
                                        // that name exists, the handler returns before hideList,
                                        // so no media are moved and the screen does not change.
                                        if (!edt_folder.getText().toString().equals("")) {
                                            d.dismiss();
                                            String folderName = edt_folder.getText().toString();
                                            File newFolder = new File(Constant.folderPath + "/" + folderName);
                                            if (!newFolder.exists()) {
                                                newFolder.mkdir();
                                            } else {
                                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.file_already_exists), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // Media are moved into the new folder first. Then
                                            // HideItemActivity opens on that folder, with its path
                                            // in selectedFolderPath.
                                            hideList(newFolder.getAbsolutePath());

                                            Intent intent = new Intent(getApplicationContext(), HideItemActivity.class);
                                            intent.putExtra("selectedFolderPath", newFolder.getAbsolutePath());
                                            startActivity(intent);

                                        } else {
                                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.please_enter_folderName), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                                btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.dismiss();
                                    }
                                });

                                d.show();

                            } else {
                                hideList(GalleryActivity.selectedPath);
                                Intent intent = new Intent(getApplicationContext(), HideItemActivity.class);
                                intent.putExtra("selectedFolderPath", GalleryActivity.selectedPath);
                                startActivity(intent);
                            }
                            // The picker closes once a choice is handled, while the name dialog
                            // opened for Add Folder stays on screen.
                            d.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        }

        // banner add
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // Step 1 - Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // MobileAds.initialize above runs with an empty completion callback, and the banner
        // request is not made to wait for it. The ad unit id comes from resources, and the view is
        // added to the container before loadBanner sets its size and sends the request.
        adView.setAdUnitId(getResources().getString(R.string.banner_adid));
        adContainerView.addView(adView);
        // Start loading the ad in the background.
        loadBanner();

        // ShakeClose is set up once here. onResume calls ShakeClose.resume and onPause calls
        // ShakeClose.Pause to pair with it.
        ShakeClose.sensorCreate(this);

    }

    /* method to get folder list arraylist */
    void getFolderList() {
        // Rebuilt from scratch on each call. The five fixed folders come first in the order Photo,
        // Video, Audio, File, Note. Every other entry of the main folder follows in listFiles
        // order, which is not sorted. With one user folder, Trips, that folder lands at index 5.
        folderArray.clear();
        folderArray.add(photoFolder.getPath());
        folderArray.add(videoFolder.getPath());
        folderArray.add(audioFolder.getPath());
        folderArray.add(filesFolder.getPath());
        folderArray.add(notesFolder.getPath());

        File[] allFiles = new File(Constant.folderPath).listFiles();
        if (allFiles != null) {
            for (File file : allFiles) {
                // Exclusion here is an exact name match, unlike the substring test in the onCreate
                // picker, so a folder named MyAudio is listed.
                if (!file.getName().equals("Video") && !file.getName().equals("Photo") && !file.getName().equals("File") && !file.getName().equals("Note") && !file.getName().equals("Audio")) {
                    folderArray.add(file.getPath());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_folder_fabLayout:
                closeFABMenu();
                Dialog d = new Dialog(this, R.style.CustomDialog);
                LayoutInflater factory = getLayoutInflater();
                final View view = factory.inflate(R.layout.dialog_folder_name, null);
                view.setBackgroundDrawable(new BitmapDrawable());
                EditText edt_folder = view.findViewById(R.id.edt_folder);
                TextView title = view.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.new_folder));
                d.setContentView(view);

                Button btn_ok = view.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Creating a folder that already exists only shows a toast. The list is
                        // still rebuilt and pushed into the static adapter either way.
                        if (!edt_folder.getText().toString().equals("")) {
                            d.dismiss();
                            String folderName = edt_folder.getText().toString();
                            File newFolder = new File(Constant.folderPath + "/" + folderName);
                            if (!newFolder.exists()) {
                                newFolder.mkdir();
                            } else {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.file_already_exists), Toast.LENGTH_SHORT).show();
                            }

                            getFolderList();
                            adapter.newList(folderArray);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.please_enter_folderName), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.show();
                break;
            case R.id.photo_fabLayout:
                // clickView records which option asked for storage access, so
                // onRequestPermissionsResult can open the same screen: 1 photo, 2 video, 3 file, 4
                // audio. Photo and video both open AlbumActivity with identical extras.
                clickView = 1;
                // Both write and read storage access must be granted. Otherwise the request dialog
                // is shown and navigation continues in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    closeFABMenu();
                    Intent albumIntent = new Intent(getApplicationContext(), AlbumActivity.class);
                    albumIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    albumIntent.putExtra("floatingClick", true);
                    startActivity(albumIntent);
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.video_fabLayout:
                clickView = 2;
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    closeFABMenu();
                    startActivity(new Intent(getApplicationContext(), AlbumActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("floatingClick", true));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.audio_fabLayout:
                clickView = 4;
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    closeFABMenu();
                    startActivity(new Intent(getApplicationContext(), AudioActivity.class).putExtra("floatingClick", true));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.file_fabLayout:
                clickView = 3;
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    closeFABMenu();
                    startActivity(new Intent(getApplicationContext(), FilesActivity.class).putExtra("floatingClick", true));
                } else {
                    requestStoragePermission();
                }
                break;
            case R.id.fab:
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
                break;
            case R.id.fabBGLayout:
                closeFABMenu();
                break;

            // Shows the same tip as the first-run dialog, but pressing its button does not touch
            // the ifFirstTimeShowTips flag.
            case R.id.forgot_pass_tips:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.forgotPass_tips))
                        .setTitle(getResources().getString(R.string.forgotPass_tips_title))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.forgotPass_tips_got_it), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.drive:
                // With a signed-in account, the cloud settings screen opens. Otherwise the sign-in
                // flow starts, and its result arrives in onActivityResult with RC_SIGN_IN.
                if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                    startActivity(new Intent(this, CloudSettingActivity.class));
                    return;
                }
                googleSignIn();
                break;
        }
    }

    /**
     * Runs on first show and after every return. Labels are reset for the current language and
     * folderArray and the drawer are rebuilt. The grid reloads when storage access is held, and
     * the Google account check runs again, which queries Drive each time for a signed-in user.
     */
    @Override
    protected void onResume() {
        ShakeClose.resume();
        fabTxtAddFolder.setText(getResources().getString(R.string.folder_title));
        fabTxtAudio.setText(getResources().getString(R.string.audio));
        fabTxtVideo.setText(getResources().getString(R.string.video));
        fabTxtPhoto.setText(getResources().getString(R.string.photo));
        fabTxtFile.setText(getResources().getString(R.string.file));
        getFolderList();
        navset();
        // Without both permissions, the grid is not loaded here and the static adapter keeps
        // whatever it last held.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolder();
        } else if (!storageAsked) {
            storageAsked = true;
            requestStoragePermission();
        }

        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        googleAuthentication();

        super.onResume();
    }

    /* method to show fab menu option */
    private void showFABMenu() {
        // Makes the five option rows and the dim background visible and turns the main button by
        // 45 degrees. The rows slide up by growing offsets, from standard_60 for Add Folder to
        // standard_260 for Photo, so they stack above the button; a negative translationY moves a
        // view up.
        isFABOpen = true;
        addFolderFabLayout.setVisibility(View.VISIBLE);
        fileFabLayout.setVisibility(View.VISIBLE);
        photoFabLayout.setVisibility(View.VISIBLE);
        videoFabLayout.setVisibility(View.VISIBLE);
        audioFabLayout.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        fab.animate().rotationBy(45);
        addFolderFabLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_60));
        fileFabLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_110));
        audioFabLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_160));
        videoFabLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_210));
        photoFabLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_260));
    }

    /* method to close fab menu option */
    private void closeFABMenu() {
        // Slides every row back to offset 0 and turns the button back to 0 degrees. The rows are
        // hidden only when the video row's animation ends.
        isFABOpen = false;
        fabBGLayout.setVisibility(View.GONE);
        fab.animate().rotation(0);
        addFolderFabLayout.animate().translationY(0);
        fileFabLayout.animate().translationY(0);
        photoFabLayout.animate().translationY(0);
        videoFabLayout.animate().translationY(0);
        audioFabLayout.animate().translationY(0);
        // A listener set on a ViewPropertyAnimator stays for later animations of that view, so it
        // also fires after the slide-up in showFABMenu. The isFABOpen check keeps the rows visible
        // in that case, and also when the menu is reopened during the slide-down.
        videoFabLayout.animate().translationY(0 * 2.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isFABOpen) {
                    addFolderFabLayout.setVisibility(View.GONE);
                    fileFabLayout.setVisibility(View.GONE);
                    photoFabLayout.setVisibility(View.GONE);
                    videoFabLayout.setVisibility(View.GONE);
                    audioFabLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }

    /* method to load folder list */
    public void loadFolder() {
        // Creates a new adapter over folderArray on a two-column grid and stores it in the static
        // field, so later newList calls reach this adapter.
        getFolderList();
        adapter = new HomeFolderAdapter(this, folderArray, this);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(adapter);
    }

    private static final int REQUEST_STORAGE_PERMISSION = 101;
    /* asked once per screen: the permission dialog resumes the screen, which would ask again */
    boolean storageAsked;

    /* method to request min permissions */
    private void requestStoragePermission() {
        // READ_EXTERNAL_STORAGE was added in Jelly Bean. Below that level nothing is requested and
        // the result callback never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Stays 0 until a floating-menu option sets it. At 0, the permission callback just loads the
     * folder grid, which is the path taken by the request made from onResume.
     */
    int clickView;

    /**
     * The branch depends on clickView alone and grantResults is not read, so the same branch runs
     * whether access was granted or denied. Results for other request codes only show the
     * permission_granted toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (clickView == 1) {
                closeFABMenu();
                Intent albumIntent = new Intent(getApplicationContext(), AlbumActivity.class);
                albumIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                albumIntent.putExtra("floatingClick", true);
                startActivity(albumIntent);
            } else if (clickView == 2) {
                closeFABMenu();
                startActivity(new Intent(getApplicationContext(), AlbumActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("floatingClick", true));
            } else if (clickView == 3) {
                closeFABMenu();
                startActivity(new Intent(getApplicationContext(), FilesActivity.class).putExtra("floatingClick", true));

            } else if (clickView == 4) {
                closeFABMenu();
                startActivity(new Intent(getApplicationContext(), AudioActivity.class).putExtra("floatingClick", true));
            } else {
                loadFolder();
            }
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
    }


    /* method to set up navigation drawer menu */
    public void navset() {
        // Called from every onResume. The old drawer toggle is removed before a new one is added
        // so toggles do not pile up on the drawer. Menu titles are set again so a changed language
        // shows.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.app_name));

        // The posted runnable runs after navset returns, so the custom menu icon replaces the icon
        // set by the toggle's syncState below.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.navigation_menu, null));
            }
        });

        myDrawer.removeDrawerListener(myToggleListener);
        myToggleListener = new ActionBarDrawerToggle(this, myDrawer, R.string.drawer_open, R.string.drawer_close);
        myDrawer.addDrawerListener(myToggleListener);
        myToggleListener.syncState();

        myNavigation.setItemIconTintList(null);
        myNavigation.setNavigationItemSelectedListener(this);


        myNavigation.getMenu().findItem(R.id.nav_setting).setTitle(getString(R.string.setting));
        myNavigation.getMenu().findItem(R.id.nav_share).setTitle(getString(R.string.share));
        myNavigation.getMenu().findItem(R.id.nav_rate_us).setTitle(getString(R.string.rate_us));
        myNavigation.getMenu().findItem(R.id.nav_about_us).setTitle(getString(R.string.contact_us));
        myNavigation.getMenu().findItem(R.id.nav_privacy).setTitle(getString(R.string.privacy_policy));
        myNavigation.getMenu().findItem(R.id.more_app).setTitle(getString(R.string.nav_more_app));

    }

    /* method to handle nav item view click listener */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each handled item closes the drawer first and returns true. Unknown ids return false so
        // the default handling applies.
        switch (item.getItemId()) {
            case R.id.nav_setting:
                myDrawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                break;

            case R.id.more_app:
                myDrawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getApplicationContext(), MoreAppActivity.class));
                break;

            case R.id.nav_rate_us:

                myDrawer.closeDrawer(GravityCompat.START);
                try {
                    // The store app is tried first through its market scheme. When no app handles
                    // that scheme, ActivityNotFoundException falls back to the web page of the
                    // same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.nav_share:

                myDrawer.closeDrawer(GravityCompat.START);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + getPackageName());
                i.setType("text/plain");
                startActivity(i);

                break;

            case R.id.nav_about_us:
                myDrawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@vault-app.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // The chooser lists email apps for the SENDTO mailto intent. When none is
                    // installed, a toast is shown instead.
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getResources().getString(R.string.no_email_clients_installed), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_privacy:
                myDrawer.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getApplicationContext(), PrivacyActivity.class));
                break;

            default:
                return false;
        }
        return true;
    }


    /* method ot handle options item listener */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the toolbar home button, so that button opens or closes
        // the drawer.
        if (myToggleListener.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* method to override back button */
    @Override
    public void onBackPressed() {
        // Back closes, in this order, the drawer, then the floating menu. Only then does it go to
        // showExitAd, which leads to the rating or exit dialog.
        if (myDrawer.isDrawerOpen(GravityCompat.START)) {
            myDrawer.closeDrawer(GravityCompat.START);
        } else if (isFABOpen) {
            closeFABMenu();
        } else {
            showExitAd();
        }
    }


    /**
     * Type 1 opens the folder at pos. Type 2 offers rename and delete, but only for user folders;
     * the five fixed ones are ignored. pos indexes folderArray, so it must refer to the list the
     * adapter was last given.
     */
    @Override
    public void OnItemClick(int type, int pos) {
        if (type == 1) {
            Intent intent = new Intent(getApplicationContext(), HideItemActivity.class);
            intent.putExtra("selectedFolderPath", folderArray.get(pos));
            startActivity(intent);
        } else if (type == 2) {
            String folder = new File(folderArray.get(pos)).getName();
            if (!folder.equals("Video") && !folder.equals("Photo") && !folder.equals("Audio")
                    && !folder.equals("File") && !folder.equals("Note")) {
                Dialog d = new Dialog(this, R.style.CustomDialog);
                LayoutInflater factory = getLayoutInflater();
                final View view = factory.inflate(R.layout.dialog_select_folder, null);
                view.setBackgroundDrawable(new BitmapDrawable());
                d.setContentView(view);
                TextView title = view.findViewById(R.id.title);
                title.setText(new File(folderArray.get(pos)).getName());
                RecyclerView recyclerView = view.findViewById(R.id.recycler);
                ArrayList<String> array = new ArrayList<>();
                array.add(getResources().getString(R.string.rename));
                array.add(getResources().getString(R.string.delete));
                GalleryActivity.FolderAdapter optionsAdapter = new GalleryActivity.FolderAdapter(this, array);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
                recyclerView.setAdapter(optionsAdapter);
                Button btn_ok = view.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!GalleryActivity.selectedPath.equals("")) {
                            // The choice is matched by endsWith on the localized rename and delete
                            // strings, the same strings placed in the options list above.
                            if (GalleryActivity.selectedPath.endsWith(getResources().getString(R.string.rename))) {
                                d.dismiss();
                                Dialog d = new Dialog(HomeActivity.this, R.style.CustomDialog);
                                LayoutInflater factory = getLayoutInflater();
                                final View view = factory.inflate(R.layout.dialog_folder_name, null);
                                view.setBackgroundDrawable(new BitmapDrawable());
                                EditText edt_folder = view.findViewById(R.id.edt_folder);
                                edt_folder.setText(new File(folderArray.get(pos)).getName());
                                TextView title = view.findViewById(R.id.title);
                                title.setText(getResources().getString(R.string.rename));
                                d.setContentView(view);

                                Button btn_ok = view.findViewById(R.id.btn_ok);
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Rename is refused when the name is unchanged or when any
                                        // entry of that name already exists in the main folder.
                                        if (edt_folder.getText().toString().equals(new File(folderArray.get(pos)).getName()) || new File(Constant.folderPath, edt_folder.getText().toString()).exists()) {
                                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.folder_exists_msg), Toast.LENGTH_SHORT).show();
                                        } else {
                                            String newFolderPath = Constant.folderPath + "/" + edt_folder.getText().toString();
                                            File newFolder = new File(newFolderPath);
                                            if (!newFolder.exists()) {
                                                newFolder.mkdir();
                                            }

                                            // For each file in the old folder that has a database
                                            // row, the row's hide path is set to the same file
                                            // name under the new folder and its folder name to the
                                            // new name. Files without a row are skipped.
                                            File file = new File(folderArray.get(pos));
                                            File[] files = file.listFiles();
                                            for (File f : files) {
                                                String path = f.getAbsolutePath();
                                                HideList hideItem = db.getSingleHideList(path);
                                                if (hideItem == null) continue;
                                                File prevFile = new File(path);
                                                File newFile = new File(newFolderPath + "/" + prevFile.getName());
                                                prevFile.getParentFile().renameTo(newFolder);

                                                hideItem.setHidePath(newFile.getAbsolutePath());
                                                hideItem.setFolderName(edt_folder.getText().toString());
                                                db.updateHideItem(hideItem);
                                            }
                                            // The old and new folder names go to
                                            // BackupService.Companion.updateFolderName. Then the
                                            // old directory is renamed and the grid is rebuilt.
                                            BackupService.Companion.updateFolderName(HomeActivity.this, new File(folderArray.get(pos)).getName(), edt_folder.getText().toString());
                                            File oldFolder = new File(folderArray.get(pos));
                                            oldFolder.renameTo(newFolder);
                                            getFolderList();
                                            HomeActivity.adapter.newList(folderArray);
                                            HomeActivity.adapter.notifyDataSetChanged();
                                            d.dismiss();
                                        }
                                    }
                                });

                                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                                btn_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.dismiss();
                                    }
                                });

                                d.show();
                            } else if (GalleryActivity.selectedPath.endsWith(getResources().getString(R.string.delete))) {
                                d.dismiss();
                                Dialog d = new Dialog(HomeActivity.this, R.style.CustomDialog);
                                LayoutInflater factory = getLayoutInflater();
                                final View view = factory.inflate(R.layout.dialog_delete, null);
                                view.setBackgroundDrawable(new BitmapDrawable());
                                d.setContentView(view);
                                TextView msg = view.findViewById(R.id.msg);
                                msg.setText(getString(R.string.delete_msg) + " " + new File(folderArray.get(pos)).getName() + " file?");
                                Button btn_yes = view.findViewById(R.id.btn_yes);
                                btn_yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Each file in the chosen folder is deleted along with its
                                        // database row, found by path. Then
                                        // BackupService.Companion.deleteFolder receives the folder
                                        // name. File.delete removes a directory only when it is
                                        // empty, which is why the children go first.
                                        if (folderArray != null) {
                                            if (folderArray.size() > 0) {
                                                for (String s : folderArray) {
                                                    if (s.equals(folderArray.get(pos))) {
                                                        for (File f : new File(s).listFiles()) {
                                                            f.delete();
                                                            db.deleteHideItem(f.getPath());
                                                        }

                                                        BackupService.Companion.deleteFolder(HomeActivity.this, new File(folderArray.get(pos)).getName());
                                                    }
                                                }
                                                new File(folderArray.get(pos)).delete();
                                            } else {
                                                new File(folderArray.get(pos)).delete();
                                            }
                                        }
                                        getFolderList();
                                        HomeActivity.adapter.newList(folderArray);
                                        HomeActivity.adapter.notifyDataSetChanged();
                                        d.dismiss();
                                    }
                                });

                                Button btn_no = view.findViewById(R.id.btn_no);
                                btn_no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        d.dismiss();
                                    }
                                });

                                d.show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button btn_cancel = view.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                d.show();
            }
        }
    }

    /* method to hide list */
    public void hideList(String path) {
        // Moves each path in selectedMedia into the folder at path. Images are decoded and written
        // again as JPEG at quality 90, named <timestamp>.jpg whatever their source format, so
        // photo.png becomes a .jpg. For each item, a backup run is started and a media-scan
        // broadcast is sent for the original path.
        if (selectedMedia != null) {
            for (int i = 0; i < selectedMedia.size(); i++) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(selectedMedia.get(i), options);
                // Constant.newBitmap receives the source file and the decoded bitmap, and its
                // result replaces the bitmap. A file that does not decode leaves bitmap null,
                // which skips the image write below.
                if (bitmap != null)
                    bitmap = Constant.newBitmap(new File(selectedMedia.get(i)), bitmap);

                File destFile;
                String time = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
                FileOutputStream fileOutputStream;
                String mediaPath = selectedMedia.get(i);
                if (mediaPath != null) {
                    // Image detection is a substring test over the listed spellings: .jpg, .JPG,
                    // .png, .PNG, .jpeg, .JPEG and .webp. Other mixes of case match none of them.
                    if (mediaPath.contains(".jpg") || mediaPath.contains(".png") || mediaPath.contains(".PNG") || mediaPath.contains(".jpeg") || mediaPath.contains(".JPG") || mediaPath.contains(".JPEG") || mediaPath.contains(".webp")) {
                        String newFileName = time + ".jpg";
                        destFile = new File(path, newFileName);
                        if (bitmap != null) {
                            try {
                                fileOutputStream = new FileOutputStream(destFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                // The row is written only after the JPEG has been flushed and
                                // closed, and the original is deleted last. A failed write
                                // therefore leaves the source in place and writes no row.
                                db.insertHideItem(mediaPath, destFile.getAbsolutePath(), destFile.getParentFile().getName());
                                new File(mediaPath).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (mediaPath.contains(".mp4")) {
                        // Videos are matched by .mp4 anywhere in the path and copied unchanged as
                        // <timestamp>.mp4. A copy failure keeps the source and writes no row.
                        String newFileName = time + ".mp4";
                        destFile = new File(path, newFileName);
                        try {
                            Constant.copyFile(new File(mediaPath), destFile);
                            db.insertHideItem(mediaPath, destFile.getAbsolutePath(), destFile.getParentFile().getName());
                            new File(mediaPath).delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Starts the backup service after every item, without the Pref backup check
                    // that startBackup applies.
                    BackupService.Companion.startFileBackUp(this);

                    Intent serviceIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    serviceIntent.setData(Uri.fromFile(new File(mediaPath)));
                    sendBroadcast(serviceIntent);
                }
            }
        }
    }


    /**
     * Needs mGoogleSignInClient from googleAuthentication, so before the first onResume the call
     * does nothing.
     */
    public final void googleSignIn() {
        if (mGoogleSignInClient != null)
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Only RESULT_OK answers are acted on. A sign-in result is parsed, and a granted Drive consent
     * reruns googleAuthentication, which retries the Drive query. Cancelled flows leave the header
     * as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            googleAuthentication();
        }
    }

    /**
     * Builds a sign-in client that asks for the email address, then branches on the cached
     * account. A signed-in user gets the profile header and Drive access. Otherwise the default
     * header appears, plus the cloud sync prompt on first launch only.
     */
    private void googleAuthentication() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient =
                GoogleSignIn.getClient(this, gso);


        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleSignInAccount != null) {
            Log.d("MyMessage", "USER LOGED IN ALREADY");

            updateUserProfile(googleSignInAccount);

        } else {
            Log.d("MyMessage", "USER NOT LOGED IN");
            defaultProfile();

            checkIsFirstAppLaunch();
        }

    }

    /**
     * The signed-out header hides the account layout and shows the app header in its place.
     */
    public void defaultProfile() {
        userHeader.setVisibility(View.GONE);
        appHeader.setVisibility(View.VISIBLE);
    }

    /**
     * getResult with ApiException.class throws that exception when sign-in failed. Only its status
     * code is logged, and the header stays unchanged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                updateUserProfile(account);
            }

        } catch (ApiException e) {
            Log.w("signInResult", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The first-launch flag is cleared as soon as the prompt is shown, before a choice is made.
     * The prompt cannot be cancelled. Skip stores backup as disabled; Enable stores it as enabled
     * and starts sign-in.
     */
    private void checkIsFirstAppLaunch() {
        isFirstAppLaunch = Pref.getIsFirstLaunch(this);

        if (isFirstAppLaunch) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            View view = getLayoutInflater().inflate(R.layout.cloud_sync_dialog_layout, null);
            builder.setView(view);
            builder.setCancelable(false);

            final AlertDialog cloudSyncDialog = builder.create();
            cloudSyncDialog.show();
            view.findViewById(R.id.skipForNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pref.setBackupEnabled(HomeActivity.this, false);
                    cloudSyncDialog.dismiss();
                }
            });

            view.findViewById(R.id.enableCloudSync).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pref.setBackupEnabled(HomeActivity.this, true);
                    cloudSyncDialog.dismiss();
                    googleSignIn();
                }
            });
            Pref.setIsFirstLaunch(this, false);
        }
    }

    /**
     * Shows the user header with name and email when present. It loads the account photo with
     * Glide, or a placeholder when there is none, then opens Drive access for the account.
     */
    private void updateUserProfile(@NonNull GoogleSignInAccount account) {
        Log.d("MyMessage", "UPDATE USER PROFILE");
        userHeader.setVisibility(View.VISIBLE);
        appHeader.setVisibility(View.GONE);

        String personName = account.getDisplayName();
        String personEmail = account.getEmail();
        if (personName != null)
            userName.setText(personName);
        if (personEmail != null)
            userEmail.setText(personEmail);

        if (account.getPhotoUrl() != null) {
            String personPhoto = String.valueOf(account.getPhotoUrl());
            Glide.with(this).load(personPhoto).into(userImg);
        } else {
            Glide.with(this).load(R.drawable.user_empty_profile).into(userImg);
        }

        accessUserDrive(account);
    }

    private void accessUserDrive(GoogleSignInAccount googleSignInAccount) {
        Log.d("MyMessage", "ACCESS USER DRIVE");

        // The DRIVE_FILE and DRIVE_APPDATA scopes limit access to files this app created and to
        // its hidden app data folder. The credential is bound to the signed-in account.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Arrays.asList(DriveScopes.DRIVE_FILE, DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(googleSignInAccount.getAccount());

        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();

        // The helper wraps the Drive client just built, and the file query starts right after.
        mDriveServiceHelper = new DriveServiceHelper(this, googleDriveService);
        getGoogleDriveFiles();
    }

    private void getGoogleDriveFiles() {
        Log.d("MyMessage", "GOOGLE DRIVE FILE GET TASK");

        // queryFiles may return null. In that case no listener is attached, and no restore or
        // backup follows.
        Task<FileList> getFileTask = mDriveServiceHelper.queryFiles();
        if (getFileTask != null) {
            getFileTask.addOnCompleteListener(new OnCompleteListener<FileList>() {
                @Override
                public void onComplete(@NonNull Task<FileList> task) {
                    Log.d("MyMessage", "ON GDRIVE TASK COMPLETE LISTENER");

                    // On success, the restore service starts, then a backup if enabled. getResult
                    // on a failed task throws a wrapper, so the original cause is read from
                    // task.getException. A UserRecoverableAuthIOException carries the consent
                    // intent, which is launched with REQUEST_AUTHORIZATION.
                    try {
                        FileList result = task.getResult();
                        if (result != null) {

                            result.getFiles();
                        }
                        checkFilesToRestore();
                        startBackup();
                    } catch (Exception e) {
                        if (task.getException() instanceof UserRecoverableAuthIOException) {
                            UserRecoverableAuthIOException ex = (UserRecoverableAuthIOException) task.getException();
                            startActivityForResult(ex.getIntent(), REQUEST_AUTHORIZATION);
                        }
                        Log.e("TAG", e.getMessage());
                    }
                }
            });
        }
        if (getFileTask != null) {
            // Failures also reach the complete listener above; this listener only logs.
            getFileTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("MyMessage", "ON GDRIVE TASK FAILED LISTENER");
                }
            });
        }
    }

    /**
     * Runs after each successful Drive query, so a restore is requested on every resume of a
     * signed-in user.
     */
    public final void checkFilesToRestore() {
        Log.d("MyMessage", "ON GDRIVE TASK COMPLETE LISTENER");
        RestoreBackupService.Companion.startActionRestoreBackUp(this);

    }

    /**
     * Starts a backup only when the user has enabled backup and the service is not already
     * running, as GlobalData.isMyServiceRunning reports.
     */
    public final void startBackup() {
        if (Pref.getBackupEnabled(this) && !GlobalData.isMyServiceRunning(BackupService.class, this)) {
            BackupService.Companion.startFileBackUp(this);
        }
    }

    @Override
    protected void onPause() {
        // ShakeClose.Pause pairs with the ShakeClose.resume call in onResume.
        super.onPause();
        ShakeClose.Pause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One to three stars only fill the stars and show a thanks text. Four or five open the store
     * listing, store rate_done as true and close the dialog; from then on, showExitAd offers the
     * plain exit dialog instead. The exit text finishes the activity.
     */
    private void Rating_dialog() {
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.GdxTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.BLACK);
        // An alpha of 150 out of 255 gives a black backdrop that is about 59 percent opaque.
        back.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.rate_dialog);
        final ImageView star_1 = dialog.findViewById(R.id.star_1);
        final ImageView star_2 = dialog.findViewById(R.id.star_2);
        final ImageView star_3 = dialog.findViewById(R.id.star_3);
        final ImageView star_4 = dialog.findViewById(R.id.star_4);
        final ImageView star_5 = dialog.findViewById(R.id.star_5);
        final TextView rate_des = dialog.findViewById(R.id.rate_des);
        final TextView txt_exit = dialog.findViewById(R.id.txt_exit);

        // Not shown when the activity is already finishing. The listeners below are attached
        // either way.
        if (!HomeActivity.this.isFinishing()) {
            dialog.show();
        }

        star_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                star_1.setImageResource(R.drawable.star_fill_icon);
                star_2.setImageResource(R.drawable.star_empty_icon);
                star_3.setImageResource(R.drawable.star_empty_icon);
                star_4.setImageResource(R.drawable.star_empty_icon);
                star_5.setImageResource(R.drawable.star_empty_icon);
                rate_des.setText(getResources().getString(R.string.thanx_rating_msg));
            }
        });

        star_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                star_1.setImageResource(R.drawable.star_fill_icon);
                star_2.setImageResource(R.drawable.star_fill_icon);
                star_3.setImageResource(R.drawable.star_empty_icon);
                star_4.setImageResource(R.drawable.star_empty_icon);
                star_5.setImageResource(R.drawable.star_empty_icon);
                rate_des.setText(getResources().getString(R.string.thanx_rating_msg));
            }
        });

        star_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                star_1.setImageResource(R.drawable.star_fill_icon);
                star_2.setImageResource(R.drawable.star_fill_icon);
                star_3.setImageResource(R.drawable.star_fill_icon);
                star_4.setImageResource(R.drawable.star_empty_icon);
                star_5.setImageResource(R.drawable.star_empty_icon);
                rate_des.setText(getResources().getString(R.string.thanx_rating_msg));
            }
        });

        star_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                star_1.setImageResource(R.drawable.star_fill_icon);
                star_2.setImageResource(R.drawable.star_fill_icon);
                star_3.setImageResource(R.drawable.star_fill_icon);
                star_4.setImageResource(R.drawable.star_fill_icon);
                star_5.setImageResource(R.drawable.star_empty_icon);
                HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + HomeActivity.this.getPackageName())));

                Pref.setBooleanValue(ContextUtils.getContext(), "rate_done", true);
                dialog.dismiss();
            }
        });

        star_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                star_1.setImageResource(R.drawable.star_fill_icon);
                star_2.setImageResource(R.drawable.star_fill_icon);
                star_3.setImageResource(R.drawable.star_fill_icon);
                star_4.setImageResource(R.drawable.star_fill_icon);
                star_5.setImageResource(R.drawable.star_fill_icon);
                HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + HomeActivity.this.getPackageName())));

                Pref.setBooleanValue(ContextUtils.getContext(), "rate_done", true);
                dialog.dismiss();
            }
        });

        txt_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                HomeActivity.this.finish();
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the shared interstitial from AdManager if it has already loaded. It sets a listener
     * that marks adClose and requests the next ad once this one closes. Any exception is printed
     * and ignored, so ad problems do not stop onCreate.
     */
    public void showInterstitial() {
        try {
            final com.google.android.gms.ads.InterstitialAd ad = AdManager.getInstance().getAd();
            if (ad.isLoaded()) ad.show();

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adClose = true;
                    ad.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a loaded ad, the exit or rating dialog appears only after the ad closes, through the
     * listener; without one, it appears at once, and rate_done picks which dialog. This listener
     * replaces the one from showInterstitial on the shared ad, so adClose is no longer set
     * afterwards.
     */
    public void showExitAd() {

        try {
            final com.google.android.gms.ads.InterstitialAd ad = AdManager.getInstance().getAd();
            if (ad.isLoaded()) ad.show();
            else {
                if (Pref.getBooleanValue(getApplicationContext(), "rate_done", false)) {
                    Exit_dialog();
                } else {
                    Rating_dialog();
                }
            }

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    ad.loadAd(new AdRequest.Builder().build());
                    if (Pref.getBooleanValue(getApplicationContext(), "rate_done", false)) {
                        Exit_dialog();
                    } else {
                        Rating_dialog();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Yes finishes the activity; No just closes the dialog.
     */
    public void Exit_dialog() {

        Dialog d = new Dialog(this, R.style.CustomDialog);
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_exit, null);
        view.setBackgroundDrawable(new BitmapDrawable());
        d.setContentView(view);

        Button btn_yes = view.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                d.dismiss();
            }
        });

        Button btn_no = view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * The request marks one device id to receive test ads. The adaptive size has to be set on the
     * view before loadAd is called.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder()

                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

        // Step 4 - Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Step 5 - Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Anchored adaptive banners take the width in dp: the pixel width divided by density. For
     * example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Fetches the promotion JSON on a worker thread and copies its fields into the activity, then
     * onPostExecute shows the dialog on the main thread. The argument passed to execute is not
     * read; the field CHOOSE_SERVER_URL, which holds the same string, is used instead.
     */
    private class FetchPromoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            HttpHandler httpHandler = new HttpHandler();
            String jsonStr = httpHandler.makeServiceCall(CHOOSE_SERVER_URL);

            // A null body leaves every field as it was. A status_code of 1 fills the app fields
            // from data. A missing key throws JSONException, which is printed, and the fields
            // parsed before it keep their new values.
            if (jsonStr != null) {
                try {
                    jsonObj = new JSONObject(jsonStr);
                    status_code = jsonObj.getInt("status_code");

                    if (status_code == 1) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        is_update = data.getBoolean("is_update");
                        application_name = data.getString("app_name");
                        promoPackageName = data.getString("app_package_name");
                        app_description = data.getString("app_desc");
                        app_icon = data.getString("app_icon");
                        app_rate = data.getString("app_rating");
                    }


                } catch (final JSONException e) {
                    System.out.println("====>>"+e);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // status_code stays 0 until a response containing that key is parsed, so a failed call
            // on a fresh activity shows nothing.
            if (status_code != 0) {
                showPromoDialog();
            }
        }

    }

    /**
     * Written by FetchPromoTask on its worker thread and read on the main thread in onPostExecute
     * and showPromoDialog. AsyncTask makes the background writes visible to onPostExecute.
     */
    int status_code;
    /**
     * Base address; onCreate appends the package and version query to it.
     */
    String CHOOSE_SERVER_URL = "http://promo.example/every_app_ads/check.php?";
    JSONObject jsonObj;
    String PACKAGE_NAME, versionName;
    boolean is_update;
    String application_name, promoPackageName, app_description, app_icon, app_rate;

    /**
     * Fills the promotion layout from the parsed fields: the name, the rating and the description,
     * with the icon loaded through Glide. is_update picks the button text UPDATE NOW or INSTALL
     * NOW, and the button opens the store listing of promoPackageName.
     */
    public void showPromoDialog() {

        Dialog dialog = new Dialog(HomeActivity.this, R.style.GdxTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable back = new ColorDrawable(Color.BLACK);
        back.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.staticsads_layout);

        ImageView logo = dialog.findViewById(R.id.logo);
        ImageView closeButton = dialog.findViewById(R.id.close);

        TextView app_name = dialog.findViewById(R.id.app_name);
        TextView descp = dialog.findViewById(R.id.app_description);
        TextView app_rating = dialog.findViewById(R.id.star);


        Button install = dialog.findViewById(R.id.btn_install);


        // DiskCacheStrategy.ALL keeps both the downloaded icon and its resized form on disk, so a
        // later promotion with the same icon address can load it from disk.
        Glide.with(getApplicationContext()).load(app_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);

        app_name.setText("" + application_name);

        app_rating.setText(app_rate + " \u2b50 |");

        descp.setText("\ud83d\udd25" + app_description);

        if (is_update) {
            install.setText("UPDATE NOW");
        } else {
            install.setText("INSTALL NOW");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();


            }
        });

        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + promoPackageName)));
                dialog.dismiss();

            }
        });


        dialog.show();

        // The show time stored here is what the three-hour check in onCreate measures from.
        Date date = Calendar.getInstance().getTime();
        Pref.setLongValue(getApplicationContext(), "adsLoadTime", date.getTime());

    }

}
