/*
 * Shows the media of one album in a three-column grid and moves the items the user selects into
 * the vault. The album arrives in the launching intent, and the hide button may first show a
 * shared interstitial ad before it calls hide(). hide() either returns the selection to the caller
 * as an activity result or, when the screen was opened from the floating button, asks for a target
 * folder. In the folder picker, FolderAdapter reports the choice through the static selectedPath,
 * and hideList() then writes each file into that folder, records it in the database, deletes the
 * original and starts a backup. Back clears a selection before it leaves the screen.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.GalleryAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFile;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFolder;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.AdManager;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends AppCompatActivity {
    RelativeLayout progress;
    GalleryAdapter adapter;
    Toolbar toolbar;
    RecyclerView recycler;
    ImageView hideItem;
    AlbumFolder albumFolder;
    ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    ArrayList<AlbumFile> selectedList = new ArrayList<>(); /*Items to be hide that are selected by user*/
    DatabaseHelper db; /*Database helper object*/
    /**
     * True when the screen was opened from the floating button; hide() then asks for a target
     * folder and hides the files here instead of returning them to the caller.
     */
    boolean floatingClick;

    /**
     * Path chosen in the folder picker. FolderAdapter writes it as rows bind and the picker's OK
     * handler reads it; the empty string means nothing is chosen. Being static, it is shared by
     * every instance of this screen.
     */
    public static String selectedPath="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so this activity is created with the chosen
        // theme.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final  String appLanguage = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.addActivities("GalleryActivity", GalleryActivity.this);
        Constant.applyLanguage(GalleryActivity.this, appLanguage);
        toolbar = findViewById(R.id.toolbar); /*finding toolbar*/
        recycler = findViewById(R.id.recycler); /*finding recycler of this layout*/
        hideItem = findViewById(R.id.hide_item); /*Imageview to hide-secure selected items*/
        progress = findViewById(R.id.progress);


        floatingClick = getIntent().getBooleanExtra("floatingClick", false);
        // The album comes from the folderName extra; the bundle extra below is read only when that
        // one is absent.
        albumFolder = (AlbumFolder) getIntent().getSerializableExtra("folderName");

        progress.setVisibility(View.GONE);

        /*Fall back to the folder passed in the "bundle" extra*/
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null && albumFolder==null){
            albumFolder = (AlbumFolder) bundle.getSerializable("albumFolder");
        }

        db = new DatabaseHelper(this); /*Database helper object*/


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // albumFolder must have been supplied by one of the two extras, because its name and file
        // list are read here without a null check.
        toolbar.setTitle(albumFolder.getName());

        albumFiles = albumFolder.getAlbumFiles();


        recycler.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 3));
        // The adapter keeps the selection; hide() and onBackPressed read it through
        // getSelectedList().
        adapter = new GalleryAdapter(GalleryActivity.this, albumFiles);
        recycler.setAdapter(adapter);


        hideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared flag is cleared before the ad is shown, so only the first tap after
                // it is set goes through the ad and later taps call hide() at once.
                if(CalculatorActivity.galleryInterstitialAds){
                    CalculatorActivity.galleryInterstitialAds = false;
                    showAdThenHide();

                }

                else {
                    hide();

                }

            }
        });

        ShakeClose.sensorCreate(this);

    }

    /**
     * When the ad is shown, hide() runs from onAdClosed, after the user dismisses the ad; when it
     * is not loaded, hide() runs at once. The ad is reloaded first so the shared instance is ready
     * next time. Any exception is only logged.
     */
    public void showAdThenHide(){
        try {
            InterstitialAd ad = AdManager.getInstance().getAd();
            if(ad.isLoaded()){
                ad.show();
            }
            else {
                hide();
            }
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    ad.loadAd(new AdRequest.Builder().build());
                    hide();
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void hide(){

        // With an empty selection nothing is hidden and only a toast is shown.
        if (adapter.getSelectedList().size() > 0) {
            // The overlay stays up while the picker is open; the dismiss listener below hides it
            // again.
            progress.setVisibility(View.VISIBLE);
            selectedList = adapter.getSelectedList();

            /*Showing dialog if activity is called from floating button.
             * It shows current available folders and allow user to or create new folder and store items to that folder*/
            if (floatingClick){
                final Dialog folderPickerDialog = new Dialog(this, R.style.CustomDialog);
                final View sheetView = getLayoutInflater().inflate(R.layout.dialog_select_folder, null);
                sheetView.setBackgroundDrawable( new BitmapDrawable() );
                folderPickerDialog.setContentView(sheetView);
                TextView title = sheetView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.select_folder_dialog_title));
                final RecyclerView folderRecycler = sheetView.findViewById(R.id.recycler);
                final FolderAdapter folderAdapter;
                // listFiles() gives null when the vault folder is missing or unreadable, which
                // leaves the list with just the Add Folder row.
                File[] folders = new File(Constant.folderPath).listFiles();

                ArrayList<String> folderPaths = new ArrayList<>();
                // The first row is the literal entry for creating a new folder; picking it makes
                // selectedPath end with that text, which the OK handler tests.
                folderPaths.add("Add Folder");
                if (folders != null) {
                    for (File folder : folders) {
                        // Subfolders are left out by a case-sensitive substring test on the whole
                        // path, so a folder named Notebook or Audiobooks is dropped along with the
                        // File, Note and Audio folders.
                        if (!folder.getPath().contains("File") && !folder.getPath().contains("Note")&& !folder.getPath().contains("Audio")){
                            folderPaths.add(folder.getPath());
                        }
                    }
                }

                folderAdapter = new FolderAdapter(GalleryActivity.this, folderPaths );
                folderRecycler.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 1));
                folderRecycler.setAdapter(folderAdapter);

                View ok = sheetView.findViewById(R.id.btn_ok);
                View cancel = sheetView.findViewById(R.id.btn_cancel);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectedPath is the static written by FolderAdapter when rows rebind
                        // after a pick in this list; a new FolderAdapter empties it.
                        if(!selectedPath.equals("")){
                            if (selectedPath.endsWith("Add Folder")) {
                                // The name dialog is shown and the picker is dismissed right
                                // after, so by the time a name is entered the picker and its
                                // overlay are already gone.
                                final Dialog dialog = new Dialog(GalleryActivity.this, R.style.CustomDialog);
                                final View sheetView = getLayoutInflater().inflate(R.layout.dialog_folder_name, null);
                                sheetView.setBackgroundDrawable(new BitmapDrawable());
                                final EditText folderNameInput = sheetView.findViewById(R.id.edt_folder);
                                TextView title = sheetView.findViewById(R.id.title);
                                title.setText(getResources().getString(R.string.new_folder));
                                dialog.setContentView(sheetView);

                                View ok = sheetView.findViewById(R.id.btn_ok);
                                View cancel = sheetView.findViewById(R.id.btn_cancel);

                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!folderNameInput.getText().toString().equals("")) {
                                            dialog.dismiss();
                                            String folderName = folderNameInput.getText().toString();
                                            File folder = new File(Constant.folderPath + "/" + folderName);

                                            // An existing folder is refused after the name dialog
                                            // has already closed, so the user must start again
                                            // from the hide button.
                                            if (folder.exists()) {
                                                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.file_already_exists), Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // The folder is created before hideList writes the
                                            // files into it.
                                            folder.mkdir();
                                            hideList(folder.getAbsolutePath());
                                            // After hiding, HideItemActivity opens on the new
                                            // folder, and both this screen and the album screen
                                            // behind it are closed through the static
                                            // AlbumActivity.activity.
                                            startActivity(new Intent(getApplicationContext(), HideItemActivity.class).putExtra("selectedFolderPath", folder.getAbsolutePath()));
                                            finish();
                                            AlbumActivity.activity.finish();

                                        } else {
                                            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.please_enter_folderName), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                hideList(selectedPath);
                                // This is the same ending as for a new folder, using the picked
                                // path.
                                startActivity(new Intent(getApplicationContext(), HideItemActivity.class).putExtra("selectedFolderPath", selectedPath));
                                finish();
                                AlbumActivity.activity.finish();
                            }
                            folderPickerDialog.dismiss();
                        }else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        folderPickerDialog.dismiss();
                    }
                });
                // However the picker closes, the overlay shown above goes with it.
                folderPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        progress.setVisibility(View.GONE);
                    }
                });

                folderPickerDialog.show();
            }
            else {  /*Return the selected items to the caller and finish the activity*/
                // The caller must read the selection from the result extras under the selectedList
                // key, with RESULT_OK.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedList", selectedList);
                data.putExtras(bundle);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
        }
    }

    /*Function to hide/secure items from array to folder
     * @param: { folderPath } for path of folder that is to be secured and add items to it*/
    public void hideList(String folderPath) {
        // Each item is handled on its own. A failed write is logged and its database row removed,
        // and the loop goes on with the next item.
        for (int i = 0; i < selectedList.size(); i++) {
            Bitmap bitmap, rotatedBitmap = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Every item is decoded here, and the image branch writes out the bitmap returned by
            // Constant.newBitmap.
            bitmap = BitmapFactory.decodeFile(selectedList.get(i).getPath(), bmOptions);
            File file = new File(selectedList.get(i).getPath());
            rotatedBitmap = Constant.newBitmap(file, bitmap);
            // The new name is the current time to the millisecond, with hh as the 12-hour clock
            // hour, which gives 17 digits before the extension.
            String timeStamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
            String path = selectedList.get(i).getPath();


            // The type is chosen by a substring anywhere in the path, and images are tested before
            // .mp4. A path that matches neither is left in place, though a backup is still started
            // for it.
            if (path.contains(".jpg") || path.contains(".png") || path.contains(".PNG") || path.contains(".jpeg") ||
                    path.contains(".JPG") || path.contains(".JPEG")||path.contains(".webp")) {
                // Every image, including PNG and WebP, is written as JPEG at quality 90 under a
                // .jpg name.
                final String name = timeStamp + ".jpg";
                File dest = new File(folderPath, name);

                // The row linking the original and vault paths is inserted before writing; the
                // catch removes it by the vault path if the write fails.
                db.insertHideItem(path, dest.getAbsolutePath(), dest.getParentFile().getName());
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                    // The original is deleted only after the JPEG has been written and closed. The
                    // scanner is then told about the old path so media listings can drop it.
                    new File(path).delete();

                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(scanIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    db.deleteHideItem(dest.getAbsolutePath());
                }



            }
            else if (path.contains(".mp4")) {
                // Videos keep the .mp4 extension, and only an IOException from the copy is caught
                // here.
                final String name = timeStamp + ".mp4";
                File dest = new File(folderPath, name);
                db.insertHideItem(path, dest.getAbsolutePath(), dest.getParentFile().getName());
                try {
                    /*moving file from path to destination*/
                    Constant.copyFile(new File(path), dest);

                    // Runs only if copyFile returned without an IOException.
                    new File(path).delete();

                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(scanIntent);


                } catch (IOException e) {
                    e.printStackTrace();
                    db.deleteHideItem(dest.getAbsolutePath());
                }
            }
            /*Backup files to cloud*/
            BackupService.Companion.startFileBackUp(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also clears a selection first;
        // every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    /*Back click*/
    @Override
    public void onBackPressed() {
        // With items selected, back only clears the static selection in GalleryAdapter and redraws
        // the grid; a second back then leaves.
        if (adapter.getSelectedList().size() >0){
            GalleryAdapter.clearSelection();
            adapter.notifyDataSetChanged();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Lists the candidate folders with one radio button each. Only one position is picked at a
     * time, and it is published to GalleryActivity.selectedPath.
     */
    public static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder>{
        Activity activity;
        /**
         * Position of the picked row, or -1 while nothing is picked.
         */
        int selectPos = -1;
        ArrayList<String> folderLists;

        FolderAdapter(Activity activity, ArrayList<String> folderLists){
            this.activity = activity;
            this.folderLists = folderLists;
            // A new list starts with nothing picked, so an earlier list's pick is dropped.
            selectedPath = "";
        }

        @NonNull
        @Override
        public FolderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new FolderAdapter.ViewHolder(inflater.inflate(R.layout.dialog_item_folder,null));
        }

        @Override
        public void onBindViewHolder(@NonNull final FolderAdapter.ViewHolder holder, final int position) {
            // Only the last path segment is shown, so the Add Folder entry displays as it is.
            holder.folderName.setText(new File(folderLists.get(position)).getName());

            // The radio state is set on every bind because holders are reused for other positions.
            if (selectPos==position){
                holder.radio.setChecked(true);
            }
            else {
                holder.radio.setChecked(false);
            }
            // selectedPath is updated here rather than in the click handler, so it changes only
            // when a rebind follows a click; the notifyDataSetChanged call below brings that
            // rebind.
            if (selectPos!=-1){
                selectedPath = folderLists.get(selectPos);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row and radio clicks do the same thing: they store the position and redraw
                    // all rows so the old choice is unchecked.
                    selectPos = position;
                    notifyDataSetChanged();
                }
            });

            // Any checked-change listener left on a reused radio is removed; only the click
            // listeners drive the selection.
            holder.radio.setOnCheckedChangeListener(null);
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPos = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return folderLists.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            RadioButton radio;
            TextView folderName;
            RelativeLayout itemLayout;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                radio = itemView.findViewById(R.id.radio);
                folderName = itemView.findViewById(R.id.folder_name);
                itemLayout = itemView.findViewById(R.id.item_layout);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume(){
        super.onResume();
        // This pairs with ShakeClose.Pause in onPause and with sensorCreate in onCreate.
        ShakeClose.resume();

        // The language is read and applied again on each resume, so a change saved while this
        // screen was in the background takes effect.
        String appLanguage = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(GalleryActivity.this, appLanguage);

    }
    @Override
    protected void onPause(){
        super.onPause();
        ShakeClose.Pause();
    }


}
