/*
 * Runs Google sign-in, the cloud settings screen and Drive backup and restore end to end under
 * Robolectric, against a DriveServer that setUp starts fresh for each test and tearDown stops.
 * Each test opens HomeActivity through home() or signIn() and acts on its views and dialogs. It
 * then calls runServices to run the services the app queued, one after another, and reads
 * drive.folder and drive.uploads to see what reached the server. await polls a condition while
 * advancing the main looper and sleeping, so work that the looper alone does not finish has time
 * to complete. setUp resets static screen flags, and the destroysActivities rule ends leftover
 * activities, so one test's state does not reach the next.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.selrovan.hidepicture.galleryvault.photovault.activity.CloudSettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.GalleryActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HideItemActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.drive.DriveServer;
import stubs.gms.SignInHub;

/** Jobs 21-25: Google sign-in, cloud settings, Drive backup and restore, on the stand-ins in stubs/robolectric. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * After each test this destroys every activity the test created, including ones opened through
     * AppFlow.next. It also sets the default night mode back to MODE_NIGHT_NO and clears
     * CalculatorActivity's static receiver.
     */
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();

    /**
     * The account a successful sign-in reports; tests compare the header texts and the last
     * signed-in account against these.
     */
    private static final String NAME = "Ann Lee", EMAIL = "ann@example.com";
    /**
     * Short class names as getShortClassName gives them, relative to the app package, so a
     * runServices result compares directly with a list of these.
     */
    private static final String RESTORE = ".drive.RestoreBackupService", BACKUP = ".drive.BackupService";
    private final Application app = AppFlow.app();
    /**
     * A new server for each test: setUp starts it and tearDown stops it.
     */
    private DriveServer drive;
    /**
     * Only the controller from the most recent home() call is kept; activities from earlier calls
     * are left to the destroysActivities rule.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity starts, so these permission checks already pass when the
        // screens run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Static fields outlive a single test in the same JVM, so each one is put back to its
        // starting value here.
        HomeActivity.modeChange = false;
        HideItemActivity.itemSelected = false;
        GalleryActivity.selectedPath = "";
        drive = DriveServer.start();
        // The property can only be set after the server starts, since its value is the server's
        // url; tearDown clears it before stopping the server.
        System.setProperty("stubs.host.www.googleapis.com", drive.url());
    }

    @After
    public void tearDown() {
        // Null when the test never called home(), in which case there is nothing to end here.
        if (home != null) home.pause().stop().destroy();
        System.clearProperty("stubs.host.www.googleapis.com");
        drive.stop();
    }

    @Test
    public void signInFromFirstLaunchDialogShowsAccountAndStartsRestoreAndBackup() throws Exception {
        HomeActivity home = home();
        // On a fresh install Home shows the first-launch dialog; enabling cloud sync from it leads
        // straight into sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.enableCloudSync).performClick();
        SignInHub.signIn(home, NAME, EMAIL);
        // Sign-in completes asynchronously, so the test waits until at least one service is
        // queued.
        await(() -> shadowOf(app).peekNextStartedService() != null);

        assertEquals(View.VISIBLE, home.findViewById(R.id.userHeader).getVisibility());
        assertEquals(NAME, text(home, R.id.userName));
        assertEquals(EMAIL, text(home, R.id.userEmail));
        // The first-launch path queues the restore before the backup, and runServices keeps that
        // order.
        assertEquals(Arrays.asList(RESTORE, BACKUP), runServices());
    }

    @Test
    public void cancelledSignInKeepsAppHeaderAndSkippedSyncStartsNoBackup() throws Exception {
        HomeActivity home = home();
        // The dialog is answered with skip, then sign-in is started from the drive icon and
        // cancelled; after that there must be no account, the app header must still show, and no
        // service may be queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.skipForNow).performClick();
        home.findViewById(R.id.drive).performClick();
        SignInHub.cancel(home);
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(View.VISIBLE, home.findViewById(R.id.appHeader).getVisibility());
        assertNull(shadowOf(app).peekNextStartedService());

        // A second attempt from the same icon signs in, but it queues only the restore, unlike the
        // first-launch path, which also queues the backup.
        home.findViewById(R.id.drive).performClick();
        SignInHub.signIn(home, NAME, EMAIL);
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(EMAIL, GoogleSignIn.getLastSignedInAccount(app).getEmail());
        assertEquals(NAME, text(home, R.id.userName));
        assertEquals(Arrays.asList(RESTORE), runServices());
    }

    @Test
    public void cloudSettingsPersistSwitchesBackUpNowShowSyncTimeAndSignOut() throws Exception {
        hide("Photo", "a.jpg", "photo a");
        HomeActivity home = signIn();
        // Drains the services that sign-in queued, so the later runServices call sees only what
        // Back up now starts.
        runServices();
        home.findViewById(R.id.drive).performClick();
        // Once signed in, tapping the drive icon opens cloud settings instead of sign-in.
        Activity settings = AppFlow.next();
        assertEquals(CloudSettingActivity.class, settings.getClass());
        assertEquals(EMAIL, text(settings, R.id.userEmail));
        assertEquals(app.getString(R.string.cloud_last_sync_never), text(settings, R.id.lastSyncTime));
        assertEquals(View.GONE, settings.findViewById(R.id.backupNowBtn).getVisibility());

        // Each tap flips one switch; the reopened screen below shows both switches off and the
        // Back up now button visible.
        settings.findViewById(R.id.syncOnWiFi).performClick();
        settings.findViewById(R.id.autoBackupSwitch).performClick();
        settings.findViewById(R.id.backupNowBtn).performClick();
        assertEquals(Arrays.asList(BACKUP), runServices());
        // Back up now uploaded the single hidden file into a Drive folder named after its vault
        // folder.
        assertEquals(Map.of("a.jpg", "photo a"), drive.folder("Photo"));

        // The settings screen is finished and reopened, so the switches and the last sync time are
        // read back from storage rather than from the old views.
        settings.finish();
        home.findViewById(R.id.drive).performClick();
        settings = AppFlow.next();
        assertTrue(text(settings, R.id.lastSyncTime).startsWith("Today "));
        assertFalse(((Switch) settings.findViewById(R.id.syncOnWiFi)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.autoBackupSwitch)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.backupNowBtn).getVisibility());

        settings.findViewById(R.id.signOutBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Sign-out is confirmed in a dialog, and the screen finishes itself asynchronously, so the
        // test polls for that.
        await(settings::isFinishing);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void backupUploadsEachVaultFolderOnceAndOnlyOnWifiWhenWifiOnly() throws Exception {
        hide("Photo", "a.jpg", "photo a");
        hide("Trip", "b.mp4", "video b");
        // Wi-Fi is turned on before the first backup; it is turned off later to check the
        // Wi-Fi-only rule.
        wifi(true);
        signIn();
        assertEquals(Arrays.asList(RESTORE, BACKUP), runServices());
        assertEquals(Map.of("a.jpg", "photo a"), drive.folder("Photo"));
        assertEquals(Map.of("b.mp4", "video b"), drive.folder("Trip"));
        // An empty map means the folder exists on Drive with no files in it. drive.folder returns
        // null for a folder that does not exist, which the rename test relies on.
        assertEquals(Map.of(), drive.folder("Video"));
        assertEquals(2, drive.uploads());

        // A second backup with nothing new leaves the upload count at 2, so files already on Drive
        // are not sent again.
        BackupService.Companion.startFileBackUp(app);
        runServices();
        assertEquals(2, drive.uploads());

        // Trashing the Photo folder on Drive makes it count as missing; the next backup must leave
        // Photo holding a.jpg again.
        drive.trash("Photo");
        BackupService.Companion.startFileBackUp(app);
        runServices();
        assertEquals("a folder out of the trash", Map.of("a.jpg", "photo a"), drive.folder("Photo"));

        wifi(false);
        hide("Trip", "c.jpg", "photo c");
        BackupService.Companion.startFileBackUp(app);
        runServices();
        assertEquals(3, drive.uploads());
    }

    @Test
    public void restoreOnSecondInstallDownloadsDriveFoldersIntoVaultWithRows() throws Exception {
        // Files put on Drive before sign-in make up the backup that restore is expected to bring
        // down.
        drive.put("Trip", "x.jpg", "image/jpeg", "photo x");
        drive.put("Beach", "y.jpg", "image/jpeg", "photo y");
        HomeActivity home = signIn();
        assertEquals(Arrays.asList(RESTORE, BACKUP), runServices());

        // Restore writes each Drive folder under filesDir/hideFolders/<folder>/ and inserts a
        // database row whose hide path is the file's absolute path.
        File x = new File(app.getFilesDir(), "hideFolders/Trip/x.jpg");
        assertEquals("photo x", new String(Files.readAllBytes(x.toPath())));
        assertEquals("photo y", new String(Files.readAllBytes(new File(app.getFilesDir(), "hideFolders/Beach/y.jpg").toPath())));
        List<HideList> rows = new DatabaseHelper(app).getFolderList("Trip");
        assertEquals(1, rows.size());
        assertEquals(x.getAbsolutePath(), rows.get(0).getHidePath());

        RecyclerView grid = home.findViewById(R.id.recycler);
        // The grid count includes the restored Trip and Beach folders along with the other entries
        // Home lists.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertNotNull(row(grid, "Beach"));
        row(grid, "Trip").performClick();
        Activity trip = AppFlow.next();
        // Opening a folder passes its directory, which is the parent of the restored file, as
        // selectedFolderPath.
        assertEquals(x.getParent(), trip.getIntent().getStringExtra("selectedFolderPath"));
        assertEquals(1, ((RecyclerView) trip.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void renamingAFolderAndDeletingAnItemOrAFolderFollowOnDrive() throws Exception {
        hide("Trip", "a.jpg", "photo a");
        hide("Trip", "b.jpg", "photo b");
        wifi(true);
        // Marks the first launch as answered, so no first-launch dialog covers Home during the
        // rename.
        Pref.setIsFirstLaunch(app, false);
        // The folder is renamed before any sign-in; the runServices call that follows drains
        // whatever the rename queued while signed out.
        rename(home(), "Trip", "Travel");
        runServices();
        HomeActivity home = signIn();
        runServices();
        // After sign-in, the backup uses only the current folder name: there is no Trip folder,
        // and both files are under Travel.
        assertNull(drive.folder("Trip"));
        assertEquals(Map.of("a.jpg", "photo a", "b.jpg", "photo b"), drive.folder("Travel"));

        File travel = new File(app.getFilesDir(), "hideFolders/Travel");
        row(home.findViewById(R.id.recycler), "Travel").performClick();
        Activity folder = AppFlow.next();
        // Opens the first item in its viewer and deletes it after confirming in the dialog; the
        // delete queues exactly one backup.
        row(folder.findViewById(R.id.recycler), 0).performClick();
        Activity viewer = AppFlow.next();
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(Arrays.asList(BACKUP), runServices());
        // Waits until the Drive file names under Travel match the files left on disk, whichever
        // item was deleted.
        await(() -> drive.folder("Travel").keySet().equals(new HashSet<>(Arrays.asList(travel.list()))));

        rename(home, "Travel", "Tour");
        runServices();
        // The rename removes Travel from Drive and creates Tour, which keeps the one file that is
        // left.
        await(() -> drive.folder("Travel") == null && drive.folder("Tour") != null);
        assertEquals(1, drive.folder("Tour").size());

        // Deleting the whole folder through its long-press options must also remove it from Drive.
        row(home.findViewById(R.id.recycler), "Tour").performLongClick();
        option(R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        runServices();
        await(() -> drive.folder("Tour") == null);
    }

    private HomeActivity home() {
        // Builds HomeActivity directly from an explicit intent rather than through the launcher,
        // and keeps the controller so tearDown can end it.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        idle();
        return home.get();
    }

    /** Signs in from Home's drive icon, as a returning user (the first-launch dialog already answered). */
    private HomeActivity signIn() throws Exception {
        // Set before Home is built, so Home opens as it does for a returning user.
        Pref.setIsFirstLaunch(app, false);
        HomeActivity activity = home();
        activity.findViewById(R.id.drive).performClick();
        SignInHub.signIn(activity, NAME, EMAIL);
        // Returns only once a service is queued, so the caller can run it straight away.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        return activity;
    }

    /** Runs the services the app started, in order, as Android would, each until it stops itself. */
    private List<String> runServices() throws Exception {
        List<String> ran = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop ends only when the
        // queue is empty, including services that ran services queued during this loop.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Each service is built from the class its intent names and given a single start
            // command, with flags 0 and start id 1.
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
            // Waits for the service to call stopSelf, up to await's 20-second limit, before
            // destroying it.
            await(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            ran.add(i.getComponent().getShortClassName());
        }
        return ran;
    }

    /** A file in a vault folder with its row, as hiding it leaves them. */
    private File hide(String folder, String name, String content) throws Exception {
        // Places the file where the vault keeps hidden files,
        // filesDir/hideFolders/<folder>/<name>; the database row records an original path under
        // /sdcard/DCIM.
        File file = new File(app.getFilesDir(), "hideFolders/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        new DatabaseHelper(app).insertHideItem("/sdcard/DCIM/" + name, file.getAbsolutePath(), folder);
        return file;
    }

    private void wifi(boolean on) {
        // When on is true the Wi-Fi info is CONNECTED and connected; when false it is DISCONNECTED
        // and not connected. The available flag is true in both cases.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** Renames an own folder through its long-press options on Home. */
    private void rename(HomeActivity home, String from, String to) throws Exception {
        // A long press opens the options dialog, option picks Rename and confirms it, and the
        // dialog that follows takes the new name.
        row(home.findViewById(R.id.recycler), from).performLongClick();
        option(R.string.rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_folder)).setText(to);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** Picks an entry in the folder options dialog and confirms it. */
    private void option(int label) throws Exception {
        // The search covers the dialog window's own recycler, not the activity's, because the
        // options list lives in the dialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        row(dialog.findViewById(R.id.recycler), app.getString(label)).performClick();
        // Lets the click on the option settle before OK is pressed.
        idle();
        dialog.findViewById(R.id.btn_ok).performClick();
    }



    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Moves the main looper's clock forward 100 ms on each call, so delayed posts come due
        // while await is polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The wait fails after 20 seconds. Each round idles the looper and then sleeps 20 ms, so
        // work on other threads can move forward.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
