/*
 * Binds each AlbumFile of one list to a grid row: Glide loads the thumbnail from the file path,
 * and a check overlay shows when the model's flag is set. A tap flips that flag and redraws every
 * row, so the flags on the models are the selection state itself. getSelectedList() reads the
 * flags back, and the static clearSelection() resets them. The list lives in a static field shared
 * by all instances, so constructing a new adapter changes what every other instance reads.
 */
package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFile;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Thumbnail grid of one album. A tap toggles the file's selection, shown by a check overlay.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Serves both as the source of the inflater and as Glide's lifecycle owner for the thumbnail
     * loads.
     */
    private Activity activity;
    /**
     * Static so the static clearSelection() can reach it; the newest adapter's list wins.
     */
    private static ArrayList<AlbumFile> albumFiles;

    public GalleryAdapter(Activity activity, ArrayList<AlbumFile> albumFiles) {
        this.activity = activity;
        GalleryAdapter.albumFiles = albumFiles;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(inflater.inflate(R.layout.item_gallery, null));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
        Glide.with(activity).load(albumFiles.get(position).getPath()).into(holder.image);

        // The overlay is set both ways because a recycled holder keeps the visibility left over
        // from the row it showed before.
        if (albumFiles.get(position).isSelected()) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time. Because notifyDataSetChanged() rebinds
                // every row, each listener is replaced by one holding the current position.
                AlbumFile albumFile = albumFiles.get(position);
                albumFile.setSelected(!albumFile.isSelected());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count reads the shared static list, so it throws if the last constructor was given
        // null.
        return albumFiles.size();
    }

    /**
     * Clears the flags on the models only. Rows show the change the next time they are bound.
     */
    public static void clearSelection() {
        for (AlbumFile albumFile : albumFiles) {
            albumFile.setSelected(false);
        }
    }

    /**
     * Returns a new list of the selected files in album order.
     */
    public ArrayList<AlbumFile> getSelectedList() {
        ArrayList<AlbumFile> selectedList = new ArrayList<>();
        for (AlbumFile albumFile : albumFiles) {
            if (albumFile.isSelected()) {
                selectedList.add(albumFile);
            }
        }
        return selectedList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        FrameLayout selected;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_image);
            selected = view.findViewById(R.id.gallery_selected);
        }
    }
}
