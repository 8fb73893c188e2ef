/*
 * Click handler for CloudSettingActivity that asks before signing out. It shows a confirmation
 * dialog built from folder_options_title. Yes signs the Google account out and then closes the
 * activity, and no only dismisses the dialog.
 */
package com.selrovan.hidepicture.galleryvault.photovault.drive;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.activity.CloudSettingActivity;

public final class LogoutClickListener implements View.OnClickListener {
    final CloudSettingActivity cloudSettingActivity;

    public LogoutClickListener(CloudSettingActivity cloudSettingActivity) {
        this.cloudSettingActivity = cloudSettingActivity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cloudSettingActivity, R.style.CustomDialog);
        // The inflated layout must contain views with the ids yes and no, or findViewById returns
        // null below.
        View builderView = View.inflate(cloudSettingActivity, R.layout.folder_options_title, null);
        builder.setView(builderView);

        // Back presses and taps outside do nothing, so the dialog closes only through its two
        // buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        builderView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                // signOut clears the stored account, so GoogleSignIn.getLastSignedInAccount, which
                // RestoreBackupService relies on, returns null afterwards. The listener is scoped
                // to the activity and is removed if the activity stops before sign-out finishes.
                GoogleSignIn.getClient(cloudSettingActivity, googleSignInOptions).signOut()
                        .addOnCompleteListener(cloudSettingActivity, new OnCompleteListener<Void>() {
                            public final void onComplete(Task<Void> task) {
                                // Runs whether sign-out succeeded or failed.
                                cloudSettingActivity.finish();
                            }
                        });
            }
        });
        builderView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
