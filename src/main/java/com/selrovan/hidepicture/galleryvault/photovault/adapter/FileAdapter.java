/*
 * A selectable list of documents. Each row shows the file name, an icon picked by file extension,
 * and a check mark while the DocModel is selected. A tap flips that model's flag, sets
 * FilesActivity.selected from a fresh scan of the list, and redraws every row. Both the static
 * list and the selection flags live on the models, so code holding the same list sees the same
 * state.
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
import com.selrovan.hidepicture.galleryvault.photovault.activity.FilesActivity;
import com.selrovan.hidepicture.galleryvault.photovault.model.DocModel;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Multi-select list of documents. The selection state lives on each DocModel, and
 * FilesActivity.selected tells whether any document is selected.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    Activity activity;
    /**
     * Static so the static clearSelection() can reach it; the newest adapter's list wins.
     */
    static ArrayList<DocModel> docList;

    public FileAdapter(Activity activity, ArrayList<DocModel> docList) {
        this.activity = activity;
        // Keeps the caller's list by reference, so flags changed here show on the caller's models.
        FileAdapter.docList = docList;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the row root's layout params from XML are not
        // applied.
        return new ViewHolder(inflater.inflate(R.layout.item_file, null));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
        // Rows show the file name as is. The same name also picks the icon below.
        String name = docList.get(position).getFileName();
        holder.fileName.setText(name);

        // Same suffix groups as HideItemAdapter and FilesActivity.
        if (name.endsWith(".pdf")) {
            holder.fileIcon.setImageResource(R.drawable.pdf_icon);
        } else if (name.endsWith(".docx") || name.endsWith(".doc")) {
            holder.fileIcon.setImageResource(R.drawable.wordpress_icon);
        } else if (name.endsWith(".xlsx") || name.endsWith(".xml") || name.endsWith(".xls")) {
            holder.fileIcon.setImageResource(R.drawable.xml_icon);
        } else if (name.endsWith(".txt")) {
            holder.fileIcon.setImageResource(R.drawable.text_icon);
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            holder.fileIcon.setImageResource(R.drawable.ppt_icon);
        } else {
            // Any other suffix lands here, including upper-case ones such as "REPORT.PDF", because
            // endsWith is case-sensitive.
            holder.fileIcon.setImageResource(R.drawable.file_icon);
        }

        // Both states are set, because a recycled holder may still show the check mark from
        // another row.
        if (docList.get(position).isSelected()) {
            holder.fileCheck.setVisibility(View.VISIBLE);
        } else {
            holder.fileCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap flips the flag on the model, not on the view. The redraw below updates
                // the check mark.
                DocModel docModel = docList.get(position);
                docModel.setSelected(!docModel.isSelected());
                // Scans the whole list on each tap. Deselecting the last selected item sets the
                // flag back to false.
                FilesActivity.selected = getSelectedList().size() > 0;
                // Rebinds every row, so the check marks and any click listeners match the current
                // list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return docList.size();
    }

    /**
     * Clears the flags on the models only. Rows show the change the next time they are bound.
     */
    public static void clearSelection() {
        for (DocModel docModel : docList) {
            docModel.setSelected(false);
        }
    }

    /**
     * Returns a new list of the selected documents in list order.
     */
    public ArrayList<DocModel> getSelectedList() {
        // A new list, but it holds the same DocModel objects, so changes to them reach the
        // adapter's list.
        ArrayList<DocModel> selectedList = new ArrayList<>();
        for (DocModel docModel : docList) {
            if (docModel.isSelected()) {
                selectedList.add(docModel);
            }
        }
        return selectedList;
    }

    /**
     * Holds the icon, the check mark and the name views, found once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fileIcon;
        ImageView fileCheck;
        TextView fileName;

        public ViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.file_row_icon);
            fileCheck = itemView.findViewById(R.id.file_row_check);
            fileName = itemView.findViewById(R.id.file_row_name);
        }
    }
}
