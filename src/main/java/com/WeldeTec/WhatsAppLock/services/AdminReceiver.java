package com.WeldeTec.WhatsAppLock.services;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

/**
 * Device admin of the prevent-uninstall setting: while it is active the app cannot be
 * uninstalled. It asks for no policies.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * The admin can also be turned off from the system settings, so the stored flag is cleared
     * here and the setting row no longer shows it on.
     */
    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        PrefUtils.setPreventUninstalled(context, false);
    }
}
