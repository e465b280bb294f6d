/*
 * Shows a lock screen in front of the package named by the "PackName" extra and unlocks it when
 * the drawn pattern's MD5 hash equals the stored "UnlockPattern" value. On a match, the app's own
 * main activity is opened if the locked package is this app. For any other package, the bound
 * LockGuardService is told through the NotifyAidlService binder held in mNotifyService, then the
 * screen finishes. A short or wrong pattern is flagged, cleared after 1.5 s by a Timer posting to
 * ClearHandler, and counted. Every opening also advances an ad counter that periodically loads an
 * interstitial. Back and Home send the user to the launcher.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppInfoProvider;
import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.services.homeReceiver;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.adsmogo.adview.AdsMogoLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PatternUnlockActivity extends BaseUnLockActivity implements LockPatternView.OnPatternListener, View.OnTouchListener{

    private ImageView mIconImageView;
    private TextView mAppNameTextView;
    private LockPatternView mPatternView;
    private List<LockPatternView.Cell> mPatternCells;
    private ClearHandler mHandler;
    private Timer mTimer;
    private String mPackName;
    private AppInfoProvider mProvider;
    private String mPattern;
    private AdsMogoLayout mAdsView;

    private homeReceiver mhomeReceiver;
    /**
     * Failed attempts for this instance; it drives the options-menu prompt from the fifth failure
     * on.
     */
    private int errorTimes = 0;
    private int mOpenTimes;
    private static final String AdUnitId="ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd mInterstitial;


    SharedPreferences mPreferences;
    private boolean mIsFirstSignIn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_unlock);
        actionBar.setDisplayShowTitleEnabled(false);
        mhomeReceiver = new homeReceiver();
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS; the receiver is unregistered in onDestroy.
        IntentFilter filte = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mhomeReceiver, filte);

        Intent serviceIntent = new Intent(this, LockGuardService.class);
        // Binding is asynchronous, so mNotifyService stays null until onServiceConnected runs, and
        // every use checks for null.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mProvider = new AppInfoProvider(this);
        mHandler = new ClearHandler();
        mTimer = new Timer();
        mPreferences = getSharedPreferences("IMLocker_preferences", MODE_PRIVATE);
        mIsFirstSignIn = mPreferences.getBoolean("IsFirstStart",true);

        Intent intent = getIntent();
        mPackName = intent.getStringExtra("PackName");

        mPatternView = findViewById(R.id.pattern_unlock_view);
        mAppNameTextView = findViewById(R.id.app_name_text_view);
        mIconImageView = findViewById(R.id.app_icon_image_view);
        mAdsView= findViewById(R.id.ads_layout);


        // The icon is looked up only when a non-empty package name was passed.
        if (mPackName != null && !mPackName.equals("")) {
            AppInfo lockedApp = mProvider.getAppInfoByPackName(mPackName);
            mIconImageView.setImageDrawable(lockedApp.getIcon());
        }

        mPatternView.setOnPatternListener(this);
        mPatternView.setOnTouchListener(this);
        mPatternView.setTactileFeedbackEnabled(PrefUtils.isVibrationFeedback(this));
        // Stealth mode hides the drawn path when the pattern-visible preference is off.
        mPatternView.setInStealthMode(!PrefUtils.isPatternVisible(this));
        MobclickAgent.onEvent(this, "UnlockPattern");
        initAD();
        AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);
    }

    private void initAD(){
        mOpenTimes=PrefUtils.getADCount(this);
        // The counter is read, then either reset or incremented. With AD_TIMES of 3, the first
        // three openings read 0, 1 and 2 and store 1, 2 and 3, and the fourth reads 3, loads an ad
        // and stores 0. An ad therefore comes every AD_TIMES + 1 openings.
        if (mOpenTimes>=AppLockApplication.AD_TIMES) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(AdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads; displayInterstitial checks isLoaded
                    // again before show.
                    displayInterstitial();
                }
            });
            PrefUtils.setADCount(this,0);
        }
        else {
            int cunNumber=mOpenTimes+1;
            PrefUtils.setADCount(this,cunNumber);
        }
    }

    private void displayInterstitial() {
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onResume() {
        if (mPackName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Opening this screen kills the locked package's background processes and marks that
            // an app is being locked; without a package the flag is cleared.
            am.killBackgroundProcesses(mPackName);
            AppLockApplication.mIsLockingApp = true;
        }
        else {
            AppLockApplication.mIsLockingApp = false;
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause(){
        MobclickAgent.onPause(this);
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).get(0);
        String packName = task.topActivity.getPackageName();
        if (!getPackageName().equals(packName)) {
            AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        errorTimes = 0;
        unbindService(mConnection);
        if (mhomeReceiver!=null){
            unregisterReceiver(mhomeReceiver);
        }
        // The service is notified only when app lock has been turned off, passing the new false
        // state.
        if (!PrefUtils.isAppLockEnable(this) && mNotifyService != null) {
            try {
                mNotifyService.notifyServiceStateChange(PrefUtils.isAppLockEnable(this));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        AppLockApplication.mIsLockingApp = false;
        AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
        AdsMogoLayout.clear();
        if (mAdsView != null) {
            mAdsView.clearThread();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both send the user to the launcher and finish, so leaving the screen never
        // reveals the locked app; the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            backHome();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void backHome(){
        Log.e("PatternBack","Back");
        Intent i= new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
    public void onPatternStart() {

    }

    public void onPatternCleared() {

    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        mPatternCells = pattern;
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mPatternCells == null || mPatternCells.size() == 0) {
                    break;
                }

                // The hash is computed before the length check, but a drawing under four cells is
                // rejected regardless of whether it matches.
                String pattern = MD5Encoder.encode(LockPatternUtils.patternToString(mPatternCells));
                if (mPatternCells.size() < 4 || !mPreferences.getString("UnlockPattern", "").equals(pattern)) {
                    mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // Sends what 0; ClearHandler clears on any message.
                            mHandler.sendEmptyMessage(0);
                        }
                    };

                    mTimer = new Timer();
                    mTimer.schedule(task, 1500);
                    errorTimes++;
                    // From the fifth failure on, every further failure opens the options menu
                    // again.
                    if (errorTimes >= 5) {
                        getSupportActionBar().openOptionsMenu();
                    }
                } else {
                    // A successful unlock of this app itself opens its main activity. For any
                    // other package, the name is passed to callAppProtectStop on the service.
                    // Either way the lock screen finishes.
                    if (getPackageName().equals(mPackName)) {
                        Intent intent = new Intent(this, AppLockApplication.getMainActivity(this));
                        startActivity(intent);
                    } else {
                        try {
                            if (mNotifyService != null)
                                mNotifyService.callAppProtectStop(mPackName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear so it cannot erase a stroke in progress.
                mTimer.cancel();
                mTimer.purge();
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A RESULT_OK from any started activity, whatever the request code, clears the saved
            // identifying code.
            PrefUtils.saveIdentifyingCode(context, null);
        }
    }

    private class ClearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mPatternView.clearPattern();
            super.handleMessage(msg);
        }
    }

    private NotifyAidlService mNotifyService = null;
    /**
     * Holds the service's AIDL proxy while the binding is live and drops it to null on disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mNotifyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mNotifyService = NotifyAidlService.Stub.asInterface(service);
        }
    };


}
