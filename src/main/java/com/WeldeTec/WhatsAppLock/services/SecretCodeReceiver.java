/*
 * Handles a secret-code broadcast: it records that a code arrived, and when the code matches it
 * re-enables the launcher activity, sets HideIcon to false and opens LaunchActivity.
 */
package com.WeldeTec.WhatsAppLock.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.WeldeTec.WhatsAppLock.LaunchActivity;

/**
 * Receiving secret codes
 */
public class SecretCodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The code is the host part of the intent's data URI.
        String secretCode = intent.getData().getHost();
        SharedPreferences sp = context.getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);
        // Set for every code received, whether it matches or not.
        sp.edit().putBoolean("CheckDialOpen", true).commit();
        if ("12345".equals(secretCode)) {
            final PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP keeps the process running while the component is re-enabled.
            pm.setComponentEnabledSetting(new ComponentName(context,
                            LaunchActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("HideIcon", false).commit();
            Intent launchIntent = new Intent(context, LaunchActivity.class);
            // NEW_TASK is needed because a receiver's context has no activity task to start into.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }

}
