/*
 * Checks the promotion and ad flows under Robolectric, with a local stub server that serves a JSON
 * file. On the first Home launch the test expects one request, a promo dialog filled from that
 * file, a banner ad and a saved ad load time; an immediate relaunch must not fetch again. An empty
 * JSON object still costs one request but must show no dialog. The gallery test checks that the
 * first hide with the interstitial flag set finishes the screen only after the main looper runs.
 * promoDialog bridges the server's background fetch and the main thread: it waits on the server's
 * request counter, then idles the looper so the posted dialog appears.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selrovan.hidepicture.galleryvault.photovault.activity.CalculatorActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.GalleryActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFile;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromoAdsTest {
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();


    /**
     * Resolved against the working directory; the app name, description, rating and store package
     * asserted in the first test must match what this file holds.
     */
    private static final Path PROMOS = Paths.get("stubs/robolectric/resources/promo/promo.json");

    /** Waits for HomeActivity's background fetch and the dialog it posts back. */
    private static Dialog promoDialog(PromoServer server, int requests) throws InterruptedException {
        // Polls at most 100 times 50 ms, about 5 s, for the request count to reach the target; on
        // timeout it carries on, so the caller's assertions fail instead of hanging.
        for (int i = 0; i < 100 && server.requests.get() < requests; i++) Thread.sleep(50);
        // After the request lands, the response still has to be parsed off the main thread and
        // posted back; 20 rounds of sleep plus idle give that about 1 s.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppFlow.idle();
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Yields null unless the newest dialog is showing and holds an install button, so any
        // other dialog or a dismissed one counts as no promo.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.btn_install) != null ? latest : null;
    }

    @Test
    public void firstLaunchShowsThePromoAndTheBannerThenWaitsThreeHours() throws Exception {
        try (PromoServer server = PromoServer.start(PROMOS)) {
            Activity home = AppFlow.start(new Intent(AppFlow.app(), HomeActivity.class));
            Dialog promo = promoDialog(server, 1);
            assertEquals("QR & Barcode Scanner", ((TextView) promo.findViewById(R.id.app_name)).getText().toString());
            assertTrue(((TextView) promo.findViewById(R.id.app_description)).getText().toString().contains("Extremely fast QR & barcode scanner"));
            assertTrue(((TextView) promo.findViewById(R.id.star)).getText().toString().startsWith("4.6"));
            assertTrue(((ViewGroup) home.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
            // A positive adsLoadTime shows that the ad load time was recorded on this launch.
            assertTrue(Pref.getLongValue(home, "adsLoadTime", 0L) > 0);
            ImageView icon = promo.findViewById(R.id.logo);
            // The icon loads on its own, so the test polls up to 100 times 50 ms, idling each
            // time, before it demands a drawable.
            for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
                Thread.sleep(50);
                AppFlow.idle();
            }
            assertNotNull("the icon the promo names is shown", icon.getDrawable());

            // Install must open a VIEW intent on the promoted package's store page and also
            // dismiss the dialog.
            promo.findViewById(R.id.btn_install).performClick();
            Intent store = shadowOf(AppFlow.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("details?id=com.example.moreapp2"));
            assertFalse(promo.isShowing());

            // A second Home start right away falls inside the wait, so the counter must stay at
            // the one request from the first launch.
            AppFlow.start(new Intent(AppFlow.app(), HomeActivity.class));
            Thread.sleep(300);
            AppFlow.idle();
            assertEquals(1, server.requests.get());
        }
    }

    @Test
    public void statusCodeZeroShowsNoPromo() throws Exception {
        // An empty object carries no fields, so the reply gives the app nothing to promote; the
        // request is still counted.
        Path none = Files.createTempFile("promo", ".json");
        Files.write(none, "{}".getBytes());
        try (PromoServer server = PromoServer.start(none)) {
            AppFlow.start(new Intent(AppFlow.app(), HomeActivity.class));
            assertNull(promoDialog(server, 1));
            assertEquals(1, server.requests.get());
        }
    }

    @Test
    public void galleryFirstHideWaitsForTheInterstitialToClose() throws Exception {
        AlbumFolder folder = new AlbumFolder();
        folder.setName("Camera");
        AlbumFile photo = new AlbumFile();
        photo.setPath("/sdcard/DCIM/a.jpg");
        folder.addAlbumFile(photo);
        // Static flag read by the gallery; setting it before the activity is built makes the hide
        // go through the interstitial path.
        CalculatorActivity.galleryInterstitialAds = true;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(AppFlow.app(), GalleryActivity.class).putExtra("folderName", folder)).setup().get();
        // Selects the first and only photo so that hide has an item to act on.
        AppFlow.row(gallery.findViewById(R.id.recycler), 0).performClick();

        gallery.findViewById(R.id.hide_item).performClick();
        // Right after the click the screen is not yet finishing, which shows the finish waits for
        // a posted step; one idle runs it and sets RESULT_OK.
        assertFalse(gallery.isFinishing());
        AppFlow.idle();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }
}
