/*
 * Shows a full-screen, swipeable viewer over a list of hidden items passed in the launching
 * intent, with share, restore and delete actions on the item on screen. onCreate reads the list,
 * the start position and an intruders flag, then builds the pager adapter; a scroll listener keeps
 * selectedImg in step with the pager, and every action reads list.get(selectedImg). Restore and
 * delete change the file on disk, the hide table through DatabaseHelper and the cloud copy through
 * BackupService. They then drop the item from the list and refresh the adapter, which rebuilds
 * every page. MP4 pages play in one VideoView shared by all pages, which is stopped whenever the
 * pager scrolls or the activity goes back.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.drive.GlobalData;
import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity implements View.OnClickListener {
    ViewPager viewPager;
    ArrayList<FolderModel> list = new ArrayList<FolderModel>();
    /**
     * Index into list of the item on screen: taken from the "position" extra, reset to 0 when out
     * of range, then moved by each scroll callback; share, restore and delete all act on
     * list.get(selectedImg).
     */
    int selectedImg = 0;
    MyPagerAdapter adapter;
    Toolbar toolbar;
    /**
     * A single overlay shared by every MP4 page rather than part of any page view, so only one
     * video plays at a time.
     */
    VideoView videoView;
    ImageView share, delete, restore;
    DatabaseHelper db;
    /**
     * Set from the "intruders" extra; when true the restore button is hidden, leaving only share
     * and delete.
     */
    boolean intruders = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is chosen before super.onCreate and setContentView, so the views below
        // are inflated under that mode.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        Constant.addActivities("ViewImageActivity", this);
        // The language comes from the "language" preference, defaulting to "en", and is applied
        // again in onResume.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);
        videoView = findViewById(R.id.video_view);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        restore = findViewById(R.id.restore);

        share.setOnClickListener(this);
        delete.setOnClickListener(this);
        restore.setOnClickListener(this);

        db = new DatabaseHelper(this);
        list = (ArrayList<FolderModel>) getIntent().getSerializableExtra("arrayList");
        intruders = getIntent().getBooleanExtra("intruders", false);
        selectedImg = getIntent().getIntExtra("position", 0);
        if (intruders) {
            restore.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A start position equal to or past the size falls back to the first item, e.g. with 3
        // items a position of 3 or 5 becomes 0.
        if (list.size() < selectedImg || list.size() == selectedImg) {
            selectedImg = 0;
        }
        // The title is set here for the starting item because the listener below only updates it
        // on scroll callbacks.
        toolbar.setTitle(list.get(selectedImg).getName());

        // selectedImg and the title follow the position passed to onPageScrolled, the index of the
        // first page being displayed, and any scroll stops and hides a playing video.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                videoView.setVisibility(View.GONE);
                selectedImg = position;
                toolbar.setTitle(list.get(selectedImg).getName());
            }

            public void onPageSelected(int position) {

            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager already has pages and can open on the chosen item.
        viewPager.setCurrentItem(selectedImg);

        final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(this, new TapGestureListener());
        // The listener returns false so the pager still receives every event for swiping; the
        // detector only watches for taps.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Paired with ShakeClose.resume in onResume and ShakeClose.Pause in onPause.
        ShakeClose.sensorCreate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The hidden file is exposed through FileProvider under the package name plus
                // ".fileprovider". Its MIME type is read back from the content resolver, and the
                // read-permission flag on the chooser intent lets the chosen app open the uri.
                Uri uri =
                        FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider", (new File(list.get(selectedImg).getPath())));
                startActivity(ShareCompat.IntentBuilder.from(this).setType(getContentResolver().getType(uri)).setStream(uri).createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                break;
            case R.id.restore:

                // Restore reuses the delete dialog layout and only replaces its title and message
                // text.
                final Dialog restoreDialog = new Dialog(this, R.style.CustomDialog);
                View restoreV = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                restoreV.setBackgroundDrawable(new BitmapDrawable());
                restoreDialog.setContentView(restoreV);
                TextView title = restoreV.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.restore));

                TextView msg = restoreV.findViewById(R.id.msg);
                msg.setText(getResources().getString(R.string.restore_msg));

                restoreV.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreDialog.dismiss();
                        String path = list.get(selectedImg).getPath();
                        if (db.checkHidePath(path)) {
                            // Restore needs a hide row for the path. The target folder is cut at
                            // the last slash, e.g. /a/b/c.jpg gives /a/b.
                            String originalPath = db.getSingleHideList(path).getOriginalPath();
                            // mkdirs creates every missing level of the original folder.
                            File originalFolder = new File(originalPath.substring(0, originalPath.lastIndexOf("/")));
                            if (!originalFolder.exists()) {
                                originalFolder.mkdirs();
                            }
                            File dstFile = new File(originalPath);

                            // The extension test uses contains(), so it matches anywhere in the
                            // original path. Matching images are decoded, passed through
                            // Constant.newBitmap and written at quality 90 in the format their
                            // original name ends with (PNG, WebP, else JPEG). Everything else is
                            // moved unchanged.
                            if (originalPath.contains(".jpg") || originalPath.contains(".JPG") ||
                                    originalPath.contains(".png") || originalPath.contains(".PNG") ||
                                    originalPath.contains(".jpeg") || originalPath.contains(".JPEG") ||
                                    originalPath.contains(".webp")) {
                                Bitmap bitmapOrg = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                                Bitmap rotatedBitmap = Constant.newBitmap(new File(path), bitmapOrg);
                                try (FileOutputStream fileOutputStream = new FileOutputStream(dstFile)) {
                                    // The format follows the lowercased ending, e.g. "x.PNG" gives
                                    // PNG, "x.webp" gives WEBP and "x.jpeg" gives JPEG; PNG is
                                    // lossless, so the 90 only affects JPEG and WebP.
                                    rotatedBitmap.compress(originalPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : originalPath.toLowerCase().endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();

                                    // The cloud copy is found by the file name, its parent folder
                                    // name and a "type/mime" string. The trash path only serves to
                                    // derive the MIME type from the name. It is removed only after
                                    // the restored copy was written.
                                    String trashPath = GlobalData.getTrashPath(ViewImageActivity.this) + File.separator + new File(path).getName();
                                    String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                                    BackupService.Companion.deleteFile(ViewImageActivity.this, new File(path).getName(), new File(path).getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                                    (new File(path)).delete();

                                    // The hidden file and its hide row go last, so a failure
                                    // earlier in the try keeps both.
                                    db.deleteHideItem(path);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    // Returning here skips the list removal below, so the item
                                    // stays in the pager; the dialog has already been dismissed.
                                    return;
                                }
                            } else {
                                try {
                                    // Other files are moved as copy then delete, with the same
                                    // cloud and hide-row cleanup as images.
                                    Constant.copyFile(new File(path), dstFile);

                                    String trashPath = GlobalData.getTrashPath(ViewImageActivity.this) + File.separator + new File(path).getName();
                                    String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                                    BackupService.Companion.deleteFile(ViewImageActivity.this, new File(path).getName(), new File(path).getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                                    (new File(path)).delete();

                                    db.deleteHideItem(path);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // A media scanner broadcast for the restored path lets gallery apps
                            // pick up the file at its original location.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(originalPath));
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        // A failed write above returns and keeps the item. Otherwise it leaves the
                        // pager list whether or not it was found in the hide table. An empty list
                        // closes the viewer.
                        list.remove(selectedImg);
                        // For an item before the end, selectedImg now names the item that followed
                        // the removed one.
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            onBackPressed();
                        }
                    }
                });
                restoreV.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreDialog.dismiss();
                    }
                });
                restoreDialog.show();
                break;

            case R.id.delete:

                final Dialog deleteDialog = new Dialog(this, R.style.CustomDialog);
                View deleteView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                deleteView.setBackgroundDrawable(new BitmapDrawable());
                deleteDialog.setContentView(deleteView);

                deleteView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local file is removed along with its cloud copy, found by the same
                        // name, folder and type key used for restore, and its hide row.
                        File file = new File(list.get(selectedImg).getPath());
                        String trashPath = GlobalData.getTrashPath(ViewImageActivity.this) + File.separator + file.getName();
                        String mimeType = GlobalData.getFileMimeTypeForDrive(trashPath);
                        BackupService.Companion.deleteFile(ViewImageActivity.this, file.getName(), file.getParentFile().getName(), GlobalData.getFileTypeForDrive(mimeType) + "/" + mimeType);
                        file.delete();
                        db.deleteHideItem(file.getPath());

                        // Unlike restore, nothing is checked against the hide table first. On an
                        // empty list the activity goes back before the dialog is dismissed and the
                        // adapter refreshed.
                        list.remove(selectedImg);
                        if (list.size() == 0) onBackPressed();
                        deleteDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                deleteView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving so an open video does not keep running.
        videoView.stopPlayback();
        super.onBackPressed();
        ViewImageActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. The up arrow enabled in onCreate goes through
        // onBackPressed, so it also stops the video.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Reads the outer list directly, so the count and pages follow removals once
     * notifyDataSetChanged runs.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated fresh with no parent and then added to the container itself.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_view_pager, null);
            ImageView imageView = view.findViewById(R.id.image_media);
            ImageView play_btn = view.findViewById(R.id.play_btn);
            // Only these image endings hide the play button; Glide animates a GIF in the image. MP4
            // pages show it and play in the shared VideoView overlay. Pages with any other ending
            // load nothing into the image.
            if (list.get(position).getName().endsWith(".jpg") ||
                    list.get(position).getName().endsWith(".JPG") ||
                    list.get(position).getName().endsWith(".png") ||
                    list.get(position).getName().endsWith(".PNG") ||
                    list.get(position).getName().endsWith(".JPEG") ||
                    list.get(position).getName().endsWith(".jpeg") ||
                    list.get(position).getName().endsWith(".gif")) {
                play_btn.setVisibility(View.GONE);

                Glide.with(ViewImageActivity.this).load(list.get(position).getPath()).into(imageView);
            } else if (list.get(position).getName().endsWith(".mp4")) {
                play_btn.setVisibility(View.VISIBLE);

                Glide.with(getApplicationContext()).load(list.get(position).getPath()).into(imageView);
                // The position captured here stays valid after removals because getItemPosition
                // forces every page to be rebuilt with new positions.
                play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.setVisibility(View.VISIBLE);
                        MediaController mediaController = new MediaController(ViewImageActivity.this);
                        mediaController.setAnchorView(videoView);
                        videoView.setMediaController(mediaController);
                        videoView.setVideoURI(Uri.parse(list.get(position).getPath()));
                        videoView.start();
                        videoView.requestFocus();
                    }
                });
                // Each MP4 page sets this listener on the same VideoView, so the last one set
                // wins; all of them only hide the overlay when playback ends.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.setVisibility(View.GONE);
                    }
                });
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page on
            // notifyDataSetChanged, which is how a removed item disappears from view.
            return POSITION_NONE;
        }
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed receives the down event of the tap, so this test passes for
            // confirmed taps, and each one toggles the toolbar.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {

                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        // ShakeClose is resumed before super.onResume and paused after super.onPause.
        ShakeClose.resume();
        super.onResume();
        // The language is applied again on every resume, so a change made while this screen was in
        // the background shows when it returns.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
}
