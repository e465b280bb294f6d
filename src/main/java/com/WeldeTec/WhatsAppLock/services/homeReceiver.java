/*
 * Reacts to the Home key through the close-system-dialogs broadcast, whose reason extra is
 * homekey. It clears the own-app flag and closes the tracked activities. From API 21 it also
 * finishes and removes the first of the app's own tasks.
 */
package com.WeldeTec.WhatsAppLock.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

/**
 * 监听Home键
 * 默认Home键无法屏蔽
 */
public class homeReceiver extends BroadcastReceiver {

    final String SYS_KEY = "reason";
    final String SYS_HOME_KEY = "homekey";

    public homeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYS_KEY);
            // A broadcast without a reason, or with any other reason, is ignored.
            if (reason != null) {
                if (reason.equals(SYS_HOME_KEY)) {
                    Log.e("TT", "##################home");
                    // Clears the flag that makes LockGuardService skip locking, so locked apps are
                    // guarded again after Home.
                    PrefUtils.setMyOwen(context, false);
                    AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // getAppTasks needs API 21 and lists only this app's own tasks; the size check
                    // avoids calling get(0) on an empty list.
                    if (Build.VERSION.SDK_INT >= 21 && mActivityManager.getAppTasks() != null && mActivityManager.getAppTasks().size() > 0) {
                        mActivityManager.getAppTasks().get(0).finishAndRemoveTask();
                    }
                }
            }
        }
    }
}
