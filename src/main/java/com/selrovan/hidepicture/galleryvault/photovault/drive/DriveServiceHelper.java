/*
 * Runs Google Drive requests through the one Drive client in mDriveService: finding files and
 * folders, creating folders, uploading, downloading, renaming and deleting. Methods named
 * withOutTask or WithoutTask block the calling thread and report failure through a holder with a
 * null id, a null FileList or false, not by throwing. The Task methods instead queue their
 * Callable on mExecutor, a single background thread, so those requests run one at a time in the
 * order they were submitted. Names placed inside query strings go through escapeQueryValue, and
 * every search is limited to the "drive" space.
 */
package com.selrovan.hidepicture.galleryvault.photovault.drive;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DriveServiceHelper {
    public final Drive mDriveService;
    /**
     * There is one thread per helper, so queued Tasks from deleteFolderFile, queryFiles and
     * renameFolder never run in parallel, and a slow request delays the ones after it.
     */
    private final Executor mExecutor ;
    /**
     * Exposes the folder MIME type through getTYPE_GOOGLE_DRIVE_FOLDER; renameFolder reads it this
     * way.
     */
    public static final Companion Companion = new Companion();

    /**
     * The MIME type Drive gives folders; it filters folder searches and is set when creating and
     * renaming folders. It is a non-final static, so assigning it changes every later query in
     * every helper.
     */
    public static String TYPE_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";
    /**
     * Read only by queryFiles, to start the consent screen; it stays null when the one-argument
     * constructor is used.
     */
    Activity activity;

    public DriveServiceHelper(Activity activity, Drive mDriveService) {
        this.mDriveService = mDriveService;
        this.activity = activity;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Leaves activity null; RestoreBackupService builds the helper this way and calls only
     * blocking methods.
     */
    public DriveServiceHelper(Drive mDriveService) {
        this.mDriveService = mDriveService;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    // Escapes a value for use inside a single-quoted Drive query string.
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so "it's" becomes it\'s. In the other
        // order, the backslash just added would be doubled to it\\'s, and the quote would end the
        // string again.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Searches by name across the whole drive, not only under ParentID, and returns the first
     * match out of the trash. If there is no match, it creates the folder under ParentID, or under
     * root when ParentID is null. A new folder gets only its id set, so its name stays null. A
     * failed search or creation returns a holder with a null id.
     */
    public final GoogleDriveFileHolder createFolderIfNotExist(String folderName, String ParentID) {
        FileList execute;
        List<String> parents = new ArrayList<>();
        GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();

        try {
            execute = mDriveService.files().list().setQ("mimeType = '" + TYPE_GOOGLE_DRIVE_FOLDER + "' and name = '" + escapeQueryValue(folderName) + "' and trashed = false")
                    .setSpaces("drive").execute();
        } catch (IOException e) {
            Log.e("MyMessage", "EXCEPTION  : " + e.toString() + " : " + e.getMessage());
            e.printStackTrace();
            return googleDriveFileHolder;
        }

        // Drive may return several folders with this name; with no orderBy set, the first one in
        // the response is used.
        if (execute.getFiles().size() > 0) {
            Log.d("MyMessage", "FOLDER ALREADY CREATED RESULT : " + execute.toString());
            googleDriveFileHolder.setId(execute.getFiles().get(0).getId());
            googleDriveFileHolder.setName(execute.getFiles().get(0).getName());

        } else {
            File file = null;

            // "root" is Drive's alias for the top of the user's My Drive.
            if (ParentID == null)
              parents.add("root");
            else
                parents.add(ParentID);

            try {
                file = this.mDriveService.files().create(new File()
                                .setParents(parents)
                                .setMimeType(TYPE_GOOGLE_DRIVE_FOLDER)
                                .setName(folderName)).execute();
                } catch (IOException e) {
                    e.printStackTrace();
            }


            if (file != null) {
                Log.d("MyMessage", "FOLDER CREATION RESULT : " + file.toString());
                googleDriveFileHolder.setId(file.getId());
            } else {
                try {
                    throw new IOException("Null result when requesting file creation.");
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }


        return googleDriveFileHolder;
    }


    /**
     * Uploads under parentID first. If parentID is null or that upload throws, it uploads again
     * with "root" as its only parent. The Drive name is the local file's name.
     */
    public final GoogleDriveFileHolder uploadFileWithoutTask(java.io.File fileToUpload, String mimeType, String parentID) {
        File file;
        List<String> parents = new ArrayList<>();
        GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();
        if(parentID!=null) {
            try {
                parents.add(parentID);
                // The metadata sets the name, type and parent, and FileContent sends the local
                // file's bytes as the body with the same MIME type.
                file = this.mDriveService.files().create(new File()
                        .setParents(parents)
                        .setMimeType(mimeType)
                        .setName(fileToUpload.getName()),
                        new FileContent(mimeType, fileToUpload)).execute();

                googleDriveFileHolder.setId(file.getId());
                googleDriveFileHolder.setName(file.getName());
                return googleDriveFileHolder;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        try{
            // After a failed first try the list still holds parentID, so it is cleared to leave
            // "root" as the only parent.
            parents.clear();
            parents.add("root");
            file = this.mDriveService.files().create(new File()
                    .setParents(parents)
                    .setMimeType(mimeType)
                    .setName(fileToUpload.getName()),
                    new FileContent(mimeType, fileToUpload)).execute();
        } catch(IOException e){
            e.printStackTrace();
            file= null;
        }

        googleDriveFileHolder.setId(file.getId());
        googleDriveFileHolder.setName(file.getName());

        return googleDriveFileHolder;
    }


    /**
     * The Task resolves to null in every case: a null fileId, a success, or a failure, which is
     * only logged. Drive's files.delete removes the item for good without moving it to the trash,
     * and a folder's descendants go with it.
     */
    public final Task<Void> deleteFolderFile(final String fileId) {
        return Tasks.call(this.mExecutor, new Callable<Void>() {

            public Void call() throws Exception {
                if (fileId == null) {
                    return null;
                }
                try {
                    mDriveService.files().delete(fileId).execute();
                    return null;
                } catch (Exception e) {
                    Log.e("DeletingFolder", String.valueOf(e.getMessage()));
                    return null;
                }
            }
        });
    }

    public final Task<FileList> queryFiles() {
        return Tasks.call(this.mExecutor, new Callable<FileList>() {

            public FileList call() {
                try {
                    // Lists only trashed items, and only the first page: nextPageToken is
                    // requested but never followed.
                    return mDriveService.files().list().setQ("trashed=true")
                            .setFields("nextPageToken, files(id, name,thumbnailLink,iconLink,size,trashed,trashedTime,createdTime,description,hasThumbnail,mimeType)")
                            .setSpaces("drive").execute();
                } catch (UserRecoverableAuthIOException ex) {

                    // Drive supplies the consent intent, which is started with
                    // HomeActivity.REQUEST_AUTHORIZATION. Both this case and any IOException give
                    // the Task a null result.
                    activity.startActivityForResult(ex.getIntent(), HomeActivity.REQUEST_AUTHORIZATION);
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Holds the first folder with this exact name out of the trash. The id is null when nothing
     * matches or the request fails.
     */
    public final GoogleDriveFileHolder searchFolderwithOutTask(String folderName) {
        GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();

        try {
            // Uses the same filter as createFolderIfNotExist and fetches more fields, though only
            // id and name are copied.
            FileList fileList = mDriveService.files().list().setQ("mimeType = '" + TYPE_GOOGLE_DRIVE_FOLDER + "' and name = '" + escapeQueryValue(folderName) + "' and trashed = false")
                    .setSpaces("drive").setFields("nextPageToken, files(id, name,thumbnailLink,iconLink,size,trashed,trashedTime,createdTime,description,hasThumbnail,mimeType)")
                    .execute();
            if (fileList.getFiles().size() > 0) {
                googleDriveFileHolder.setId(fileList.getFiles().get(0).getId());
                googleDriveFileHolder.setName(fileList.getFiles().get(0).getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return googleDriveFileHolder;
    }

    public final Task<File> renameFolder(String newName, final String folderId) {

        return Tasks.call(this.mExecutor, new Callable<File>() {

            public File call() throws Exception {
                try {
                    File file = new File();
                    // The update body holds only the name and MIME type, so Drive leaves other
                    // metadata and the parents as they are. An IOException yields a null result,
                    // and other exceptions fail the Task.
                    file.setName(newName).setMimeType(Companion.getTYPE_GOOGLE_DRIVE_FOLDER());
                    return mDriveService.files().update(folderId, file).execute();
                } catch (IOException e) {
                    Log.e("RenamingFile ", String.valueOf(e.getMessage()));
                    return null;
                }
            }
        });
    }

    /**
     * Returns folders from anywhere in the drive, including trashed ones, since the query has no
     * trashed clause. Only the first page is read, and any exception is swallowed and gives null.
     */
    public FileList searchFolderswithOutTask() {

        FileList fileList = null;
        try {
            fileList = mDriveService.files().list().setQ("mimeType = '" + TYPE_GOOGLE_DRIVE_FOLDER + "'")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name,thumbnailLink,iconLink,size,trashed,trashedTime,createdTime,description,hasThumbnail,mimeType)")
                    .execute();

        } catch (Exception e) {

        }
        return fileList;
    }




    public final boolean downloadFileWithoutTask(java.io.File file, String fileId) {

        boolean status = true;
        // Opening the stream creates or empties the local file before the download starts, so a
        // failure can leave an empty or partial file there. The stream is closed on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);

        } catch (Exception e) {
            status= false;
            Log.e("FileDownloading", "Error : " + e.getMessage());
        }
        return status;
    }


    /**
     * Lists the direct children of folderId of any type, including subfolders and trashed items,
     * with only id, name and mimeType filled. Only the first page is read, and any exception gives
     * null.
     */
    public final FileList searchFileswithOutTask(String folderId) {
        FileList fileList = null;
        try {
            fileList = mDriveService.files().list().setQ("'" + folderId + "' in parents")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name,mimeType)")
                    .execute();

        } catch (Exception e) {

        }

        return fileList;
    }




    /**
     * mimeType must be the exact MIME type to match, and folderId must be a Drive id, not a name. The
     * id is null when nothing matches.
     */
    public final GoogleDriveFileHolder searchFileWithoutTask(String fileName, String folderId, String mimeType) {
        FileList execute;
        GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();

        try {
            // There is no trashed clause here, so an item in the trash can still match.
            Drive.Files.List request = this.mDriveService.files().list().setQ("mimeType = '" + mimeType + "' and name = '" + escapeQueryValue(fileName) + "' and '" + folderId + "' in parents").setFields("nextPageToken, files(id, name,thumbnailLink,iconLink,size,trashed,trashedTime,createdTime,description,hasThumbnail,mimeType)");
            execute = request.setSpaces("drive").execute();
            if (execute.getFiles().size() > 0) {
                googleDriveFileHolder.setId(execute.getFiles().get(0).getId());
                googleDriveFileHolder.setName(execute.getFiles().get(0).getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return googleDriveFileHolder;
    }

    
    /**
     * Holds no state; getTYPE_GOOGLE_DRIVE_FOLDER reads the static field at call time.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTYPE_GOOGLE_DRIVE_FOLDER() {
            return TYPE_GOOGLE_DRIVE_FOLDER;
        }
    }
}
