/*
 * Shows languages as a single-choice radio list and tracks the chosen code for getSelectLang.
 * Until the user picks, each bind checks the row whose code equals the saved "language" preference
 * (default "en"). After any pick, isSelected ends that lookup, and lastSelectedPosition alone
 * decides which button is checked. A pick from the row or its radio button records the position
 * and rebinds all rows, and each bind copies the chosen code into selectLang.
 */
package com.selrovan.hidepicture.galleryvault.photovault.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;

/**
 * languageList holds display names and languageCodes holds the matching codes at the same
 * index. Both arrays need at least languageList.length entries.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    Context context;
    String[] languageCodes;
    String[] languageList;
    /**
     * -1 means no row is checked yet: nothing has been picked and no bound code matched the saved
     * one.
     */
    private int lastSelectedPosition = -1;
    /**
     * Updated only during binds, so it reflects the selection as of the most recent bind.
     */
    String selectLang = "";
    boolean isSelected = false;
    String savedLanguage;

    public LanguageAdapter(Context context, String[] languageCodes, String[] languageList) {
        this.context = context;
        this.languageCodes = languageCodes;
        this.languageList = languageList;
        // Read once here; later changes to the preference do not affect this adapter.
        savedLanguage = Pref.getStringValue(context, "language", "en");
    }

    @Override
    public LanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(inflater.inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageAdapter.ViewHolder holder, int position) {
        if (!isSelected) {
            if (savedLanguage.equals(languageCodes[position])) {
                lastSelectedPosition = position;
            }
        }
        holder.langBtn.setText(languageList[position]);

        // Removed before setChecked so that checking or unchecking during a bind does not run the
        // listener left from an earlier bind of this recycled button.
        holder.langBtn.setOnCheckedChangeListener(null);
        holder.langBtn.setChecked(lastSelectedPosition == position);
        holder.langBtn.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isSelected = true;
                        lastSelectedPosition = position;
                        // The rebind is posted to the current thread's looper, so it runs after
                        // this checked-change callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });

        // For example, with the saved code "en" at index 0 and no pick yet, binding index 0 sets
        // selectLang to "en".
        if (lastSelectedPosition != -1) {
            selectLang = languageCodes[lastSelectedPosition];
        }
    }

    /**
     * Returns "" if no bind has yet found a checked position.
     */
    public String getSelectLang() {
        return selectLang;
    }

    @Override
    public int getItemCount() {
        return languageList.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton langBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            langBtn = itemView.findViewById(R.id.lang_radio);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSelected = true;
                    // Takes the holder's position when the click happens, unlike the radio
                    // listener, which uses the position captured at bind time.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
