/*
 * Launches the app on a fresh install the way a home screen would, through AppFlow.launch, and
 * checks that the first screen reached is SetPassActivity. A DriveServer and a PromoServer run
 * only for the length of the launch. The test then prints the screen's visible texts and draws its
 * decor view to target/first-screen.png; drawing real pixels depends on the NATIVE graphics mode
 * set on the class.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrovan.hidepicture.galleryvault.photovault.activity.SetPassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubs.drive.DriveServer;
import stubs.promo.PromoServer;

/** Starts the app as a home screen does; also the README's start command (prints the first screen, saves a screenshot). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();


    @Test
    public void freshInstallLeadsFromLauncherToFirstRunPinScreen() throws Exception {
        DriveServer drive = DriveServer.start();
        System.setProperty("stubs.host.www.googleapis.com", drive.url());
        Activity first;
        // The promo server reads its responses from the JSON file under stubs, and
        // try-with-resources closes it as soon as launch returns.
        try (PromoServer promo = PromoServer.start(Paths.get("stubs/robolectric/resources/promo/promo.json"))) {
            first = AppFlow.launch();
        } finally {
            // This cleanup runs even when the launch throws, so the property does not leak into
            // later tests.
            System.clearProperty("stubs.host.www.googleapis.com");
            drive.stop();
        }
        assertEquals(SetPassActivity.class, first.getClass());

        System.out.println("First screen: " + first.getClass().getSimpleName() + "\n" + AppFlow.text(first.getWindow().getDecorView()));
        View decor = first.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screenshot shows the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

}
