/*
 * Shows a screen listing other apps, each row with a logo, name and description, and opens that
 * app's link when a row is tapped. onCreate sets the night mode, builds the layout and toolbar,
 * then hands parallel arrays from Constant to the nested adapter. The adapter reads the same
 * position from every array, so the name, description, logo and link arrays must stay
 * index-aligned.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class MoreAppActivity extends AppCompatActivity {


    RecyclerView recycler;
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so that the AppCompat delegate creates the
        // activity with the chosen theme. setDefaultNightMode is process-wide, so it affects every
        // AppCompat activity.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        // Registers this instance with Constant under the key "MoreAppActivity".
        Constant.addActivities("MoreAppActivity", this);
        // Uses the stored "language" preference, or "en" when none is saved.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        toolbar = findViewById(R.id.toolbar);
        recycler = findViewById(R.id.recycler);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.toolbar.setTitle(getResources().getString(R.string.more_app));
        this.recycler.setLayoutManager(new LinearLayoutManager(this));
        // The name array sets the row count, while the logo and description arrays are read at the
        // same indexes.
        this.recycler.setAdapter(new MoreAppAdapter(this, Constant.appsName, Constant.appsLogo, Constant.appsDesc));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The super result is ignored. true is returned for every item, so each selection counts
        // as handled, and the home (up) arrow acts as back.
        super.onOptionsItemSelected(menuItem);
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Binds one row per app by reading index position from each parallel array.
     */
    static class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MyHolder> {
        Activity activity;
        String[] appsDesc;
        int[] appsLogo;
        String[] appsName;

        public MoreAppAdapter(Activity activity, String[] appsName, int[] appsLogo, String[] appsDesc) {
            this.activity = activity;
            this.appsName = appsName;
            this.appsLogo = appsLogo;
            this.appsDesc = appsDesc;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_more_app, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, final int position) {
            myHolder.appName.setText(this.appsName[position]);
            myHolder.appDesc.setText(this.appsDesc[position]);
            // Glide loads the int resource id boxed as Integer, so it is treated as a drawable
            // resource rather than a URL.
            Glide.with(this.activity).load(Integer.valueOf(this.appsLogo[position])).into(myHolder.appLogo);
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses the final position captured at bind time. The link array comes straight
                    // from Constant rather than the adapter's fields, so it must share the same
                    // order as appsName.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.appsLink[position])));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes only from appsName. If any other array is shorter, binding that row
            // throws ArrayIndexOutOfBoundsException.
            return this.appsName.length;
        }

        public static class MyHolder extends RecyclerView.ViewHolder {
            ImageView appLogo;
            TextView  appName, appDesc;

            public MyHolder(View view) {
                super(view);
                this.appLogo = view.findViewById(R.id.app_logo);
                this.appName = view.findViewById(R.id.app_name);
                this.appDesc = view.findViewById(R.id.app_desc);
            }
        }
    }

}
