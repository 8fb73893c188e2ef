/*
 * Binds folder path strings into tiles whose icon and title depend on a substring of the path, and
 * reports taps and long presses to an OnItemClickListener. The checks run in order, so a path
 * containing several keywords, such as "Video" and "Photo", takes the first match. Type folders
 * are titled with the hide string followed by the path's last name segment. The "Create Folder"
 * entry uses its own string, and any other path shows its last segment with a placeholder icon.
 */
package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.R;

import java.io.File;
import java.util.ArrayList;

public class HomeFolderAdapter extends RecyclerView.Adapter<HomeFolderAdapter.ViewHolder> {
    /**
     * Full folder paths; File.getName() takes the last segment for titles.
     */
    private ArrayList<String> folderLists;
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public HomeFolderAdapter(Activity activity, ArrayList<String> folderLists, OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.folderLists = folderLists;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list without notifying, so the tiles refresh only on a later notify call.
     */
    public void newList(ArrayList<String> folderLists) {
        this.folderLists = folderLists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ parameters on the root of item_folder are not applied.
        return new ViewHolder(inflater.inflate(R.layout.item_folder, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Matching is a case-sensitive substring test on the whole path, so a parent directory
        // named "Video" also gives the video icon. For example, ".../Video" is titled with the
        // hide string followed by " Video".
        if (folderLists.get(position).contains("Video")) {
            Glide.with(activity).load(R.drawable.video_icon).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.hide) + " " + new File(folderLists.get(position)).getName());
        } else if (folderLists.get(position).contains("Photo")) {
            Glide.with(activity).load(R.drawable.photo_icon).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.hide) + " " + new File(folderLists.get(position)).getName());
        } else if (folderLists.get(position).contains("File")) {
            Glide.with(activity).load(R.drawable.file_icon).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.hide) + " " + new File(folderLists.get(position)).getName());
        } else if (folderLists.get(position).contains("Note")) {
            Glide.with(activity).load(R.drawable.note_icon).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.hide) + " " + new File(folderLists.get(position)).getName());
        } else if (folderLists.get(position).contains("Audio")) {
            Glide.with(activity).load(R.drawable.audio_icon).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.hide) + " " + new File(folderLists.get(position)).getName());
        } else if (folderLists.get(position).contains("Create Folder")) {
            Glide.with(activity).load(R.drawable.folder_placeholder).into(holder.icon);
            holder.title.setText(activity.getResources().getString(R.string.create_folder));
        } else {
            Glide.with(activity).load(R.drawable.folder_placeholder).into(holder.icon);
            holder.title.setText(new File(folderLists.get(position)).getName());
        }

        holder.folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 means a tap and 2 a long press, each with the position captured at bind
                // time.
                onItemClickListener.OnItemClick(1, position);
            }
        });

        holder.folderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemClickListener.OnItemClick(2, position);
                // Consumes the long press, so the tap callback does not also fire.
                return true;
            }

        });

    }

    @Override
    public int getItemCount() {
        return folderLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout folderView;
        TextView title;
        ImageView icon;

        ViewHolder(View view) {
            super(view);
            folderView = view.findViewById(R.id.folder_view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int type, int position);
    }
}
