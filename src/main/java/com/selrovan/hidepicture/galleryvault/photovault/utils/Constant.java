/*
 * Holds app-wide static state and helpers: a registry of open activities keyed by name, parallel
 * arrays describing a list of other apps, and utilities for network state, language switching,
 * EXIF-based bitmap rotation, file copying and duration formatting. Screens are stored with
 * addActivities and closed with closeAllScreens, which does nothing until at least one activity
 * has been stored. Registering again under an existing key replaces the earlier activity. The
 * remaining helpers are independent and share no state.
 */
package com.selrovan.hidepicture.galleryvault.photovault.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.selrovan.hidepicture.galleryvault.photovault.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Constant {
    /**
     * Created on first use by addActivities. While it is still null, closeAllScreens treats it as
     * having nothing to close.
     */
    public static HashMap<String, Activity> openScreens;
    public static String folderPath = "";
    /**
     * These four arrays are parallel: index i in the names, descriptions, links and logos
     * describes the same app. Each holds nine entries, so adding an app means adding to all four
     * in the same position.
     */
    public static String appsName[] = {"Gallery", "QR & Barcode Scanner", "Status Saver for WhatsApp", "Sticker Maker", "All Video Downloader", "Calculator Lock", "Video Player", "HD Camera", "Messages"};
    public static String appsDesc[] = {"Gallery incredibly fast, lightweight and has a smooth user-interface", "Extremely fast QR & barcode scanner", "One-click to save WhatsApp Status", "Create your own sticker packs from WhatsApp", "Free Download all videos from  social webs.", "Hide your Private Photos, Video, etc.", "Video Player for All Formate", "Incredible free camera app", "Clean, Simple & Powerfull"};
    public static String appsLink[] = {"https://play.google.com/store/apps/details?id=com.example.moreapp1", "https://play.google.com/store/apps/details?id=com.example.moreapp2",
            "https://play.google.com/store/apps/details?id=com.example.moreapp3", "https://play.google.com/store/apps/details?id=com.example.moreapp4",
            "https://play.google.com/store/apps/details?id=com.example.moreapp5", "https://play.google.com/store/apps/details?id=com.example.moreapp6",
            "https://play.google.com/store/apps/details?id=com.example.moreapp7", "https://play.google.com/store/apps/details?id=com.example.moreapp8",
            "https://play.google.com/store/apps/details?id=com.example.moreapp9"};
    public static int appsLogo[] = {R.drawable.gallery_logo, R.drawable.qr_scanner_logo, R.drawable.status_saver_logo, R.drawable.sticker_maker_logo,
            R.drawable.video_downloader_logo, R.drawable.calculator_lock_logo, R.drawable.video_player_logo, R.drawable.hd_camera_logo, R.drawable.sms_logo};


    /**
     * A null activity is ignored rather than stored, so this method never puts a null value in the
     * map. A repeated key overwrites the older activity.
     */
    public static void addActivities(String key, Activity activity) {
        if (openScreens == null)
            openScreens = new HashMap<>();

        if (activity != null)
            openScreens.put(key, activity);
    }

    /**
     * A null or empty name finishes and removes every stored activity. Any other name finishes
     * only the activity stored under exactly that key.
     */
    public static void closeAllScreens(String currentScreen) {
        if (openScreens != null && openScreens.size() > 0) {
            if (currentScreen == null || currentScreen.equalsIgnoreCase("")) {
                // Entries are removed through the iterator so the map can shrink during the loop
                // without a ConcurrentModificationException.
                Iterator<Map.Entry<String, Activity>> iterator = openScreens.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Activity> entry = iterator.next();
                    if (entry.getValue() != null) {
                        entry.getValue().finish();
                        iterator.remove();
                    }
                }
            } else {
                // Unlike the close-all branch, this path finishes the activity but leaves its
                // entry in the map.
                if (openScreens.get(currentScreen) != null) {
                    openScreens.get(currentScreen).finish();
                }

            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Evaluation stops at the first failing check, so a missing service and the absence of an
        // active network both return false.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * Saves the choice first, then applies it to the given context's resources and returns that
     * same context object.
     */
    public static Context applyLanguage(Context context, String language) {
        saveLanguage(context, language);
        return applyLocale(context, language);
    }

    private static void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }


    private static Context applyLocale(Context context, String language) {
        // Changes the process-wide default locale as well as the resource configuration, so
        // formatted text and loaded resources both switch language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The existing Resources are updated in place; no new context is created, which is why the
        // caller gets back the context it passed in.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        return context;
    }

    /**
     * Reads the file's EXIF orientation and returns the bitmap turned upright. Normal, undefined
     * and all other tag values return the bitmap unchanged. Rotation tags of 90, 180 and 270
     * return a new rotated bitmap, or null when the bitmap is null. If the EXIF data cannot be
     * read, the IOException is printed and null is returned instead of the original bitmap.
     */
    public static Bitmap newBitmap(File fileOriginal, Bitmap bitmap) {

        ExifInterface ei;
        try {
            ei = new ExifInterface(fileOriginal.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                // The default case falls into the normal case, so unlisted orientations are passed
                // through unrotated.
                default:
                case ExifInterface.ORIENTATION_NORMAL:
                    return bitmap;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return (bitmap != null ? rotateImage(bitmap, 90) : null);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return (bitmap != null ? rotateImage(bitmap, 180) : null);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return (bitmap != null ? rotateImage(bitmap, 270) : null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rotates about the origin. createBitmap then shifts the result so it starts at (0,0), and the
     * width and height swap for 90 and 270. The final true turns on filtering while the pixels are
     * resampled.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Replaces the contents of outputFile with the bytes of inputFile, because FileOutputStream
     * truncates an existing file. The destination is opened first, so if the source cannot be
     * opened the output file is left empty. IOExceptions reach the caller, while the finally block
     * closes whichever channels were opened.
     */
    public static void copyFile(File inputFile, File outputFile) throws IOException {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            // Create channel on the destination
            dstChannel = new FileOutputStream(outputFile).getChannel();
            // Create channel on the source
            srcChannel = new FileInputStream(inputFile).getChannel();
            // Copy file contents from source to destination
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            srcChannel.close();
        } finally {
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (dstChannel != null) {
                dstChannel.close();
            }
        }
    }

    /**
     * Turns milliseconds into h:m:ss, leaving out the hour part below one hour and never padding
     * minutes. For 3,725,000 ms: h = 1.03, m = 125,000/60,000 = 2.08, s = 5,000/1000 = 5, giving
     * 1:2:05. For 65,000 ms the result is 1:05.
     */
    public static String formatMilliSecond(double time) {
        double h = time / ((60 * 60) * 1000);
        double m = (time % (60 * 60 * 1000)) / (60 * 1000);
        double s = ((time % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        String rv = "";

        // The cast truncates, so any duration shorter than a full hour shows no hour field at all.
        if ((int) h > 0)
            rv += (int) h + ":";


        rv += (int) m + ":";
        // Seconds below 10 get a leading zero; 9.9 becomes 09 after truncation.
        if (s < 10)
            rv += "0" + (int) s;
        else
            rv += (int) s;


        return rv;
    }


}
