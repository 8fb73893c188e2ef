/*
 * Robolectric tests that drive the vault app's screens end to end: managing Home folders, hiding
 * pictures, clips, audio and documents, working inside a folder, the full-screen pager, and files
 * shared in from other apps. MediaStoreRows answers media queries from the static MEDIA list,
 * which a test fills through media() before it opens a screen. setUp resets the static state that
 * would otherwise carry from one test into the next. The helpers wrap AppFlow to start screens,
 * take the newest dialog, tap views and idle the main looper. Results are checked against files on
 * external storage, files under the app's hideFolders directory, and DatabaseHelper rows.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.idle;
import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.laidOut;
import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selrovan.hidepicture.galleryvault.photovault.activity.AlbumActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.AudioActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.CalculatorActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.FilesActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.GalleryActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.GetMediaActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HideItemActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.PassLockActivity;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.HideItemAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Jobs 9-16: Home folders, hiding photos/videos/audio/documents, browsing a folder, the pager, sharing in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VaultContentTest {
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();

    /**
     * Static because Robolectric constructs the provider itself and gives it no reference to the
     * test. Each entry is {kind, id, path}, and the kind is matched against the query URI's path,
     * for example "images" inside /external/images/media.
     */
    static final List<String[]> MEDIA = new ArrayList<>();
    /**
     * A new helper on the application context in each test; hidden() writes rows through it and
     * the assertions read them back.
     */
    DatabaseHelper db;

    /** The host's media store: rows {kind, id, path} under MediaStore's authority. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the requested projection. Selection, arguments and
            // sort order are ignored, so rows come back in MEDIA insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (String[] row : MEDIA) {
                if (!uri.getPath().contains(row[0]) || (last.matches("\\d+") && !last.equals(row[1]))) continue;
                File file = new File(row[2]);
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // _id and _data come from the entry. The bucket name is the parent directory,
                    // so DCIM/Camera/a.jpg gives "Camera". Artist is fixed, and duration is
                    // "65000", which is 65 seconds in milliseconds. Every other requested column
                    // receives the bare file name.
                    switch (projection[i]) {
                        case "_id": values[i] = row[1]; break;
                        case "_data": values[i] = row[2]; break;
                        case "bucket_display_name": values[i] = file.getParentFile().getName(); break;
                        case "artist": values[i] = "Band"; break;
                        case "duration": values[i] = "65000"; break;
                        default: values[i] = file.getName();
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Returning true from onCreate makes the provider usable. Writes are ignored: insert
         * yields null, and delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its path strategies in a static map keyed by authority. Each test
        // gets a fresh files directory, so a cached entry could resolve URIs against the old root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear(); // holds the previous test's files dir
        // Cleared before the provider is registered, so rows added by an earlier test never appear
        // in this one.
        MEDIA.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        // Storage is granted by default. Tests that need a denial revoke it afterwards.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run inline on the calling thread, so their background work has finished by
        // the time a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static flags and counters outlive a single test when classes are reused, so each
        // one is set back to its starting value here.
        HomeActivity.modeChange = false;
        AudioActivity.selected = false;
        FilesActivity.selected = false;
        HideItemActivity.itemSelected = false;
        HideItemActivity.count = 0;
        HideItemAdapter.mPlayerInterface = null;
        GalleryActivity.selectedPath = "";
        CalculatorActivity.galleryInterstitialAds = true;
        // Opened after the resets, in this test's application context.
        db = new DatabaseHelper(AppFlow.app());
    }

    /**
     * New folders need a name that is not already taken. Renaming refuses an unchanged name, and
     * it also refuses a name that already holds content. A rename moves the files and rewrites
     * their rows, and deleting a folder removes both the directory and its rows.
     */
    @Test
    public void homeCreatesRenamesAndDeletesOwnFolders() throws Exception {
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.recycler);
        Dialog name = newFolderDialog(home);
        // Confirming with an empty name only shows a toast and leaves the dialog open.
        click(name, R.id.btn_ok);
        assertEquals(str(R.string.please_enter_folderName), ShadowToast.getTextOfLatestToast());
        type(name, "Trips");
        click(name, R.id.btn_ok);
        File trips = vault("Trips");
        assertTrue(trips.isDirectory());
        name = newFolderDialog(home);
        type(name, "Trips");
        click(name, R.id.btn_ok);
        assertEquals(str(R.string.file_already_exists), ShadowToast.getTextOfLatestToast());
        // Trips ends up with one row plus one file that has no row. Photo gets a row so it counts
        // as a folder with content.
        hidden("Trips", "1.jpg", "DCIM/Old/one.jpg");
        write(new File(trips, "2.jpg")); // no row for it
        hidden("Photo", "3.jpg", "DCIM/Old/three.jpg");

        // A long press on the folder row opens the options dialog. Rename is picked there and then
        // confirmed.
        row(grid, "Trips").performLongClick();
        Dialog options = choose(latest(), str(R.string.rename));
        click(options, R.id.btn_ok);
        Dialog rename = latest();
        // Confirming without editing the name gives the folder-exists message.
        click(rename, R.id.btn_ok);
        assertEquals(str(R.string.folder_exists_msg), ShadowToast.getTextOfLatestToast());
        // The same rename dialog stays open after each refusal, so the next attempt types into it
        // again.
        type(rename, "Photo");
        click(rename, R.id.btn_ok);
        assertTrue("renaming onto a folder with content keeps the rows", db.checkHidePath(new File(trips, "1.jpg").getPath()));
        type(rename, "Holiday Photos");
        click(rename, R.id.btn_ok);
        File holiday = vault("Holiday Photos");
        assertFalse(trips.exists());
        // The file has moved and its row now points at the new path.
        assertTrue(new File(holiday, "1.jpg").exists() && db.checkHidePath(new File(holiday, "1.jpg").getPath()));

        assertEquals("the renamed folder is listed", 6, grid.getAdapter().getItemCount());
        // The renamed folder is the last row, index 5 of the six. Delete asks a yes/no question
        // before anything is removed.
        row(grid, 5).performLongClick();
        click(choose(latest(), str(R.string.delete)), R.id.btn_ok);
        click(latest(), R.id.btn_yes);
        assertFalse(holiday.exists());
        assertFalse(db.checkHidePath(new File(holiday, "1.jpg").getPath()));
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    /**
     * The first back press shows the rating dialog, and five stars opens an ACTION_VIEW intent.
     * After that, back shows the exit dialog, and answering yes finishes Home.
     */
    @Test
    public void backOnHomeAsksForRatingThenOffersExitOnceRated() throws Exception {
        HomeActivity home = home();
        home.onBackPressed();
        latest().findViewById(R.id.star_5).performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        home.onBackPressed();
        click(latest(), R.id.btn_yes);
        assertTrue(home.isFinishing());
    }

    /**
     * Home asks for the denied storage permissions when it is set up. The same request object must
     * still be the last one after a pause and resume, which proves no new request was made.
     */
    @Test
    public void homeAsksForDeniedStorageOnceNotOnEveryResume() throws Exception {
        shadowOf(AppFlow.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
        assertNotNull(asked);
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        home.pause().resume(); // as the permission dialog closing does
        assertSame("asked again", asked, shadowOf(home.get()).getLastRequestedPermission());
    }

    /**
     * NATIVE graphics are used here so that Bitmap compress and decode work on real JPEG bytes.
     * The rest of the class runs in LEGACY mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumThenGalleryHidesTwoPicturesAndAClipIntoNewFolder() throws Exception {
        // a and b are real 6x4 JPEGs and c is a clip, all in the Camera bucket. s.jpg sits in a
        // separate Screens bucket that the search must filter out.
        File a = media("images", 1, picture(ext("DCIM/Camera/a.jpg")));
        File b = media("images", 2, picture(ext("DCIM/Camera/b.jpg")));
        File clip = media("video", 3, write(ext("DCIM/Camera/c.mp4")));
        media("images", 9, write(ext("Pictures/Screens/s.jpg")));
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.photo_fabLayout).performClick();
        Activity album = AppFlow.next();
        RecyclerView albums = album.findViewById(R.id.recycler);
        album.findViewById(R.id.search).performClick();
        ((EditText) album.findViewById(R.id.edt_search_text)).setText("CAM");
        assertEquals(1, albums.getAdapter().getItemCount());
        View camera = row(albums, "Camera");
        // The Camera count is 3 because it includes the two pictures and the clip.
        assertEquals("3", ((TextView) camera.findViewById(R.id.count_image)).getText().toString());
        camera.performClick();

        Activity gallery = AppFlow.next();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        for (int i = 0; i < 3; i++) row(grid, i).performClick();
        gallery.findViewById(R.id.hide_item).performClick();
        // Cancelling the picker after picking Photo must not start hiding, so the progress view
        // stays gone.
        click(choose(latest(), "Photo"), R.id.btn_cancel);
        assertEquals(View.GONE, gallery.findViewById(R.id.progress).getVisibility());
        gallery.findViewById(R.id.hide_item).performClick();
        click(latest(), R.id.btn_ok); // the earlier picker's "Photo" is not this one's choice
        assertEquals(str(R.string.empty_selected_list), ShadowToast.getTextOfLatestToast());
        // "Add Folder" opens a name dialog. The name typed there, Beach, becomes the target
        // folder.
        Dialog picker = choose(latest(), "Add Folder");
        click(picker, R.id.btn_ok);
        Dialog name = latest();
        type(name, "Beach");
        click(name, R.id.btn_ok);

        // Once the hide finishes, the new folder is opened with its path in the extra, and both
        // the gallery and the album screens finish.
        assertEquals(vault("Beach").getPath(), next().getStringExtra("selectedFolderPath"));
        assertTrue(gallery.isFinishing() && album.isFinishing());
        assertFalse(a.exists() || b.exists() || clip.exists());
        assertEquals(originals(a, b, clip), originals("Beach"));
        // Each hidden JPEG must still decode to the same 6x4 size. inJustDecodeBounds reads only
        // the header.
        for (HideList row : db.getFolderList("Beach")) {
            if (!row.getHidePath().endsWith(".jpg")) continue;
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(row.getHidePath(), size);
            assertEquals("6x4", size.outWidth + "x" + size.outHeight);
        }
    }

    /**
     * With storage denied, the album screen asks for it. The test grants the permissions and
     * delivers the result by hand, after which the single Camera bucket is listed.
     */
    @Test
    public void albumListsTheMediaOnceStorageIsGranted() throws Exception {
        media("images", 1, write(ext("DCIM/Camera/a.jpg")));
        shadowOf(AppFlow.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity album = AppFlow.start(new Intent(AppFlow.app(), AlbumActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        shadowOf(AppFlow.app()).grantPermissions(asked.requestedPermissions);
        album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /**
     * The plus button in a folder starts the album screen for a result, and the album starts the
     * gallery for a result. Robolectric does not link these screens, so each result is passed back
     * with receiveResult: gallery to album, then album to folder.
     */
    @Test
    public void plusInMediaFolderHidesThroughAlbumAndGallery() throws Exception {
        File shot = media("images", 5, write(ext("Pictures/Shots/s.jpg")));
        // Position 0 on Home is the Photo folder, as the later assertion on "Photo" shows.
        HideItemActivity folder = open(home(), 0);
        folder.findViewById(R.id.add_item).performClick();
        Intent toAlbum = nextStarted();
        Activity album = AppFlow.start(toAlbum);
        row(album.findViewById(R.id.recycler), "Shots").performClick();
        Intent toGallery = nextStarted();
        Activity gallery = AppFlow.start(toGallery);
        row(gallery.findViewById(R.id.recycler), 0).performClick();
        gallery.findViewById(R.id.hide_item).performClick();
        // Lets the hide work posted by the click finish before the gallery's result is read.
        idle();
        shadowOf(album).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(folder).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        assertFalse(shot.exists());
        assertEquals(originals(shot), originals("Photo"));
        assertEquals(1, ((RecyclerView) folder.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void audioIsHiddenAndBackClearsASelectionFirst() throws Exception {
        File song = media("audio", 7, write(ext("Music/song.mp3")));
        File tune = media("audio", 8, write(ext("Music/tune.mp3")));
        // The name is 244 characters before the stamp, so any stamp of twelve or more characters
        // passes the 255-byte name limit of common Linux file systems.
        File longName = media("audio", 9, write(ext("Music/" + "a".repeat(240) + ".mp3"))); // too long with the stamp
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.audio_fabLayout).performClick();
        Activity audio = AppFlow.next();
        RecyclerView list = audio.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        // With one song selected, back clears the selection instead of finishing the screen.
        row(list, "song.mp3").performClick();
        audio.onBackPressed();
        assertFalse(audio.isFinishing());
        assertEquals(View.GONE, row(list, "song.mp3").findViewById(R.id.audio_selected).getVisibility());

        row(list, "song.mp3").performClick();
        row(list, "tune.mp3").performClick();
        row(list, longName.getName()).performClick();
        audio.findViewById(R.id.hide_item).performClick();
        // The Audio folder is opened once the hide ends. getNextStartedActivity removes each
        // intent it returns, so the null check that follows proves there was no second start.
        assertEquals(vault("Audio").getPath(), next().getStringExtra("selectedFolderPath"));
        assertNull("the folder opens once", shadowOf(AppFlow.app()).getNextStartedActivity());
        assertTrue(audio.isFinishing());
        assertFalse(song.exists() || tune.exists());
        assertTrue("a song that could not move stays", longName.exists());
        assertEquals(originals(song, tune), originals("Audio"));
        // Exactly one file in Audio has the stamped form song_<digits>.mp3.
        assertEquals(1, vault("Audio").list((dir, name) -> name.matches("song_\\d+\\.mp3")).length);
    }

    /**
     * Documents are found by scanning storage, so no media() rows are registered here. The list
     * holds 3 entries, the pdf, the txt and the long .txt, which means pic.png is not offered.
     */
    @Test
    public void documentsFoundOnStorageAreHidden() throws Exception {
        File pdf = write(ext("Documents/report.pdf"));
        File txt = write(ext("Download/notes.txt"));
        File png = write(ext("Download/pic.png"));
        File longName = write(ext("Documents/" + "a".repeat(240) + ".txt")); // too long with the stamp
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.file_fabLayout).performClick();
        Activity files = AppFlow.next();
        RecyclerView list = files.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, "report.pdf").performClick();
        row(list, "notes.txt").performClick();
        row(list, longName.getName()).performClick();
        files.findViewById(R.id.hide_item).performClick();

        assertEquals(vault("File").getPath(), next().getStringExtra("selectedFolderPath"));
        assertNull("the folder opens once", shadowOf(AppFlow.app()).getNextStartedActivity());
        assertFalse(pdf.exists() || txt.exists());
        assertTrue("a document that could not move stays", png.exists() && longName.exists());
        assertEquals(originals(pdf, txt), originals("File"));
    }

    /**
     * A long press enters selection mode, and the toolbar title counts the selected items. Sharing
     * sends FileProvider content URIs and ends the selection, which returns the title to the
     * folder name. Restore then moves a file back to its original path, and delete removes a file
     * and its row.
     */
    @Test
    public void inAFolderSelectShareRestoreAndDelete() throws Exception {
        hidden("Photo", "1.jpg", "DCIM/Old/one.jpg");
        hidden("Photo", "2.jpg", "DCIM/Old/two.jpg");
        HideItemActivity folder = open(home(), 0);
        RecyclerView grid = folder.findViewById(R.id.recycler);
        Toolbar bar = folder.findViewById(R.id.toolbar);
        row(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.edit_layout).getVisibility());
        assertEquals("1 " + str(R.string.selected), bar.getTitle().toString());
        folder.findViewById(R.id.select_all).performClick();
        assertEquals("2 " + str(R.string.selected), bar.getTitle().toString());
        folder.findViewById(R.id.share).performClick();
        // Every hidden file is shared through the app's own fileprovider authority, never as a
        // file: URI.
        ArrayList<Uri> shared = nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertEquals("content", shared.get(0).getScheme());
        assertEquals(AppFlow.app().getPackageName() + ".fileprovider", shared.get(0).getAuthority());
        assertEquals("Photo", bar.getTitle().toString());

        // folderList is a static list on HideItemActivity that mirrors the grid, so index 0 is the
        // item in the first row.
        String first = HideItemActivity.folderList.get(0).getPath();
        String original = db.getSingleHideList(first).getOriginalPath();
        row(grid, 0).performLongClick();
        folder.findViewById(R.id.restore).performClick();
        click(latest(), R.id.btn_yes);
        // Restore can write here because hidden() created the original's parent directory.
        assertTrue(new File(original).exists());
        assertFalse(new File(first).exists() || db.checkHidePath(first));
        assertEquals(1, grid.getAdapter().getItemCount());

        String second = HideItemActivity.folderList.get(0).getPath();
        row(grid, 0).performLongClick();
        folder.findViewById(R.id.delete).performClick();
        click(latest(), R.id.btn_yes);
        assertFalse(new File(second).exists() || db.checkHidePath(second));
        // Deleting the last item shows the empty-folder image.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.empty_img).getVisibility());
    }

    /**
     * A PDF opens in another app through a chooser. A hidden song shows its length, plays, pauses
     * and resumes, and it keeps playing while the row is being selected.
     */
    @Test
    public void inAFolderPdfOpensElsewhereAndSongPlaysAndPauses() throws Exception {
        hidden("File", "report_1.pdf", "Documents/report.pdf");
        hidden("Audio", "song_1.mp3", "Music/song.mp3");
        // Every file-descriptor data source is mapped to the key "fd", so the 65000 ms duration
        // registered for "fd" is found whichever file is opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd");
        ShadowMediaMetadataRetriever.addMetadata("fd", MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        HomeActivity home = home();
        // Position 3 on Home is the File folder and position 2 is Audio.
        HideItemActivity docs = open(home, 3);
        row(docs.findViewById(R.id.recycler), 0).performClick();
        // The started intent is a chooser, and the real view intent is carried inside
        // EXTRA_INTENT.
        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(AppFlow.app().getPackageName() + ".fileprovider", view.getData().getAuthority());

        RecyclerView list = open(home, 2).findViewById(R.id.recycler);
        // 65000 ms is 65 seconds, which is 1 minute and 5 seconds, shown as "1:05".
        assertEquals("1:05", ((TextView) row(list, 0).findViewById(R.id.audio_length)).getText().toString());
        row(list, 0).findViewById(R.id.btn_play).performClick();
        View playing = row(list, 0);
        assertTrue(HideItemAdapter.mPlayerInterface.isPlaying());
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(65000, ((SeekBar) playing.findViewById(R.id.audio_seekbar)).getMax());
        playing.findViewById(R.id.btn_pause).performClick();
        assertFalse(HideItemAdapter.mPlayerInterface.isPlaying());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_play).getVisibility());

        row(list, 0).findViewById(R.id.btn_play).performClick();
        // Two seconds of playback, then a long press to select the row. At least 2000 ms of
        // progress afterwards shows that the selection did not stop the song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("selecting goes on with the song", ((SeekBar) row(list, 0).findViewById(R.id.audio_seekbar)).getProgress() >= 2000);
    }

    @Test
    public void pagerSwipesDeletesAndRestores() throws Exception {
        // The hidden files end in .jpg and hold their own names as bytes, while their originals
        // end in .png.
        for (int i = 1; i <= 3; i++) hidden("Photo", i + ".jpg", "DCIM/Old/" + i + ".png");
        HideItemActivity folder = open(home(), 0);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) paths.add(HideItemActivity.folderList.get(i).getPath());
        row(folder.findViewById(R.id.recycler), 0).performClick();
        Activity pager = AppFlow.next();
        ViewPager pages = pager.findViewById(R.id.viewPager);
        Toolbar bar = pager.findViewById(R.id.toolbar);
        // Jumps to the second page without animation. idle delivers the page change so the toolbar
        // title updates.
        pages.setCurrentItem(1, false);
        idle();
        assertEquals(new File(paths.get(1)).getName(), bar.getTitle().toString());
        pager.findViewById(R.id.share).performClick();
        // Sharing from the pager also goes through a chooser, with the .jpg file typed as
        // image/jpeg.
        assertEquals("image/jpeg", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        pager.findViewById(R.id.delete).performClick();
        click(latest(), R.id.btn_yes);
        assertFalse(new File(paths.get(1)).exists());
        // Deleting the current page shrinks the adapter from 3 to 2.
        assertEquals(2, pages.getAdapter().getCount());

        // After the deletion the current page is the former third item. Its row is read now
        // because restore removes it.
        String original = db.getSingleHideList(paths.get(2)).getOriginalPath();
        pager.findViewById(R.id.restore).performClick();
        click(latest(), R.id.btn_yes);
        // Bytes 1 to 3 of any PNG file are the ASCII letters of its signature, so the restored
        // file was written as a PNG.
        assertEquals("PNG", new String(Files.readAllBytes(new File(original).toPath()), 1, 3)); // a PNG under its .png name
        assertFalse(new File(paths.get(2)).exists() || db.checkHidePath(paths.get(2)));
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void sharedDocumentsGoStraightInAndPicturesThroughThePickerAfterUnlock() throws Exception {
        // Sets the PIN that unlock() enters on the lock screen.
        Pref.setStringValue(AppFlow.app(), "vaultPassword", "1234");
        File doc = write(ext("Download/guide.pdf"));
        unlock(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc)));
        assertFalse(doc.exists());
        assertEquals(originals(doc), originals("File"));
        assertEquals(str(R.string.save_file_msg), ShadowToast.getTextOfLatestToast());
        File upper = write(ext("Download/REPORT.PDF"));
        File longName = write(ext("Download/" + "a".repeat(240) + ".pdf")); // too long with the stamp
        // A FileProvider URI for a vault path that was never written. The shared lists include it
        // so that a stream with no file behind it is skipped.
        Uri noData = FileProvider.getUriForFile(AppFlow.app(), AppFlow.app().getPackageName() + ".fileprovider", vault("x.pdf"));
        // The upper-case .PDF extension is still accepted. The long name stays put, and the URI
        // with no file adds nothing.
        unlock(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(upper), Uri.fromFile(longName), noData))));
        assertTrue("a document that could not move stays", longName.exists());
        assertEquals(originals(doc, upper), originals("File"));

        File picture = media("images", 4, write(ext("DCIM/Camera/p.jpg")));
        ArrayList<Uri> uris = new ArrayList<>();
        // The media URI ends in id 4, so MediaStoreRows resolves it to p.jpg.
        uris.add(Uri.parse("content://media/external/images/media/4"));
        unlock(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // Shared pictures wait for a folder to be picked. Documents, by contrast, went straight
        // into File.
        click(choose(latest(), "Photo"), R.id.btn_ok);
        assertEquals(vault("Photo").getPath(), next().getStringExtra("selectedFolderPath"));
        assertFalse(picture.exists());
        assertEquals(originals(picture), originals("Photo"));
        unlock(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, noData)); // a provider without _data
    }

    /** Resolves the share as the share sheet does, then unlocks with the PIN and lands on Home. */
    private static void unlock(Intent share) throws Exception {
        // Limiting resolution to this package checks that the app's own manifest filter accepts
        // the share.
        share.setPackage(AppFlow.app().getPackageName());
        assertEquals(GetMediaActivity.class.getName(), AppFlow.app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        // Starts GetMediaActivity explicitly and follows it on to the lock screen.
        Activity lock = AppFlow.follow(AppFlow.start(share.setClassName(AppFlow.app(), GetMediaActivity.class.getName())));
        assertEquals(PassLockActivity.class, lock.getClass());
        // Taps button1 to button4 and then done_point, in that order, to enter the PIN set by the
        // test.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.done_point}) lock.findViewById(id).performClick();
        assertEquals(HomeActivity.class, AppFlow.next().getClass());
    }

    /**
     * Starts Home through AppFlow and returns the running activity.
     */
    private static HomeActivity home() throws Exception {
        return (HomeActivity) AppFlow.start(new Intent(AppFlow.app(), HomeActivity.class));
    }

    /**
     * Taps the Home folder at this adapter position and returns the folder screen it opens.
     */
    private static HideItemActivity open(HomeActivity home, int position) throws Exception {
        row(home.findViewById(R.id.recycler), position).performClick();
        return (HideItemActivity) AppFlow.next();
    }

    /**
     * Opens the fab menu and taps add folder, then returns the name dialog that appears.
     */
    private static Dialog newFolderDialog(HomeActivity home) {
        home.findViewById(R.id.fab).performClick();
        home.findViewById(R.id.add_folder_fabLayout).performClick();
        return latest();
    }

    /**
     * Idles first so that starts posted to the main looper have been recorded.
     */
    private static Intent next() {
        idle();
        return nextStarted();
    }

    /**
     * Reads without idling and fails if nothing was started. The read consumes the intent, so each
     * started intent can be checked only once.
     */
    private static Intent nextStarted() {
        Intent intent = shadowOf(AppFlow.app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }


    /**
     * Idles so that a dialog posted by the last action is showing before the newest one is taken.
     */
    private static Dialog latest() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the tap so that any work the tap posts has run.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Folder-name dialogs keep their text field under edt_folder.
     */
    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edt_folder)).setText(text);
    }

    /** Taps the option row with this text in a folder picker; the rebind records the pick. */
    private static Dialog choose(Dialog dialog, String text) {
        RecyclerView options = dialog.findViewById(R.id.recycler);
        row(options, text).performClick();
        // Lays the list out again after the tap.
        laidOut(options);
        return dialog;
    }





    private static String str(int id) {
        return AppFlow.app().getString(id);
    }

    /**
     * Resolves a path under Robolectric's external storage root.
     */
    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * The app keeps hidden files under files/hideFolders/<folder>.
     */
    private static File vault(String folder) {
        return new File(AppFlow.app().getFilesDir(), "hideFolders/" + folder);
    }

    /**
     * Creates any missing parents and writes the file's own name as its content, so every file is
     * non-empty and distinguishable from the others.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
        return file;
    }

    /** A real 6x4 JPEG picture. */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90. Only the 6x4 size is asserted later, not the pixels.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Registers the file with the media store under this kind and id, then returns the same file
     * so the calls can be chained.
     */
    private static File media(String kind, int id, File file) {
        MEDIA.add(new String[]{kind, String.valueOf(id), file.getPath()});
        return file;
    }

    /** A file hidden earlier: in the vault folder with its row; its original folder still exists. */
    private String hidden(String folder, String name, String original) throws IOException {
        File file = new File(vault(folder), name);
        write(file);
        // Only the original's directory is created, not the file itself, so a restore has
        // somewhere to write.
        ext(original).getParentFile().mkdirs();
        // The row records the original path, the vault path and the folder name.
        db.insertHideItem(ext(original).getPath(), file.getPath(), folder);
        return ext(original).getPath();
    }

    /**
     * Fails if any row's hidden file is missing, and collects the original paths. A set makes the
     * comparison independent of row order.
     */
    private Set<String> originals(String folder) {
        Set<String> paths = new HashSet<>();
        for (HideList row : db.getFolderList(folder)) {
            assertTrue(row.getHidePath(), new File(row.getHidePath()).exists());
            paths.add(row.getOriginalPath());
        }
        return paths;
    }

    /**
     * Collects the paths of the given files for comparison with originals(String folder).
     */
    private static Set<String> originals(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) paths.add(file.getPath());
        return paths;
    }
}
