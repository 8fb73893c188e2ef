package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HideItemActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.NoteActivity;
import com.selrovan.hidepicture.galleryvault.photovault.model.Note;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes of the Note folder. Selection mode and its count live in static fields of
 * HideItemActivity, as for HideItemAdapter. Outside selection mode a tap opens the note in
 * NoteActivity with the extras "noteId", "noteName" and "noteText".
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Static so the static clearSelection() can reach it. A new adapter or setNotes() replaces the
     * list for every instance.
     */
    private static List<Note> notes;

    public NoteAdapter(Activity activity, List<Note> notes) {
        this.activity = activity;
        NoteAdapter.notes = notes;
    }

    /** Replaces the notes and redraws the rows. */
    public void setNotes(List<Note> notes) {
        NoteAdapter.notes = notes;
        notifyDataSetChanged();
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(inflater.inflate(R.layout.item_note, null));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
        Note note = notes.get(position);
        holder.noteName.setText(note.getName());
        holder.noteText.setText(note.getNote());
        holder.noteTime.setText(note.getTimestamp());

        if (note.isSelected()) {
            holder.noteSelected.setVisibility(View.VISIBLE);
        } else {
            holder.noteSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HideItemActivity.itemSelected) {
                    toggle(note);
                } else {
                    Intent intent = new Intent(activity, NoteActivity.class);
                    intent.putExtra("noteId", note.getId());
                    intent.putExtra("noteName", note.getName());
                    intent.putExtra("noteText", note.getNote());
                    activity.startActivity(intent);
                }
            }
        });

        // A long press enters selection mode and toggles this note; returning true keeps the
        // click handler from firing too.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                HideItemActivity.allSelected = false;
                HideItemActivity.editLayout.setVisibility(View.VISIBLE);
                HideItemActivity.restore.setVisibility(View.GONE);
                HideItemActivity.itemSelected = true;
                toggle(note);
                return true;
            }
        });
    }

    /** Flips the note's flag, keeps HideItemActivity.count and the toolbar title in step. */
    private void toggle(Note note) {
        if (note.isSelected()) {
            HideItemActivity.count--;
            note.setSelected(false);
        } else {
            HideItemActivity.count++;
            note.setSelected(true);
        }
        HideItemActivity.toolbar.setTitle(HideItemActivity.count + " " + activity.getResources().getString(R.string.selected));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Resets only the flags. HideItemActivity.count and the views are left for the caller.
     */
    public static void clearSelection() {
        for (Note note : notes) {
            note.setSelected(false);
        }
    }

    /**
     * Returns the selected notes in list order, the same instances the adapter holds.
     */
    public ArrayList<Note> getSelectedList() {
        ArrayList<Note> selectedList = new ArrayList<>();
        for (Note note : notes) {
            if (note.isSelected()) {
                selectedList.add(note);
            }
        }
        return selectedList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView noteName, noteText, noteTime;
        FrameLayout noteSelected;

        ViewHolder(View view) {
            super(view);
            noteName = view.findViewById(R.id.note_row_name);
            noteText = view.findViewById(R.id.note_row_text);
            noteTime = view.findViewById(R.id.note_row_time);
            noteSelected = view.findViewById(R.id.note_row_selected);
        }
    }
}
