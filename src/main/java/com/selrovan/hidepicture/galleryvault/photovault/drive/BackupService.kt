/*
 * Uploads the app's hidden files to the signed-in user's Google Drive and renames or deletes their
 * Drive copies, driven by intents that the companion object's helpers send to this service. Each
 * action builds its own Drive client from the last signed-in Google account and does nothing when
 * no account is signed in. A backup walks the folders under the app's private "hideFolders"
 * directory, reads each folder's file list from the database, creates any missing Drive folder and
 * uploads only files not already found there. The isPerformingBackUp flag is shared by all
 * actions: the rename and delete paths poll it before starting, and each action sets it during its
 * Drive calls and clears it at the end.
 */
package com.selrovan.hidepicture.galleryvault.photovault.drive

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.Scopes
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.selrovan.hidepicture.galleryvault.photovault.R
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref
import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList
import java.io.File

/**
 * As an IntentService, it handles queued intents one at a time on a single worker thread.
 */
class BackupService : IntentService("BackupService") {
    private val TAG: String = BackupService::class.java.simpleName
    /**
     * True while a Drive operation runs; the rename and delete methods poll it every 100 ms before
     * they begin, and each action clears it when done, success or failure.
     */
    private var isPerformingBackUp = false
    /**
     * Routes by action string; a null intent or any other action does nothing. Missing extras
     * reach the handlers as null.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            FILE_BACKUP -> startFileBackup()
            UPDATE_FOLDER_NAME -> {
                val oldName: String? = intent.getStringExtra("oldName")
                val newName: String? = intent.getStringExtra("newName")
                updateFolderName(oldName, newName)
            }
            DELETE_FOLDER -> {
                val driveName: String? = intent.getStringExtra("driveName")
                deleteFolder(driveName)
            }
            DELETE_FILE -> {
                val fileName: String? = intent.getStringExtra("fileName")
                val driveName: String? = intent.getStringExtra("driveName")
                val mimeType: String? = intent.getStringExtra("mimeType")
                deleteFileFromCloud(fileName, driveName, mimeType)
            }
        }
    }

    /**
     * On Android O and later a low-importance channel with no sound, lights or vibration is
     * created first, because the notification below must name an existing channel there.
     */
    override fun onCreate() {
        super.onCreate()
        var notificationChannel: NotificationChannel? = null
        val CHANNEL_ID = "my_channel_01"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationChannel = NotificationChannel(
                CHANNEL_ID,
                "Cloud Backup Service",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setSound(null, null)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val pendingIntent: PendingIntent
        val intent = Intent(applicationContext, HomeActivity::class.java)
        pendingIntent =
            PendingIntent.getActivity(applicationContext, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification: Notification =
            NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(resources.getString(R.string.app_name))
                .setContentText("Cloud Sync in progress")
                .setSmallIcon(R.drawable.g_drive)
                .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_locked_padlock))
                .setContentIntent(pendingIntent)
                .build()
        // startForegroundService on O and later requires this call soon after start, so it is made
        // in onCreate before any intent is handled; id 1 is the id that onDestroy cancels.
        startForeground(1, notification)
    }

    /**
     * Removes the posted notification with the given id; onDestroy uses it with the foreground id
     * 1.
     */
    fun cancelNotification(id: Int) {
        val nMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nMgr.cancel(id)
    }

    override fun onDestroy() {
        cancelNotification(1)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // REMOVE first: cancel() can't take down a foreground notification, and one detached
            // first would stay posted.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        super.onDestroy()
    }

