/*
 * Lists audio tracks with a name, an artist and a selected/unselected icon pair, and lets the user
 * toggle each track's selection by tapping its row. Selection lives in each MusicModel's selected
 * flag, not in the views, so recycled rows rebind with the right state. The track list is a static
 * field shared by every instance, which lets the static clearSelection reset flags without an
 * adapter reference. getSelectedList then collects the flagged tracks, and any tap also sets
 * AudioActivity.selected to true.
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

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.activity.AudioActivity;
import com.selrovan.hidepicture.galleryvault.photovault.model.MusicModel;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {

    Activity activity;
    /**
     * Static, so each constructor call overwrites it, and all instances and clearSelection see the
     * most recently supplied list.
     */
    static ArrayList<MusicModel> audioList;

    public AudioListAdapter(Activity activity, ArrayList<MusicModel> audioList) {
        this.activity = activity;
        AudioListAdapter.audioList = audioList;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(inflater.inflate(R.layout.item_audio,null));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {

        // Exactly one of the two icons is visible, chosen from the model flag so that a recycled
        // holder shows its new item's state.
        if (audioList.get(position).isSelected()){
            holder.audioSelected.setVisibility(View.VISIBLE);
            holder.audioUnselect.setVisibility(View.GONE);
        }else {
            holder.audioSelected.setVisibility(View.GONE);
            holder.audioUnselect.setVisibility(View.VISIBLE);
        }
        holder.audioName.setText(audioList.get(position).getName());
        holder.artistName.setText(audioList.get(position).getArtist());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set on every tap, whether the tap selects or deselects the track.
                AudioActivity.selected = true;

                // Flips the model flag and the icons together; notifyDataSetChanged then rebinds
                // all rows from their flags.
                if (audioList.get(position).isSelected()){
                    audioList.get(position).setSelected(false);
                    holder.audioSelected.setVisibility(View.GONE);
                    holder.audioUnselect.setVisibility(View.VISIBLE);
                }else {
                    audioList.get(position).setSelected(true);
                    holder.audioSelected.setVisibility(View.VISIBLE);
                    holder.audioUnselect.setVisibility(View.GONE);
                }

                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Resets the flag on every track of the shared list by writing the field directly; views
     * change only once rows are rebound.
     */
    public static void clearSelection(){
        for (MusicModel musicModel:audioList){
            musicModel.isSelected = false;
        }
    }

    /**
     * Builds a new list of the selected tracks in list order; e.g. with tracks A, B and C where
     * only A and C are selected, it returns [A, C], and it returns an empty list when none are
     * selected.
     */
    public ArrayList<MusicModel> getSelectedList() {

        ArrayList<MusicModel> selectedList = new ArrayList<>();
        for (int i = 0; i <= audioList.size()-1; i++){
            if (audioList.get(i).isSelected()){
                selectedList.add(audioList.get(i));
            }
        }
        return selectedList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView audioSelected;
        ImageView audioUnselect;
        TextView audioName;
        TextView artistName;

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            audioSelected = itemView.findViewById(R.id.audio_selected);
            audioUnselect = itemView.findViewById(R.id.audio_unselect);
            audioName = itemView.findViewById(R.id.audio_name);
            artistName = itemView.findViewById(R.id.artist_name);
        }
    }
}
