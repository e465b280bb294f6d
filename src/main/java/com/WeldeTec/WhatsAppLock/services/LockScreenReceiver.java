/*
 * Closes the app's tracked activities when the screen turns off, unless an app is being locked or
 * the first run has not finished. The receiver is registered at runtime through its two helper
 * methods, which keep at most one registration per instance.
 */
package com.WeldeTec.WhatsAppLock.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.AppLockApplication;

/**
 * 锁屏监听
 */
public class LockScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "LockScreenReceiver";

    /**
     * Prevents a double registration, and an unregister call when not registered, which Android
     * rejects with an exception.
     */
    private boolean isRegisterReceiver;
    private Context mContext = null;

    public LockScreenReceiver() {
        isRegisterReceiver = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean IsFirstStart = context.getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE)
                .getBoolean("IsFirstStart", true);
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // SCREEN_ON is also delivered through the filter below but does nothing here.
            if (!AppLockApplication.mIsLockingApp && !IsFirstStart) {

                Log.i(LockScreenReceiver.class.toString(), "Pop All Activities");
                AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();
            }
        }

    }

    /**
     * 注册广播接收器
     *
     * @param context 上下文
     */
    public void registerScreenActionReceiver(Context context) {
        if (!isRegisterReceiver) {
            isRegisterReceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // The context is kept so the same one unregisters the receiver; it is set back to null
            // afterwards.
            mContext = context;
            mContext.registerReceiver(this, filter);
        }
    }

    /**
     * 取消广播接收器
     */
    public void unRegisterScreenActionReceiver() {
        if (isRegisterReceiver) {
            isRegisterReceiver = false;
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }
}