    // delete file from cloud storage
    private fun deleteFileFromCloud(fileName: String?, driveName: String?, mimeType: String?) {
        // Busy-waits in 100 ms steps until no other Drive operation holds the flag; an interrupted
        // sleep is only logged and the loop goes on.
        while (isPerformingBackUp) {
            try {
                Log.e(TAG, "Waiting to finish backup")
                Thread.sleep(100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The credential asks for the file and app-folder Drive scopes; if no Google account has
        // signed in, the method returns without any Drive call.
        val scope: MutableList<String> = ArrayList()
        scope.add(Scopes.DRIVE_FILE)
        scope.add(Scopes.DRIVE_APPFOLDER)
        val mAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (mAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(this, scope)
            credential.selectedAccount = mAccount.account
            val mService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                .setApplicationName(getString(R.string.app_name))
                .build()
            val driveServiceHelper = DriveServiceHelper(mService)
            try {
                isPerformingBackUp = true
                val cloudFolder = driveServiceHelper.searchFolderwithOutTask(driveName)
                // A null id means no folder with driveName was found, so the delete is skipped
                // without error.
                if (cloudFolder.id != null) {
                    // delete file from cloud drive at given_file path
                    val cloudFile =
                        driveServiceHelper.searchFileWithoutTask(fileName, cloudFolder.id, mimeType)
                    if (cloudFile.id != null) {
                        driveServiceHelper.deleteFolderFile(cloudFile.id)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Cleared in finally so a failed Drive call cannot leave the other actions waiting
                // forever.
                isPerformingBackUp = false
            }
        }
    }

    // delete folder from cloud storage
    private fun deleteFolder(driveName: String?) {
        while (isPerformingBackUp) {
            try {
                Log.e(TAG, "Waiting to finish backup")
                Thread.sleep(100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val scope: MutableList<String> = ArrayList()
        val mAccount = GoogleSignIn.getLastSignedInAccount(this)
        scope.add(Scopes.DRIVE_FILE)
        scope.add(Scopes.DRIVE_APPFOLDER)
        if (mAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(this, scope)
            credential.selectedAccount = mAccount.account
            val mService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                .setApplicationName(getString(R.string.app_name))
                .build()
            val driveServiceHelper = DriveServiceHelper(mService)
            try {
                isPerformingBackUp = true
                // Looks up the Drive folder by its name; its id is then handed to the same delete
                // call used for single files.
                val cloudFolder = driveServiceHelper.searchFolderwithOutTask(driveName)
                if (cloudFolder.id != null) {
                    driveServiceHelper.deleteFolderFile(cloudFolder.id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                isPerformingBackUp = false
            }
        }
    }

    // update drive name field
    private fun updateFolderName(oldName: String?, newName: String?) {
        while (isPerformingBackUp) {
            try {
                Log.e(TAG, "Waiting to finish backup")
                Thread.sleep(100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val scope: MutableList<String> = ArrayList()
        scope.add(Scopes.DRIVE_FILE)
        scope.add(Scopes.DRIVE_APPFOLDER)
        val mAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (mAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(this, scope)
            credential.selectedAccount = mAccount.account
            val mService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                .setApplicationName(getString(R.string.app_name))
                .build()
            val driveServiceHelper = DriveServiceHelper(mService)
            try {
                isPerformingBackUp = true
                // The Drive folder is found by its old name, so renaming depends on the Drive name
                // still matching oldName; when nothing matches, nothing changes.
                val cloudFolder = driveServiceHelper.searchFolderwithOutTask(oldName)
                if (cloudFolder.id != null) {
                    driveServiceHelper.renameFolder(newName, cloudFolder.id)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                isPerformingBackUp = false
            }
        }
    }

    // start backing up files for new data entry
    private fun startFileBackup() {
        // The Wi-Fi-only preference is read before the network check, since it decides whether
        // connectivity matters at all.
        val onlyWifi = Pref.getWiFiSync(this)

        // check if only wifi sync is enabled or not
        var isWiFiConnected = false
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (wifiNetworkInfo != null) {
            // A Wi-Fi network that is still connecting counts as connected here.
            isWiFiConnected = wifiNetworkInfo.isConnectedOrConnecting
        }
        // Backup runs when Wi-Fi-only is off, or when it is on and Wi-Fi is up; with Wi-Fi-only on
        // and Wi-Fi down it returns without work.
        if (onlyWifi) {
            if (isWiFiConnected) {
                // if only wifi enabled and wifi is connected then backup files
                doJob()
            }
        } else {
            // if only wifi sync is disabled then backup all files
            doJob()
        }
    }

    // start backup
    private fun doJob() {
        // Upload pass: for each folder, search Drive for it, create it when absent, then upload
        // each listed file that Drive does not already hold in that folder.
        val scope: MutableList<String> = ArrayList()
        scope.add(Scopes.DRIVE_FILE)
        scope.add(Scopes.DRIVE_APPFOLDER)
        val mAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (mAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(this, scope)
            credential.selectedAccount = mAccount.account
            val mService = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential)
                .setApplicationName(getString(R.string.app_name))
                .build()
            val driveServiceHelper = DriveServiceHelper(mService)
            val db = DatabaseHelper(this)
            // Set only once an account exists; the reset at the end runs either way.
            isPerformingBackUp = true
            try {
                // Each folder on disk gets its file list from the database and is stored in
                // db.foldersmap under its name before the upload pass walks foldersMap.
                val foldersMap = db.foldersmap
                val foldersList: List<FolderModel> = getAllFolders()
                for (f in foldersList) {
                    f.file_list = db.getFolderList(f.name)
                    db.foldersmap[f.name] = f
                }
                // Each folder is tried on its own, so an exception in one folder is logged and the
                // next folder still runs.
                for ((key, value) in foldersMap) {
                    try {

                        // check if cloud root folder exist or not
                        // if not exist then create root folder
                        var cloudFolder = driveServiceHelper.searchFolderwithOutTask(key)
                        // A null name from the search means no Drive folder with this key exists,
                        // so one is created and its holder used for the uploads.
                        if (cloudFolder.name == null) cloudFolder = createFolder(key, driveServiceHelper)
                        // upload files at cloud storage without asynctask
                        if (cloudFolder.id != null) {
                            val hiddenFiles: List<HideList> = value.file_list
                            // loop all  file with id one by one and send to backup process
                            for (hideItem in hiddenFiles) {
                                try {
                                    val file = File(hideItem.hidePath)
                                    // A file's MIME type is built as type plus "/" plus subtype; a
                                    // subtype s with type t gives "t/s", the same string used for
                                    // both the search and the upload.
                                    val mimeSubtype = GlobalData.getFileMimeTypeForDrive(hideItem.hidePath)
                                    val mimeType = GlobalData.getFileTypeForDrive(mimeSubtype) + "/" + mimeSubtype
                                    try {
                                        // check if file exist at cloud or not
                                        // if not exist then upload file to cloud storage
                                        val cloudFile = driveServiceHelper.searchFileWithoutTask(
                                            File(hideItem.hidePath).name,
                                            cloudFolder.id, mimeType
                                        )
                                        // Upload happens only when no match is found, so running
                                        // the backup again only sends files that are new since the
                                        // last run.
                                        if (cloudFile.name == null) {
                                            driveServiceHelper.uploadFileWithoutTask(file, mimeType, cloudFolder.id)
                                            // The last-update preference is stamped with the
                                            // current time in milliseconds as a string after each
                                            // successful upload.
                                            Pref.setLastUpdateTime(this, System.currentTimeMillis().toString())
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // An exception while preparing a file, outside the inner try,
                                    // stops the rest of this folder's files; with three files and
                                    // a failure on the second, the third is skipped but the next
                                    // folder still runs.
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared outside the account check, so the flag ends false even when no account was
        // signed in.
        isPerformingBackUp = false
    }

    // return all gallery folder
    fun getAllFolders(): List<FolderModel> {
        val folders: MutableList<FolderModel> = ArrayList()
        val hideFoldersDir =
            File(filesDir.toString() + "/hideFolders")
        // listFiles returns null when the directory is missing or unreadable, and the method then
        // returns an empty list.
        val files = hideFoldersDir.listFiles()
        if (files != null) {
            for (inFile in files) {
                folders.add(FolderModel(inFile.name, inFile.path))
            }
        }
        return folders
    }

    // create new folder on cloud if not exist
    private fun createFolder(folderName: String?, driveServiceHelper: DriveServiceHelper): GoogleDriveFileHolder {
        // Passes null as the second argument of createFolderIfNotExist.
        return driveServiceHelper.createFolderIfNotExist(folderName, null)
    }

    /**
     * The action strings here are what onHandleIntent matches against, so a helper and its handler
     * must use the same constant.
     */
    companion object {
        // drive operation constants
        private const val FILE_BACKUP = "com.selrovan.hidepicture.galleryvault.photovault.drive.StartBackup"
        private const val STOP_BACKUP = "com.selrovan.hidepicture.galleryvault.photovault.drive.StopBackup"
        private const val UPDATE_FOLDER_NAME = "com.selrovan.hidepicture.galleryvault.photovault.drive.UpdateDrive"
        private const val DELETE_FILE = "com.selrovan.hidepicture.galleryvault.photovault.drive.DeleteFile"
        private const val DELETE_FOLDER = "com.selrovan.hidepicture.galleryvault.photovault.drive.DeleteDrive"

        //  start files sync to cloud
        fun startFileBackUp(context: Context) {
            val intent = Intent(context, BackupService::class.java)
            intent.action = FILE_BACKUP
            // On O and later the service is started as a foreground service, which pairs with the
            // startForeground call in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        // stop backing files to cloud
        fun stopFileBackup(context: Context, fileName: String?, driveName: String?) {
            val intent = Intent(context, BackupService::class.java)
            // Sends only the STOP_BACKUP action; the fileName and driveName arguments are not put
            // into the intent.
            intent.action = STOP_BACKUP
            context.startService(intent)
        }

        // update folder name at cloud
        fun updateFolderName(context: Context, oldName: String?, newName: String?) {
            val intent = Intent(context, BackupService::class.java)
            intent.action = UPDATE_FOLDER_NAME
            // The extra keys "oldName" and "newName" must match the keys read in onHandleIntent.
            intent.putExtra("oldName", oldName)
            intent.putExtra("newName", newName)
            context.startService(intent)
        }

        // delete folder from cloud
        fun deleteFolder(context: Context, driveName: String?) {
            val intent = Intent(context, BackupService::class.java)
            intent.action = DELETE_FOLDER
            // The Drive folder is addressed by name only, under the "driveName" key that
            // onHandleIntent reads.
            intent.putExtra("driveName", driveName)
            context.startService(intent)
        }

        // delete file from cloud
        fun deleteFile(context: Context, fileName: String?, driveName: String?, mimeType: String?) {
            val intent = Intent(context, BackupService::class.java)
            intent.action = DELETE_FILE
            // The three extras, under the keys that onHandleIntent reads, together identify the
            // file: its folder name on Drive, its file name and its MIME type.
            intent.putExtra("driveName", driveName)
            intent.putExtra("fileName", fileName)
            intent.putExtra("mimeType", mimeType)
            context.startService(intent)
        }
    }
}
