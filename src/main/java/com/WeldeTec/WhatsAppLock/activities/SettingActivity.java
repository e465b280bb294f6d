/*
 * Shows the settings screen built from an XML preference resource and applies each toggle as soon
 * as it changes. The service toggle starts or stops LockGuardService, and the notification toggle
 * is passed to that service over an AIDL interface. The hide-icon toggle enables or disables the
 * LaunchActivity component. onCreate binds to LockGuardService and keeps the proxy in
 * mNotifyService until the connection drops, so calls through it only happen while bound. The
 * activity adds itself to the app-wide activity stack on create, removes itself on destroy, and
 * finishes on every pause.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;

import java.util.List;

/**
 * 设置的activity
 */
public class SettingActivity extends PreferenceActivity {
    private CheckBoxPreference mHideIconCheckBox;//隐藏应用图标check
    private boolean mIsCheckDialOpen;//打开拨号盘标示状态
    private CheckBoxPreference mTurnOnCheckBox;//打开应用check
    private CheckBoxPreference mIsAppearNotificationCheckBox;//是否显示通知栏check
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, which is why every call
     * through it is guarded.
     */
    private NotifyAidlService mNotifyService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.menu_setting);
        addPreferencesFromResource(R.xml.setting_preference);
        Intent lockerGuardIntent = new Intent(this, LockGuardService.class);
        // BIND_AUTO_CREATE creates the service for this binding even when the service toggle is
        // off. The binding is released in onDestroy.
        bindService(lockerGuardIntent, mConnection, BIND_AUTO_CREATE);
        // Read only here, so a change to this flag while the screen is open is not seen until the
        // activity is created again.
        mIsCheckDialOpen = getSharedPreferences("IMLocker_preferences", MODE_PRIVATE).getBoolean("CheckDialOpen", false);
        mHideIconCheckBox = (CheckBoxPreference) findPreference("HideIcon");
        mTurnOnCheckBox = (CheckBoxPreference) findPreference("IsServiceTurnOn");
        mIsAppearNotificationCheckBox = (CheckBoxPreference) findPreference("AppearNotification");
        /*** 是否激活应用的changld***/
        mTurnOnCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the proposed checkbox state. Parsing its string gives true only for
                // "true", ignoring case.
                Boolean serviceState = Boolean.valueOf(newValue.toString());
                // The notification option can only be changed while the service toggle is on.
                mIsAppearNotificationCheckBox.setEnabled(serviceState);
                Intent intent = new Intent(SettingActivity.this, LockGuardService.class);
                try {
                    // Once onServiceConnected has run, the bound service is told before it is
                    // started or stopped.
                    if (mNotifyService != null)
                        mNotifyService.notifyServiceStateChange(serviceState);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (serviceState) {
                    startService(intent);
                } else {
                    stopService(intent);
                }
                // Returning true accepts the change, so the checkbox keeps and saves the new
                // value.
                return true;
            }
        });
        // Starts the notification option in step with the saved service state, matching what the
        // change listener does later.
        if (!mTurnOnCheckBox.isChecked()) {
            mIsAppearNotificationCheckBox.setEnabled(false);
        }
        /*** 是否显示状态栏图标 ***/
        mIsAppearNotificationCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean isAppearNotification = Boolean.valueOf(newValue.toString());
                try {
                    // If the binding is not up yet, the service is not told, but returning true
                    // still saves the new value.
                    if (mNotifyService != null)
                        mNotifyService.notifyNotificationChange(isAppearNotification);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        /*** 隐藏应用图标 ***/
        mHideIconCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without the dial flag, the box is forced back to unchecked, so the icon cannot
                // be hidden until the user has checked the dialer.
                if (!mIsCheckDialOpen) {
                    mHideIconCheckBox.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.hide_icon_warning);
                    builder.setPositiveButton(R.string.go_and_check, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // ACTION_DIAL with no data opens an empty dialer. Opening it pauses
                            // this activity, and onPause then finishes it.
                            intent.setAction(Intent.ACTION_DIAL);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return true;
            }
        });
        mHideIconCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean isHideIcon = Boolean.valueOf(newValue.toString());
                // Without the dial flag, the change is accepted but the component state is left
                // alone, and the click listener then unchecks the box.
                if (mIsCheckDialOpen) {
                    if (isHideIcon) {
                        // Disabling LaunchActivity takes its entry out of the launcher.
                        // DONT_KILL_APP keeps this app's process alive while the setting is
                        // applied.
                        getPackageManager().setComponentEnabledSetting(
                                new ComponentName(SettingActivity.this, LaunchActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        getPackageManager().setComponentEnabledSetting(
                                new ComponentName(SettingActivity.this, LaunchActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                    // Kills the background processes of the "com.android.launcher" package if it
                    // is not in the foreground. This needs the KILL_BACKGROUND_PROCESSES
                    // permission.
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    manager.killBackgroundProcesses("com.android.launcher");
                }
                return true;
            }
        });
        AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);//放入activity堆栈
    }

    /**
     * Turns the raw binder into the NotifyAidlService proxy and clears it when the service goes
     * away.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mNotifyService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mNotifyService = NotifyAidlService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onPause() {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the single front task. Its top activity shows whether
        // another package has come to the front.
        List<ActivityManager.RunningTaskInfo> activityList = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningActivity = activityList.get(0);
        String packName = runningActivity.topActivity.getPackageName();
        // When another package is in front, every activity in the shared stack is popped, not just
        // this one.
        if (!getPackageName().equals(packName)) {
            AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();
        }
        // Finishing on each pause means this screen never stays in the back stack, even when only
        // the dialer was opened from the warning.
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with bindService in onCreate. The pop pairs with the push at the end of onCreate.
        unbindService(mConnection);
        AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
        super.onDestroy();
    }
}
