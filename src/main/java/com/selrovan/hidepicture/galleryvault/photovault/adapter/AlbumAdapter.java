/*
 * Shows album folders in a RecyclerView, each row with a Glide-loaded thumbnail from the folder's
 * first file, the folder's file count and its name. The adapter holds the activity, the folder
 * list and a click callback, all given at construction. newList swaps the backing list, and
 * getItemCount and onBindViewHolder both read whichever list is current. Tapping a row hands that
 * row's AlbumFolder to the callback.
 */
package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.model.AlbumFolder;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<AlbumFolder> albumFolders;
    private OnAlbumClickListener onAlbumClickListener;

    public interface OnAlbumClickListener {
        void onClick(AlbumFolder albumFolder);
    }

    public AlbumAdapter(Activity activity, ArrayList<AlbumFolder> albumFolders, OnAlbumClickListener onAlbumClickListener) {
        this.activity = activity;
        this.albumFolders = albumFolders;
        this.onAlbumClickListener = onAlbumClickListener;
    }

    /**
     * Replaces the list reference that getItemCount and onBindViewHolder read; the given list is
     * stored as is, not copied.
     */
    public void newList(ArrayList<AlbumFolder> albumFolders){
        this.albumFolders = albumFolders;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Inflates item_album with a null parent, so the row is not attached here; RecyclerView
        // attaches it itself.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new AlbumAdapter.ViewHolder(inflater.inflate(R.layout.item_album,null));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
        // The thumbnail comes from the first file's path, so each folder's file list must hold at
        // least one file or get(0) throws.
        Glide.with(activity).load(albumFolders.get(position).getAlbumFiles().get(0).getPath()).into(holder.image);
        // The count shown is the number of files in the folder, e.g. a folder holding 12 files
        // displays "12".
        holder.countText.setText(String.valueOf(albumFolders.get(position).getAlbumFiles().size()));
        holder.folderName.setText(albumFolders.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the folder at the position captured when this row was bound to the
                // listener.
                onAlbumClickListener.onClick(albumFolders.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumFolders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView folderName;
        TextView countText;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            folderName = view.findViewById(R.id.folder_name);
            countText = view.findViewById(R.id.count_image);
        }
    }
}
