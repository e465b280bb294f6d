/*
 * Holds the process-wide constants and startup for the app locker. These include SharedPreferences
 * keys and file names, unlock mode codes, the package names treated as lockable, and static flags
 * shared with other components. onCreate runs once per process and sets up the screen-state
 * receiver, the crypto instance that Encrypt and Decrypt rely on, multidex and the Flurry agent.
 * Two static helpers apply the same large-screen test to pick the main screen.
 */
package com.WeldeTec.WhatsAppLock;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.WeldeTec.WhatsAppLock.Security.CryptoHolder;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.services.LockScreenReceiver;
import com.WeldeTec.WhatsAppLock.utils.ScreenManager;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

public class AppLockApplication extends Application {

	// SharedPreferences Key
	public static final String APP_PREFERENCES = "IMLocker_preferences";
	/**
	 * These are keys within the APP_PREFERENCES file; readers must open that same file, as
	 * LaunchActivity does for SP_IS_FIRST_START and SP_UNLOCK_MODE.
	 */
	public static final String SP_PASSWORD = "Password";
	public static final String SP_SECURITY_Q = "SecurityQuestion";
	public static final String SP_SECURITY_A = "SecurityAnswer";
	public static final String SP_IS_FIRST_START = "IsFirstStart";
	public static final String SP_UNLOCK_MODE = "UnLockMode";
	public static final String SP_UNLOCK_PATTERN = "UnlockPattern";
	public static final String SP_IS_RANDOM_PANEL = "IsRandomPanel";
	public static final String SP_HAS_SHOW_RATE = "HasShowRate";

	public static final String SP_IS_OPEN_FINGERPRINT = "IsOpenFingerPrint";
	public static final String SP_IS_OPEN_FOCUSCOLSE = "IsOpenFocusColse";
	public static final String SP_IS_OPEN_CHEAT = "IsOpenCheat";
	public static final String SP_IS_OPEN_CHEAT_whitch = "IsOpenCheatWhitch";
	public static final String SP_CHECK_DIAL_OPEN = "CheckDialOpen";
	public static final String SP_Delay_OPEN = "DelayOpen";
	public static final String SP_TIME_CHOISE = "TimeChoice";
	public static final String SP_PASSWORD_HINT = "PasswordHint";
	public static final String SP_FORGET_PASSWORD = "ForgetPassword";
	public static final String SP_IS_SERVICE_ON = "IsServiceTurnOn";
	public static final String SP_IS_PATTERN_VISIBLE = "IsPatternVisible";
	/**
	 * This is a separate preferences file name, not a key inside APP_PREFERENCES.
	 */
	public static final String SERVICE_PREFERENCES = "Service_preferences";
	/**
	 * These values are stored under SP_UNLOCK_MODE; LaunchActivity also treats a stored 0 as the
	 * number mode.
	 */
	public static final int UNLOCK_MODE_NUMBER = 1;
	public static final int UNLOCK_MODE_PATTERN = 2;
	/**
	 * AppInfoProvider offers these packages as special apps when its filter has bit 1 set.
	 */
	public static final String[] SPECIAL_APPS = {"com.android.settings", "com.android.vending", "com.android.packageinstaller"};
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final int AD_TIMES = 14;

	/**
	 * volatile makes writes visible across threads without locking; mIsStartActivity has no such
	 * guarantee.
	 */
	public volatile static boolean mIsLockingApp = false;
	public static boolean mIsStartActivity = false;
	/**
	 * Created once when the class loads and shared by every caller.
	 */
	public static final ScreenManager LOCK_SCREEN_MANAGER = ScreenManager.getScreenManager();
	public static byte[] mLock = new byte[0];

	public static final String MMS_PACKAGE = "com.android.mms"; // MMS包名
	public static final String WECHAT_PACKAGE = "com.tencent.mm"; // WECHAT包名
	public static final String WHATSAPP_PACKAGE = "com.whatsapp"; //WHATSAPP包名
	public static final String VK_PACKAGE = "com.vkontakte.android"; // VK包名
	public static final String KIK_PACKAGE = "kik.android"; // KIK包名
	public static final String TANGO_PACKAGE = "com.sgiggle.production"; // TANGO包名
	public static final String HANGOUTS_PACKAGE = "com.google.android.talk"; //HANGOUTS包名
	public static final String SONY_CONVERSATION = "com.sonyericsson.conversations"; //短信包名
	public static final String LINE_PACKAGE = "jp.naver.line.android";//line包名
	public static final String KAKAO_PACKAGE = "com.kakao.talk";//kakao包名
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";//facebook包名
	public static final String SNAPCHAT_PACKAGE = "com.snapchat.android";//SNAPCHAT包名
	public static final String FACEBOOK_MESSENGER_PACKAGE = "com.facebook.orca";//FACEBOOK_MESSENGER包名
	public static final String KEY_STORE = "YOUR_KEY_STORE"; //Hide key

	@Override
	public void onCreate() {
		super.onCreate();
		LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
		lockScreenReceiver.registerScreenActionReceiver(this);
		// getInstance returns null until this runs, and Encrypt and Decrypt call it directly.
		// Running it in onCreate sets it up before other components of the process are created.
		CryptoHolder.init(this);
		MultiDex.install(this);
		new FlurryAgent.Builder()
				.withLogEnabled(false)
				.withListener(new FlurryAgentListener() {

					@Override
					public void onSessionStarted() {
					}
				})
				.build(this, "YOUR_FLURRY_SESSION_KEY");
	}

	/**
	 * Large screens get MainActivity, smaller ones MainActivitys.
	 */
	public static Class getMainActivity(Context context) {
		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return MainActivity.class;
		} else {
			return MainActivitys.class;
		}
	}

	/**
	 * Uses the same large-screen test as getMainActivity, so isPad is true exactly when
	 * MainActivity is chosen.
	 */
	public static boolean isPad(Context context) {
		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else {
			return false;
		}
	}


}
