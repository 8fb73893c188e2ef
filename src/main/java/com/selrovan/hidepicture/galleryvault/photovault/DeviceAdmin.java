/*
 * Receives device-admin broadcasts and shows a short toast when the admin is enabled or disabled.
 * onReceive passes each broadcast to the base receiver, which dispatches it to these two
 * callbacks.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdmin extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context context, Intent intent) {
        Toast.makeText(context, "Gallery Vault Device Admin Disabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Toast.makeText(context, "Gallery Vault Device Admin Enabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
