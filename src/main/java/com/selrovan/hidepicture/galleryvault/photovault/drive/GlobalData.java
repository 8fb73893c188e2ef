/*
 * Stateless static helpers for the Drive feature: a path for the app's trash folder, two mappings
 * from a file extension to a type word, a check for a running service, and a timestamp formatter
 * that says Today or Yesterday where it can.
 */
package com.selrovan.hidepicture.galleryvault.photovault.drive;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.DateFormat;

import com.selrovan.hidepicture.galleryvault.photovault.R;

import java.io.File;
import java.util.Calendar;

public class GlobalData {

    public static String getTrashPath(Context context) {
        // Builds <internal files dir>/<app name>/trash; nothing here creates the directory.
        return context.getFilesDir().getAbsolutePath()+ File.separator+context.getString(R.string.app_name)+File.separator+"trash";
    }

    /**
     * Expects a bare extension, not a file name. "JPG" gives "image", but "photo.jpg" falls
     * through to "document". A null extension throws.
     */
    public static String getFileTypeForDrive(String extension){
        String ext = extension.toLowerCase();
        switch(ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return "image";
            case "mp4":
            case "mkv":
            case "avi":
            case "flv":
            case "vob":
            case "wmv":
            case "webm":
            case "3gp":
                return "video";
            // Only "wma" maps to audio; any other audio extension, such as "mp3", falls to
            // "document".
            case "wma":

                return "audio";
            default:
                return "document";
        }
    }
    /**
     * Takes the text after the last dot, so "Clip.MKV" gives "mkv" and maps to "mp4". A path
     * without a dot is taken whole, and a trailing dot is dropped by split: "a." gives "a", which
     * maps to "document".
     */
    public static String getFileMimeTypeForDrive(String path){
        // split takes a regex, so the dot is escaped; an unescaped "." would match every
        // character.
        String[] parts = path.split("\\.");
        String ext = parts.length > 0 ? parts[parts.length - 1] : "";
        ext = ext.toLowerCase();
        switch(ext) {
            case "jpg":
            case "jpeg":
                return "jpeg";
            case "png":
                return "png";
            case "gif":
                return "gif";
            case "bmp":
                return "bmp";
            case "mp4":
            case "mkv":
            case "avi":
            case "flv":
            case "vob":
            case "wmv":
            case "webm":
            case "3gp":
                // All video extensions collapse to "mp4". Results are single words such as "jpeg",
                // not full types like "image/jpeg".
                return "mp4";
            case "wma":
                return "mpeg";
            default:
                return "document";
        }
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices is deprecated, and on newer Android versions it lists only the
        // caller's own services. Services are matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getFormattedDate(long timeStamp){

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);

        Calendar now = Calendar.getInstance();
        boolean sameYear = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
        String formattedDate ;
        // Today and Yesterday are found by comparing day-of-year within one calendar year. A stamp
        // from the last day of the previous year, seen on the first day of this year, therefore
        // falls to the full-date branch instead of "Yesterday".
        if(sameYear && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)){
            formattedDate = "Today "+ DateFormat.format("h:mm aa", cal);
        } else if(sameYear && now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) == 1){
            formattedDate = "Yesterday "+ DateFormat.format("h:mm aa", cal);
        } else if(sameYear){
            // Same-year stamps older than yesterday show the weekday, month name, day and 12-hour
            // time, with no year.
            formattedDate = DateFormat.format("EEEE, MMMM d, h:mm aa", cal).toString();
        } else {
            formattedDate = DateFormat.format("MMMM dd yyyy, h:mm aa", cal).toString();
        }

        return formattedDate;
    }
}
