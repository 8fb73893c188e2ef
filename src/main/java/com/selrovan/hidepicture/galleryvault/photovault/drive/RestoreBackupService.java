package com.selrovan.hidepicture.galleryvault.photovault.drive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public final class RestoreBackupService extends IntentService {
    public static final Companion Companion = new Companion();

    /**
     * Static shortcut to Companion.startActionRestoreBackUp, so callers need not go through the
     * Companion field.
     */
    public static final void startActionRestoreBackUp(Context context) {
        Companion.startActionRestoreBackUp(context);
    }

    public RestoreBackupService() {
        // Call the superclass constructor with the name for the worker thread
    super("RestoreBackupService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so the blocking Drive
     * calls below are allowed here. A null intent or any other action is ignored.
     */
    public void onHandleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (!action.equals("com.selrovan.hidepicture.galleryvault.photovault.drive.RestoreBackUp")) {
            return;
        }
        handleActionRestoreBackup();
    }

    private final void handleActionRestoreBackup() {
        // Null when nobody is signed in, and then the service does nothing and reports nothing.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        Log.d("MyMessage", "HANDLE ACTION RESTORE BACKUP : " + (lastSignedInAccount != null));
        if (lastSignedInAccount != null) {
            List<String> scope = new ArrayList<>();
            // With the drive.file scope, Drive shows the app only the files it created or opened,
            // so the folder listing below covers those and not the user's whole drive.
            scope.add(DriveScopes.DRIVE_FILE);
            scope.add(DriveScopes.DRIVE_APPDATA);
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, scope);
            credential.setSelectedAccount(lastSignedInAccount.getAccount());
            Drive driveService =  new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName(getString(R.string.app_name)).build();
            DriveServiceHelper driveServiceHelper = new DriveServiceHelper(driveService);
            Log.d("MyMessage", "mDriveServiceHelper : " + true);
            // Trashed folders are included, and only the first page is read.
            FileList folderList = driveServiceHelper.searchFolderswithOutTask();
            Log.d("MyMessage", "folderList : " + (folderList != null));
            if (folderList != null) {
                List<File> files = folderList.getFiles();
                Log.d("MyMessage", "folderList : " + folderList.getFiles().size() + ' ' + (folderList.getFiles() != null) + " : " + (files.size() > 0));

                if (folderList != null && folderList.getFiles()!=null && folderList.getFiles().size() > 0) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(this);
                    for (File driveFolder : folderList.getFiles()) {

                        Log.d("MyMessage", "Folder Name : "+driveFolder.getName());
                        String folderName = driveFolder.getName();

                        FileList filesList = driveServiceHelper.searchFileswithOutTask(driveFolder.getId());
                        Log.d("MyMessage", "folderFiles : " + (filesList != null));
                        if (filesList != null) {
                            Log.d("MyMessage", "folderFiles :" + filesList.getFiles().size() + ' '  + (filesList.getFiles() != null) + " : " + (filesList.getFiles().size() > 0));
                            if (filesList != null && filesList.getFiles()!=null &&filesList.getFiles().size() > 0) {
                                for (File file : filesList.getFiles()) {
                                    HideList hideList = new HideList();
                                    Log.d("MyMessage", "File Name : "+file.getName());

                                    // Insert If Not Exist
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + getString(R.string.app_name);
                                    java.io.File folder = new java.io.File(path);

                                    // mkdir makes only the last level. This path is recorded as
                                    // the file's original location, but nothing is written there.
                                    if (!folder.exists()) {
                                        folder.mkdir();
                                    }
                                    hideList.setOriginalPath(path + java.io.File.separator + file.getName());

                                    // The folder name comes from Drive, so it is checked before
                                    // use. A name of ".." resolves to filesDir itself, which fails
                                    // isWithin, and the file is skipped.
                                    java.io.File localFolder = new java.io.File(getFilesDir() + "/hideFolders" + java.io.File.separator + folderName);
                                    if (!isWithin(new java.io.File(getFilesDir() + "/hideFolders"), localFolder)) {
                                        continue;
                                    }

                                    if (!localFolder.exists()) {
                                        // mkdir makes one level only. If hideFolders itself is
                                        // missing this fails, the download below cannot open its
                                        // file, and nothing is recorded.
                                        localFolder.mkdir();
                                    }

                                    java.io.File localFile = new java.io.File(localFolder + java.io.File.separator + file.getName());
                                    // Applies the same check to the file name, so a name such as
                                    // "../x" cannot point outside the folder.
                                    if (!isWithin(localFolder, localFile)) {
                                        continue;
                                    }
                                    hideList.setHidePath(localFile.getAbsolutePath());
                                    // A file already present is neither downloaded nor inserted
                                    // again, so running the restore twice adds no duplicate rows
                                    // for it.
                                    if(!localFile.exists()){

                                       boolean downloaded =  driveServiceHelper.downloadFileWithoutTask(localFile,file.getId());
                                        if(downloaded){
                                            // Inserted only after the bytes are on disk, with the
                                            // folder's Drive name as its folder.
                                            databaseHelper.insertHideItem(hideList.getOriginalPath(),hideList.getHidePath(),folderName);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // The running home screen rebuilds its folder list on the main thread, so it
                    // shows the restored folders.
                    HomeActivity home = Constant.openScreens == null ? null : (HomeActivity) Constant.openScreens.get("HomeActivity");
                    if (home != null) {
                        home.runOnUiThread(home::loadFolder);
                    }
                }
            }
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base plus
     * a separator as a prefix. With base /d/hideFolders, the target /d/hideFolders2/a fails, and
     * so does the base itself. If either path cannot be resolved the result is false, so the
     * caller skips the file.
     */
    private static boolean isWithin(java.io.File base, java.io.File target) {
        try {
            String basePath = base.getCanonicalPath();
            return target.getCanonicalPath().startsWith(basePath + java.io.File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds an explicit intent with the exact action onHandleIntent checks; without that
         * action the service starts and does nothing.
         */
        public final void startActionRestoreBackUp(Context context) {
            Intent intent = new Intent(context, RestoreBackupService.class);
            intent.setAction("com.selrovan.hidepicture.galleryvault.photovault.drive.RestoreBackUp");
            context.startService(intent);
        }
    }
}
