/*
 * Starts the locking service when the boot broadcast arrives, but only after the app's first run
 * is done and while the user has the service switched on.
 */
package com.WeldeTec.WhatsAppLock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Detect when boot completed.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This defaults to true, so a device with no saved choice starts the service. The same key
        // is written by LockGuardService.serviceStateChange.
        boolean IsServiceTurnOn = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("IsServiceTurnOn", true);
        Log.i(BootReceiver.class.toString(), "Boot Receiver!");
        boolean IsFirstStart = context.getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE).getBoolean("IsFirstStart", true);
        //如果是第一次运行则不启动服务
        if (!IsFirstStart && IsServiceTurnOn) {
            Log.i(BootReceiver.class.toString(), "Start Service");
            Intent BOOTintent = new Intent(context, LockGuardService.class);
            context.startService(BOOTintent);
        }
    }
}
