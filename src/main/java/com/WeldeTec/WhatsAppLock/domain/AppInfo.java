/*
 * Holds the display and lock data for one installed app as callers fill it in: package and app
 * names, icon, a locked flag, a special-app flag and a type code. Nothing here reads the database;
 * the lock flag is only what callers set.
 */
package com.WeldeTec.WhatsAppLock.domain;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private boolean mIsLocked;
    private boolean mIsSpecialApp;
    private String mPackName;
    private String mAppName;
    private Drawable mIcon;

    public void setIsSpecialApp(boolean value) {
        mIsSpecialApp = value;
    }

    public boolean isSpecialApp() {
        return mIsSpecialApp;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPackName() {
        return mPackName;
    }

    public void setPackName(String packName) {
        mPackName = packName;
    }

    public boolean isAppLocked() {
        return mIsLocked;
    }

    public void setAppLockState(boolean state) {
        this.mIsLocked = state;
    }

    private int mAppType;

    public void setAppType(int type) {
        mAppType = type;
    }

    public int getAppType() {
        return mAppType;
    }

    /**
     * Values meant for mAppType; setAppType accepts any int.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_NORMAL = 1;

}
