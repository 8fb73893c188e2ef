package com.selrovan.hidepicture.galleryvault.photovault;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        try (PromoServer promo = PromoServer.start(Paths.get("stubs/robolectric/resources/promo/promo.json"))) {
            first = AppFlow.launch();
        } finally {
            System.clearProperty("stubs.host.www.googleapis.com");
            drive.stop();
        }
        assertEquals(SetPassActivity.class, first.getClass());

        StringBuilder text = new StringBuilder();
        collectText(first.getWindow().getDecorView(), text);
        System.out.println("First screen: " + first.getClass().getSimpleName() + "\n" + text);
        View decor = first.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), out);
    }
}
