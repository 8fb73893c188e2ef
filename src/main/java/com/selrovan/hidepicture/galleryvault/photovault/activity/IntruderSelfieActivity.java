/*
 * Shows the pictures stored in the app-private "IncorrectPassGallery" folder as a three-column
 * grid, opens a tapped picture in ViewImageActivity, and lets the user select pictures and delete
 * their files. onResume rescans the folder into intruderSelfie and sets a new adapter, and a
 * delete rescans it again, so the grid follows what is on disk rather than what was removed from
 * the list. A long press turns on selection mode (itemSelected, the visible editToolbar), in which
 * taps toggle each model's selected flag and count tracks how many are marked. onBackPressed is
 * the one place that leaves selection mode: it clears the flags, count and title, and only closes
 * the activity when the mode is already off.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.util.ArrayList;

public class IntruderSelfieActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayout editToolbar;
    TextView emptyIntruder;
    ImageView selectAll, delete;

    /**
     * Backing list of the grid, read by the adapter through the enclosing instance; each model's
     * selected flag is the selection state, and getSelectedList derives the selection from it.
     */
    ArrayList<FolderModel> intruderSelfie = new ArrayList<>();
    /**
     * Null until the first onResume, which builds it; the click handlers and onBackPressed reach
     * it through this field.
     */
    IntruderSelfieAdapter adapter;
    /**
     * Recomputed from the current selection at the start of each select_all click, so the value
     * kept between clicks does not decide the next click.
     */
    boolean selectall = false;
    /**
     * True while selection mode is on: a tap toggles an item instead of opening the viewer, and
     * back leaves the mode instead of closing the screen.
     */
    boolean itemSelected = false;

    /**
     * Selected-item count shown in the title as "3 selected"; the handlers change it by one per
     * toggle or set it outright, and onBackPressed sets it back to 0.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate, so the activity is created with the chosen
        // theme.
        if (InitApplication.isDarkModeEnabled()) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);

        Constant.addActivities("IntruderSelfieActivity",this);

        // The language comes from the "language" preference, defaulting to "en", and is applied
        // again on each resume.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(),"language","en"));

        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
        editToolbar = findViewById(R.id.edit_toolbar);
        emptyIntruder = findViewById(R.id.empty_intruder);
        selectAll = findViewById(R.id.select_all);
        delete = findViewById(R.id.delete);

        selectAll.setOnClickListener(this);
        delete.setOnClickListener(this);

        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden and the heading is set on the toolbar itself,
        // which the selection handlers later overwrite with the count.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getResources().getString(R.string.setting_intruder_selfie));

        // The shake sensor made here is resumed and paused in onResume and onPause.
        ShakeClose.sensorCreate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.select_all:
                // If every item is already selected the click deselects all, otherwise it selects
                // all: with 4 items and 4 selected it clears them, with 2 of 4 it marks all 4; an
                // empty list has 0 of 0 selected and takes the clearing branch.
                if (intruderSelfie.size() == adapter.getSelectedList().size()) selectall = true;
                else selectall = false;

                if (selectall) {
                    for (int i = 0; i < intruderSelfie.size(); i++) {
                        intruderSelfie.get(i).setSelected(false);
                    }
                    selectall = false;
                    count = 0;
                    toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                    // With selection mode on, onBackPressed hides editToolbar and puts back the
                    // screen heading; with the mode off the same call closes the activity.
                    onBackPressed();
                } else {
                    for (int i = 0; i < intruderSelfie.size(); i++) {
                        intruderSelfie.get(i).setSelected(true);
                    }
                    selectall = true;
                    // The count is set to the list size, so a later tap that deselects one of 5
                    // items shows "4 selected".
                    count = intruderSelfie.size();
                    toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                }

                break;

            case R.id.delete:
                // The selection is read from the items' flags, not from count.
                if (adapter.getSelectedList().size() > 0) {
                    final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                    View mView = getLayoutInflater().inflate(R.layout.dialog_delete, null);
                    mView.setBackgroundDrawable(new BitmapDrawable());
                    dialog.setContentView(mView);
                    mView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // getSelectedList is rebuilt on each pass, but no flag changes inside
                            // the loop, so each selected path is handed to File.delete once; its
                            // boolean result is not checked, and a file left on disk shows up
                            // again in the rescan.
                            for (int k = 0; k < adapter.getSelectedList().size(); k++) {
                                File file = new File(adapter.getSelectedList().get(k).getPath());
                                file.delete();
                            }

                            // The list is refilled from the folder instead of removing entries,
                            // and the new FolderModel objects start unselected; listFiles gives
                            // null when the folder is missing or unreadable, which leaves the list
                            // empty.
                            final File intruderFolder = new File(getFilesDir() + "/" + "IncorrectPassGallery");
                            File[] intruderFiles = intruderFolder.listFiles();
                            intruderSelfie.clear();
                            if (intruderFiles != null) {
                                for (File file : intruderFiles) {
                                    intruderSelfie.add(new FolderModel(file.getName(), file.getAbsolutePath()));
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Leaves selection mode (itemSelected is still true here), so the edit
                            // toolbar hides and the title returns to the heading without closing
                            // the screen.
                            IntruderSelfieActivity.this.onBackPressed();
                            // Only the empty label is updated from the rescan; the adapter was
                            // already notified above.
                            if (intruderSelfie.isEmpty()) {
                                emptyIntruder.setVisibility(View.VISIBLE);
                            } else {
                                emptyIntruder.setVisibility(View.GONE);
                            }

                        }
                    });

                    mView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Declining also leaves selection mode, which drops every selection.
                            IntruderSelfieActivity.this.onBackPressed();
                        }
                    });
                    dialog.show();

                } else {
                    // Shown when the delete button is pressed with no item marked.
                    Toast.makeText(this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // clearSelection only resets the flags, so the notify call below is what redraws the check
        // marks.
        if (itemSelected) {
            itemSelected = false;
            editToolbar.setVisibility(View.GONE);
            count = 0;
            toolbar.setTitle(getResources().getString(R.string.setting_intruder_selfie));

            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so like the back key it first leaves
        // selection mode; true is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Shake detection is resumed before super.onResume and paused after super.onPause.
        ShakeClose.resume();
        super.onResume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(),"language","en"));

        // Rescanned on every resume, so changes made in ViewImageActivity show up on return. The
        // rescanned entries start unselected, so selection mode is left first.
        if (itemSelected) onBackPressed();
        // The same app-private folder as the delete rescan; entries follow the order listFiles
        // returns them in, with no sorting.
        final File intruderFolder = new File(getFilesDir() + "/" + "IncorrectPassGallery");
        File[] intruderFiles = intruderFolder.listFiles();
        intruderSelfie.clear();
        // A null result and an empty folder both show the empty label.
        if (intruderFiles != null && intruderFiles.length > 0) {
            emptyIntruder.setVisibility(View.GONE);
            for (File file : intruderFiles) {
                intruderSelfie.add(new FolderModel(file.getName(), file.getAbsolutePath()));
            }

        } else {
            emptyIntruder.setVisibility(View.VISIBLE);
        }

        // A new adapter and a new three-column grid manager are set on each resume, replacing the
        // ones from the last resume.
        adapter = new IntruderSelfieAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

    /**
     * Binds each FolderModel to a cell and handles tap and long press, reading the list, the
     * flags, count and the toolbar through the enclosing activity.
     */
    class IntruderSelfieAdapter extends RecyclerView.Adapter<IntruderSelfieAdapter.ViewHolder> {

        @Override
        public IntruderSelfieAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            return new IntruderSelfieAdapter.ViewHolder(layoutInflater.inflate(R.layout.item_intruder_selfie, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Glide loads the image straight from the file path with the application context, so
            // the load is tied to the application rather than this activity.
            Glide.with(getApplicationContext()).load(intruderSelfie.get(position).getPath()).into(holder.intruderImg);
            // The check mark is drawn from the model flag on each bind, so a recycled holder does
            // not keep the mark of its previous item.
            if (intruderSelfie.get(position).isSelected()) {
                holder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgSelected.setVisibility(View.GONE);
            }

            // The listener holds the position of this bind; each toggle below calls
            // notifyDataSetChanged, which rebinds the holders and refreshes that captured
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelected) {
                        if (intruderSelfie.get(position).isSelected()) {
                            count--;
                            intruderSelfie.get(position).setSelected(false);
                            holder.imgSelected.setVisibility(View.GONE);
                        } else {
                            count++;
                            intruderSelfie.get(position).setSelected(true);
                            holder.imgSelected.setVisibility(View.VISIBLE);
                        }
                        toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                        notifyDataSetChanged();

                        // Deselecting the last marked item leaves selection mode: with 2 selected,
                        // two deselecting taps bring count to 0 and onBackPressed restores the
                        // heading.
                        if (count == 0) {
                            IntruderSelfieActivity.this.onBackPressed();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
                        // The list goes as a Serializable ArrayList extra along with the tapped
                        // position and the "intruders" flag set to true.
                        intent.putExtra("arrayList", intruderSelfie);
                        intent.putExtra("position", position);
                        intent.putExtra("intruders", true);
                        startActivity(intent);
                    }

                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press turns selection mode on and toggles the pressed item like a
                    // tap; long-pressing the one item already selected brings count to 0 and
                    // leaves the mode at once.
                    selectall = false;

                    editToolbar.setVisibility(View.VISIBLE);
                    itemSelected = true;
                    if (intruderSelfie.get(position).isSelected()) {
                        count--;
                        intruderSelfie.get(position).setSelected(false);
                        holder.imgSelected.setVisibility(View.GONE);
                    } else {
                        count++;
                        intruderSelfie.get(position).setSelected(true);
                        holder.imgSelected.setVisibility(View.VISIBLE);
                    }
                    toolbar.setTitle(count + " " + getResources().getString(R.string.selected));
                    notifyDataSetChanged();
                    if (count == 0) {
                        IntruderSelfieActivity.this.onBackPressed();
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return intruderSelfie.size();
        }

        /**
         * Writes the flags directly without notifying and without touching count; onBackPressed
         * does both around this call.
         */
        public void clearSelection() {
            for (FolderModel model : intruderSelfie) {
                model.isSelected = false;
            }
        }

        /**
         * Returns a new list of the selected models in grid order, scanning the whole list on
         * every call.
         */
        public ArrayList<FolderModel> getSelectedList() {
            ArrayList<FolderModel> selectedlist = new ArrayList<>();
            for (int i = 0; i <= intruderSelfie.size() - 1; i++) {
                if (intruderSelfie.get(i).isSelected()) {
                    selectedlist.add(intruderSelfie.get(i));
                }
            }
            return selectedlist;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView intruderImg;
            /**
             * Overlay shown over the picture while its model is selected.
             */
            RelativeLayout imgSelected;

            public ViewHolder(View itemView) {
                super(itemView);
                intruderImg = itemView.findViewById(R.id.intruder_img);
                imgSelected = itemView.findViewById(R.id.img_selected);
            }
        }
    }
}
