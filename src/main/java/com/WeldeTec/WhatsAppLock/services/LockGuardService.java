/*
 * Polls the foreground app every half second and opens an unlock screen when a locked app comes to
 * the front. onCreate loads the locked package list, unlock mode and on/off flag, then starts a
 * worker thread. A content observer reloads the list, and binder calls from the UI pause or resume
 * single packages, switch the unlock mode, and toggle the service and its notification. The worker
 * thread, binder threads and observer share mTempStopApps, mLockedApps and the flags. A paused
 * package is skipped until the foreground changes to another app or the screen locks, and
 * per-package leave times in the TIMESTSRT preferences drive the optional delay before relocking.
 */
package com.WeldeTec.WhatsAppLock.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.FingerPrint_main;
import com.WeldeTec.WhatsAppLock.activities.FocusClose_main;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.utils.CommonUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Locking service
 */
public class LockGuardService extends Service {

    private NotificationManager mNotificationManager;//通知管理
    private Intent mLockAppIntent;//上锁意图
    /**
     * Package names read from LockedAppsDao. The list is replaced as a whole by init and the
     * observer, never edited here.
     */
    private List<String> mLockedApps;
    /**
     * Packages the worker skips for now. It is cleared on a switch to another app or when the lock
     * screen shows.
     */
    private List<String> mTempStopApps;//临时停止更新应用
    /**
     * Keeps the worker loop running. onDestroy sets it false, so the thread ends after its current
     * round.
     */
    private volatile boolean mFlag;//标志
    private ActivityManager am;//activity管理器
    /**
     * Intent for the alternative screens FocusClose_main or FingerPrint_main, chosen by the
     * IsOpenCheatWhitch setting. It carries MODE and PackName extras.
     */
    private Intent mCheatIntent;//上锁夹层意图
    /**
     * Last foreground package other than this app. A change to a new one clears mTempStopApps.
     */
    private String mLastPackName;
    private volatile boolean mIsServiceStart;//服务是否开启
    private int mUnlockMode;//解锁形式
    private LockedAppsDao mDao;
    private boolean mIsFirstSignIn;//是否是第一注册
    private KeyguardManager keyguardManager;//锁屏管理器
    private String Switch_name;
    /**
     * Delay choices in seconds, indexed by PrefUtils.getDelayTime and compared with the seconds
     * since the app was left. For example, index 1 relocks only after more than 30 seconds away.
     */
    private int[] Times = {
            5, 30, 60, 300,
            10000};
    private boolean mIsAppearNotification;//是否显示通知
    private LockedAppsObserver mLockedAppsObserver;
    /**
     * Bind service, can command it
     */
    private NotifyAidlService.Stub mBinder = new NotifyAidlService.Stub() {

        @Override
        public void callAppProtectStart(String packName) throws RemoteException {
            appProtectStart(packName);
            Log.e("callAppProtectStart", "onBind" + packName);
        }

        @Override
        public void callAppProtectStop(String packName) throws RemoteException {
            appProtectStop(packName);
            Log.e("callAppProtectStop", "onBind" + packName);

        }

        @Override
        public void notifyLockModeChange(int unlockMode) throws RemoteException {
            lockModeChange(unlockMode);
            Log.e("notifyLockModeChange", "onBind" + unlockMode);

        }

        @Override
        public void notifyServiceStateChange(boolean isStartOn)
                throws RemoteException {
            serviceStateChange(isStartOn);
            notificationChange();
            Log.e("notifyServiceStateChang", "onBind" + isStartOn);
        }

        @Override
        public void notifyNotificationChange(boolean isAppear)
                throws RemoteException {
            mIsAppearNotification = isAppear;
            notificationChange();
            Log.e("notifyNotificationCge", "onBind" + isAppear);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("onBind", "onBind");
        return mBinder;
    }


    /**
     * Starts app protection.
     */
    public void appProtectStart(String packName) {
        // After removal the worker locks the package again on its next round if it is still in
        // front.
        if (mTempStopApps.contains(packName)) {
            mTempStopApps.remove(packName);
        }
    }

    /**
     * Stops app protection.
     */
    public void appProtectStop(String packName) {
        // Duplicates are added as they come: appProtectStart removes one copy, while the worker's
        // clear() drops all of them.
        mTempStopApps.add(packName);
        Log.e("appProtectStop", "onBind" + packName);

    }

    /**
     * 锁形模式切换
     */
    public void lockModeChange(int unLockMode) {
        mUnlockMode = unLockMode;
        // Persisted because the worker rereads UnLockMode from preferences on each round and does
        // not read mUnlockMode.
        getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE).edit().putInt("UnLockMode", mUnlockMode).commit();

    }

    /**
     * 服务状态更改
     */
    public void serviceStateChange(boolean isStartOn) {
        mIsServiceStart = isStartOn;
        // BootReceiver and the restart in onDestroy both read this same key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IsServiceTurnOn", isStartOn).commit();
        Log.e("serviceStateChange", "isStartOn" + isStartOn);

    }

    public void delayTimeChange(int position) {
        getSharedPreferences("TimeChoice", Context.MODE_MULTI_PROCESS).edit().putInt("TimeChoice", position).commit();
    }

    public void notificationChange() {

        // The notification shows only while both the user option and the service are on.
        // startForeground ties it to the service, and stopForeground(true) removes it in the other
        // case.
        if (mIsAppearNotification && mIsServiceStart) {
            Notification notification = CommonUtils.generateNotification(this, R.string.notification_content,
                    R.string.notification_title);
            mNotificationManager.notify(R.id.notification_id, notification);
            startForeground(R.id.notification_id, notification);
        } else {
            mNotificationManager.cancel(R.id.notification_id);
            stopForeground(true);
        }
        Log.e("notificationChange", "notificationChange");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init already starts the worker thread; the notification state is read and applied only
        // afterwards.
        init();
        mIsAppearNotification = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AppearNotification", false);
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationChange();
    }

    /**
     * Initialize.
     */
    private void init() {
        // Register content observer
        mLockedAppsObserver = new LockedAppsObserver(new Handler());
        // Passing true also reports changes to descendant URIs, so any change under the provider
        // reloads mLockedApps.
        getContentResolver().registerContentObserver(Uri.parse("content://com.aries.APPS.provider"), true,
                mLockedAppsObserver);
        mDao = new LockedAppsDao(this);//锁定应用列表
        // Binder threads add and remove entries while the worker clears and reads the list, hence
        // the synchronized wrapper.
        mTempStopApps = Collections.synchronizedList(new ArrayList<String>());//临时停止表, shared by binder calls and the guard thread
        mFlag = true;//开启继续运行标志
        mLastPackName = "";//上一次的包
        SharedPreferences preferences = getSharedPreferences("IMLocker_preferences", Context.MODE_MULTI_PROCESS);
        mUnlockMode = preferences.getInt("UnLockMode", AppLockApplication.UNLOCK_MODE_NUMBER);//解锁模式
        mIsServiceStart = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsServiceTurnOn", true);//服务是否开启
        // Until the first run is complete, onDestroy does not restart the service.
        mIsFirstSignIn = preferences.getBoolean("IsFirstStart", true);//是否是第一次运行应用,默认为第一次运行
        mLockAppIntent = new Intent();
        mLockAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCheatIntent = new Intent();//诱导增加意图
        mCheatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Get locked apps list.
        mLockedApps = mDao.getPackName();
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);//获取activity管理器
        // No reference to the thread is kept, so it can only be stopped through mFlag.
        Thread mthread = new Thread(new LockGuardRunnable());//创建锁定服务线程
        mthread.start();//启动锁定服务
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mLockedAppsObserver);
        mNotificationManager.cancel(R.id.notification_id);
        stopForeground(true);
        Log.e("onDestroy", "onDestroy" + mFlag);
        // The service starts itself again when destroyed while protection is on and the first run
        // is done.
        if (mIsServiceStart && !mIsFirstSignIn) {
            startService(new Intent(this, LockGuardService.class));
        }
        super.onDestroy();
        mFlag = false;
    }

    //监视锁定应用内容
    private class LockedAppsObserver extends ContentObserver {

        public LockedAppsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs through the Handler created in init and reloads the whole list from the DAO.
            mLockedApps = mDao.getPackName();
        }

    }

    /**
     * Lock service guard.
     */
    private class LockGuardRunnable implements Runnable {
        private int i;
        /**
         * Foreground package from the previous round, used to record when a locked app was left.
         */
        private String beforepackname = "";

        @Override
        public void run() {
            while (mFlag) {
                try {

                    // On the lock screen every pause and leave time is dropped, so each locked app
                    // asks again after the device is unlocked.
                    keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    //如果屏幕处于锁定,移除临时停止表和离开时间
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        mTempStopApps.clear();
                        getSharedPreferences("TIMESTSRT", Context.MODE_MULTI_PROCESS).edit().clear().commit();
                    }
                    // From API 22 the usage statistics below give the package; getRunningTasks then lists
                    // only this app's own tasks, possibly none.
                    String packName = Build.VERSION.SDK_INT > 21 ? null
                            : am.getRunningTasks(1).get(0).topActivity.getPackageName();//获取栈头应用包名
                    if (Build.VERSION.SDK_INT == 21) {
                        ActivityManager.RunningAppProcessInfo currentInfo = am.getRunningAppProcesses().get(0);//改变一种获取APP方法   5.0
                        packName = currentInfo.processName;//获取进程名
                    }
                    //5.0之后的版本通过使用统计获取运行APP包名
                    if (Build.VERSION.SDK_INT > 21) {
                        packName = SystemUtils.queryUsageStats(getApplicationContext());
                    }
                    //切换到其他应用时移除临时停止表
                    if (!getPackageName().equals(packName)) {
                        if (!mLastPackName.equals(packName) && packName != null) {
                            mTempStopApps.clear();
                            mLastPackName = packName;
                        }
                    }
                    //离开锁定应用时记录时间
                    if (beforepackname != null && !beforepackname.equals(packName)) {
                        if (mLockedApps.contains(beforepackname)) {
                            if (!getPackageName().equals(packName))
                                if (!getPackageName().equals(beforepackname)) {
                                    long LastTime = getnowTime();
                                    SharedPreferences packnamePreferenc = getSharedPreferences("TIMESTSRT", Context.MODE_MULTI_PROCESS);//各个应用的独立时间
                                    packnamePreferenc.edit().putLong(beforepackname, LastTime).commit();//保存离开应用的时间
                                }

                        }
                        beforepackname = packName;

                    }
                    for (i = 0; i < mTempStopApps.size(); i++) {
                        Log.e("run", mTempStopApps.get(i));
                    }
                    //判断是否是本应用,是则直接跳过锁定
                    boolean IsMYown = PrefUtils.IsMyOwen(LockGuardService.this);
                    if (mLockedApps.contains(packName)) {
                        Log.e("isMyoWen", packName);
                        if (mIsServiceStart && !mTempStopApps.contains(packName) && !IsMYown)//应用锁开启时,非临时停止运行应用将进入解锁界面
                        {
                            // Reread on each round from the multi-process file, so a change saved
                            // elsewhere takes effect without a binder call.
                            int unlockMode = getSharedPreferences("IMLocker_preferences",
                                    Context.MODE_MULTI_PROCESS).getInt("UnLockMode", AppLockApplication.UNLOCK_MODE_NUMBER);
                            //解锁类型为数字密码解锁
                            if (unlockMode == AppLockApplication.UNLOCK_MODE_NUMBER || unlockMode == 0) {
                                mCheatIntent.putExtra("MODE", "number");
                                mLockAppIntent.setClass(LockGuardService.this, Number_Activity.class);
                            }
                            //解锁类型为图案解锁
                            else {
                                mCheatIntent.putExtra("MODE", "pattern");
                                mLockAppIntent.setClass(LockGuardService.this, PatternUnlockActivity.class);
                            }

                            // Both intents get PackName, since either one may be started below.
                            mLockAppIntent.putExtra("PackName", packName);
                            mCheatIntent.putExtra("PackName", packName);
                            /**获取锁定时间，判断应用是否已经过了锁定时间**/
                            long currenTime = getnowTime();
                            // With no saved leave time the value is 0, so the elapsed time is the
                            // whole epoch in seconds and the delay check passes at once.
                            Long leaveTime = getSharedPreferences("TIMESTSRT", Context.MODE_PRIVATE).getLong(packName, 0);
                            //获取时间锁定选项,打开相对应的时间秒数
                            int position = PrefUtils.getDelayTime(LockGuardService.this);
                            Long elapsed = currenTime - leaveTime;
                            Log.i("TAG", "-----------时间差------------>" + elapsed);
                            Boolean ISDelay = PrefUtils.isDelayToLock(LockGuardService.this);
                            int cheatMode = getSharedPreferences("IsOpenCheatWhitch", Context.MODE_MULTI_PROCESS).getInt("IsOpenCheatWhitch", 0);
                            Log.i("TAG", "-----------ISDelay------------>" + ISDelay);
                            Log.i("TAG", "-----------number------------>" + position);
                            Log.i("TAG", "-----------IsWhitch------------>" + cheatMode);
                            //锁定时间已选,并且当前时间大于应用跳转应用时间
                            if (ISDelay) {
                                // For example, position 0 gives 5 seconds. Leaving at t=100 and
                                // returning at t=104 gives 4, which is not above 5, so the package
                                // is paused until the next switch clears mTempStopApps.
                                if (currenTime - leaveTime > Times[position]) {
                                    // cheatMode 0 starts the normal unlock screen, 1 and 2 start
                                    // the alternative screens, and any other value starts nothing.
                                    if (cheatMode == 0) {
                                        startActivity(mLockAppIntent);
                                    } else if (cheatMode == 1) {

                                        mCheatIntent.setClass(LockGuardService.this, FocusClose_main.class);
                                        startActivity(mCheatIntent);
                                    } else if (cheatMode == 2) {
                                        mCheatIntent.setClass(LockGuardService.this, FingerPrint_main.class);
                                        startActivity(mCheatIntent);
                                    }

                                } else {//未超过延迟时间,暂时停止锁定当前应用
                                    appProtectStop(packName);
                                }

                            }//未选择锁定时间,直接开始锁定应用
                            else {
                                // Without a delay, the chosen screen starts on every round in
                                // which the locked app is in front and not paused.
                                if (cheatMode == 0) {
                                    startActivity(mLockAppIntent);
                                } else if (cheatMode == 1) {

                                    mCheatIntent.setClass(LockGuardService.this, FocusClose_main.class);
                                    startActivity(mCheatIntent);

                                } else if (cheatMode == 2) {
                                    mCheatIntent.setClass(LockGuardService.this, FingerPrint_main.class);
                                    startActivity(mCheatIntent);


                                }

                            }

                        }

                    }

                    // The half-second interval bounds how long a locked app shows before its lock
                    // screen starts.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed round waits like any other before the next.
                    SystemClock.sleep(500);
                }
            }
        }

        /**
         * Seconds since the epoch, the same unit as Times and the stored leave times.
         */
        public Long getnowTime() {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            long currentTime = curDate.getTime() / 1000;
            return currentTime;
        }

    }
}
