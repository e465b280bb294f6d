/*
 * Typed getters and setters for the app's settings, kept in several SharedPreferences stores. Most
 * flags use the default store; the rest use the named stores "Service_preferences",
 * "IMLocker_preferences", "DelayOpen" and "TimeChoice". Each read supplies a default for a missing
 * key, and each write uses apply, which saves in the background. The recovery email and the
 * verification code are stored encrypted through DESUtils. The code also gets its save time, so
 * getIdentifyingCode can refuse it after 30 minutes. A getter and its setter must use the same
 * store and key, or a written value is never read back.
 */
package com.WeldeTec.WhatsAppLock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;

public class PrefUtils {

    /**
     * Values for getRecoveryMode; RECOVERY_NONE is also what it returns when nothing has been
     * stored.
     */
    public static final int RECOVERY_EMAIL = 100;          //邮箱
    public static final int RECOVERY_QUESTION = 200;      //密保问题
    public static final int RECOVERY_NONE = 300;                       //空
    private static final String PREF_PREVENT_UNINSTALLED = "pref_prevent_uninstalled";
    private static final String PREF_VIBRATION_FEEDBACK = "pref_vibration_feedback";
    /**
     * The stored key text here and in PREF_FIRST_CHEAT_TITLE differs from the constant's name; the
     * text is what existing installs hold, so changing it loses their saved values.
     */
    private static final String PREF_RECOVERY_MODE = "cheat_title_first_show";
    private static final String PREF_FIRST_CHEAT_TITLE = "pref_whitch_prewess";
    private static final String PREF_SHOW_DIALOG = "pref_show_dialog";
    private static final String PREF_LAST_PACKNAME = "pref_last_packname";
    private static final String PREF_NEWS_CUSTORM = "pref_new_custorm";
    private static final String PREF_AD_SHOW_ONE = "ad_show_one";
    private static final String PREF_AD_COUNT = "ad_count";
    private static final String PREF_MY_OWEN = "packet";
    private static final String PREF_EMAIL_ADDRESS = "pref_email_address";
    private static final String PREF_IDENTIFYING_CODE = "pref_identifying_code";
    private static final String PREF_IDENTIFYING_TIME_OUT = "pref_identifying_time_out";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age past which a saved verification code counts as
     * expired.
     */
    private static final int TIME_OUT = 30 * 60 * 1000; // 30分钟
    private static final String PREF_OPEN_TIMES = "pref_open_times";
    private static final String PREF_DELAY_TIME = "pref_delay_time";
    private static final String PREF_DELAY_LOCK = "pref_delay_lock";
    private static final String PREF_THEME_NUMBER = "pref_theme_number";

    /**
     * Uses its own store opened with MODE_MULTI_PROCESS, so writes from another process of the app
     * are picked up on the next open; setMyOwen writes the same store.
     */
    public static boolean IsMyOwen(Context context) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences("Service_preferences", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean(PREF_MY_OWEN, false);
    }

    public static void setMyOwen(Context context, boolean b) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("Service_preferences", Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putBoolean(PREF_MY_OWEN,b).apply();
    }

    public static String getThemeNumber(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme is stored as a string holding a drawable resource id, and R.drawable.mode0's
        // id is the default.
        return mp.getString(PREF_THEME_NUMBER,String.valueOf(R.drawable.mode0));
    }


    public static void setThemeNumber(Context context, String b) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putString(PREF_THEME_NUMBER,b).apply();
        Log.e("Preference", b);
    }

    public static boolean isAdShowOnce(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike most flags here, this one defaults to true when nothing is stored.
        return mp.getBoolean(PREF_AD_SHOW_ONE, true);
    }

    public static void setAdShowOnce(Context context, boolean b) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean(PREF_AD_SHOW_ONE, b).apply();
    }

    public static int getADCount(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getInt(PREF_AD_COUNT, 0);
    }
    public static void setADCount(Context context, int b) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putInt(PREF_AD_COUNT, b).apply();
    }


    public static boolean IsNewCustorm(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean(PREF_NEWS_CUSTORM, false);
    }

    public static void setCustorm(Context context, boolean b) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean(PREF_NEWS_CUSTORM, b).apply();
    }


    public static String getlastPackname(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no package name has been stored.
        return mp.getString(PREF_LAST_PACKNAME, "");
    }

    public static void settlastPackname(Context context, String b) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putString(PREF_LAST_PACKNAME, b).apply();
    }


    public static boolean isShowConfirmFrg(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean(PREF_SHOW_DIALOG, false);
    }

    public static void setShowConfirmFrg(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean(PREF_SHOW_DIALOG, isEnable).apply();
    }




    public static boolean isFirstCheat(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean(PREF_FIRST_CHEAT_TITLE, false);
    }

    public static void setFirstCheat(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean(PREF_FIRST_CHEAT_TITLE, isEnable).apply();
    }




    public static int getRecoveryMode(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getInt(PREF_RECOVERY_MODE, RECOVERY_NONE);
    }

    public static void setRecoveryMode(Context context, int mode) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putInt(PREF_RECOVERY_MODE, mode).apply();
    }


    public static int getOpenTimes(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getInt(PREF_OPEN_TIMES, 0);
    }

    public static void setOpenTimes(Context context, int times) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putInt(PREF_OPEN_TIMES, times).apply();
    }

    public static boolean isAppLockEnable(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a missing value counts as the lock being on.
        return mp.getBoolean("IsServiceTurnOn", true);
    }

    public static boolean isAppLockNotifyEnable(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isopenNotify = false;
        // The notification flag counts only while the lock is on; with the lock off this returns
        // false whatever "AppearNotification" holds.
        if (isAppLockEnable(context)) {
            isopenNotify = mp.getBoolean("AppearNotification", false);
        }
        return isopenNotify;
    }

    public static boolean isAppLockHideIcon(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean("HideIcon", false);
    }

    public static int getPatternLockMode(Context context) {
        SharedPreferences mp = context.getSharedPreferences(
            "IMLocker_preferences",
            Context.MODE_PRIVATE
        );
        // Falls back to AppLockApplication.UNLOCK_MODE_NUMBER when no unlock mode has been saved.
        return mp.getInt("UnLockMode", AppLockApplication.UNLOCK_MODE_NUMBER);
    }

    public static boolean isPatternVisible(Context context) {
        // Reads the same "IMLocker_preferences" store as getPatternLockMode; the store is chosen
        // by its name, not by the mode flag.
        SharedPreferences mp = context.getSharedPreferences(
            "IMLocker_preferences",
            Context.MODE_APPEND
        );
        return mp.getBoolean("IsPatternVisible", true);
    }

    public static boolean isVibrationFeedback(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean(PREF_VIBRATION_FEEDBACK, false);
    }

    public static boolean isDelayToLock(Context context) {
        // "DelayOpen" and "TimeChoice" each live in a store of the same name as the key, opened
        // multi-process like "Service_preferences".
        SharedPreferences mp = context.getSharedPreferences("DelayOpen", Context.MODE_MULTI_PROCESS);
        return mp.getBoolean("DelayOpen", false);
    }

    public static int getDelayTime(Context context) {
        SharedPreferences mp = context.getSharedPreferences("TimeChoice", Context.MODE_MULTI_PROCESS);
        // Returns 0 until setDelayLockTime has stored a value.
        return mp.getInt("TimeChoice", 0);
    }

    public static boolean isRandomPanel(Context context) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        return mp.getBoolean("IsRandomPanel", false);
    }

    public static boolean isPreventUninstalled(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(PREF_PREVENT_UNINSTALLED, false);
    }

    public static String getIdentifyingCode(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved time the default is now, so the elapsed time is about 0 and nothing is
        // treated as expired.
        long timeOut = settings.getLong(PREF_IDENTIFYING_TIME_OUT, System.currentTimeMillis());
        Log.e("TAG", "timeout = " + timeOut);
        Log.e("TAG", "ss=" + (System.currentTimeMillis() - timeOut));
        // Example: saved at t and read at t + 1,800,001 ms gives an elapsed time over TIME_OUT, so
        // the R.string.identifying_time_out text comes back instead of the code; callers can tell
        // the two cases apart only by the returned text.
        return (System.currentTimeMillis() - timeOut) > TIME_OUT ? context
            .getString(R.string.identifying_time_out) : DESUtils.decryptDES(
            settings.getString(PREF_IDENTIFYING_CODE, null),
            "crazy~_~"
        );
    }

    public static void saveIdentifyingCode(Context context, String code) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The code and its time stamp are written by two separate apply calls; getIdentifyingCode
        // measures the 30 minutes from the time stamp.
        settings.edit().putString(PREF_IDENTIFYING_CODE, DESUtils.encryptDES(code, "crazy~_~"))
                .apply();
        settings.edit().putLong(PREF_IDENTIFYING_TIME_OUT, System.currentTimeMillis()).apply();
    }

    public static String getEmailAddress(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Decrypts with the same key string that saveEmailAddress encrypts with; a different key
        // would give an empty or garbled address.
        return DESUtils.decryptDES(settings.getString(PREF_EMAIL_ADDRESS, null), "crazy~_~");
    }

    public static void saveEmailAddress(Context context, String code) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A code sent to an earlier address does not confirm this one.
        settings.edit().putString(PREF_EMAIL_ADDRESS, DESUtils.encryptDES(code, "crazy~_~"))
                .remove(PREF_IDENTIFYING_CODE).apply();
    }

    public static void setAppLockEnable(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the "IsServiceTurnOn" key that isAppLockEnable reads with a default of true.
        mp.edit().putBoolean("IsServiceTurnOn", isEnable).apply();
    }

    public static void setNOtify_top(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean("AppearNotification", isEnable).apply();
    }

    public static void setUnLockMode(Context context, int mode) {
        SharedPreferences mp = context.getSharedPreferences(
            "IMLocker_preferences",
            Context.MODE_PRIVATE
        );
        // Must write to "IMLocker_preferences", because getPatternLockMode reads the unlock mode
        // from there and not from the default store.
        mp.edit().putInt("UnLockMode", mode).apply();
    }

    public static void setPatternVisible(Context context, boolean isEnable) {
        SharedPreferences mp = context.getSharedPreferences(
            "IMLocker_preferences",
            Context.MODE_APPEND
        );
        mp.edit().putBoolean("IsPatternVisible", isEnable).apply();
    }

    public static void setVibrationFeedback(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean(PREF_VIBRATION_FEEDBACK, isEnable).apply();
    }

    public static void setDelayLockEnable(Context context, boolean isEnable) {
        SharedPreferences mp = context.getSharedPreferences("DelayOpen", Context.MODE_MULTI_PROCESS);
        // Writes the "DelayOpen" store that isDelayToLock reads.
        mp.edit().putBoolean("DelayOpen", isEnable).apply();
    }

    public static void setRandomPlane(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean("IsRandomPanel", isEnable).apply();
    }

    public static void setHideIcon(Context context, boolean isEnable) {
        SharedPreferences mp = PreferenceManager.getDefaultSharedPreferences(context);
        mp.edit().putBoolean("HideIcon", isEnable).apply();
    }

    public static void setDelayLockTime(Context context, int value) {
        SharedPreferences mp = context.getSharedPreferences("TimeChoice", Context.MODE_MULTI_PROCESS);
        // Writes the "TimeChoice" store and key that getDelayTime reads.
        mp.edit().putInt("TimeChoice", value).apply();
    }

    public static void setPreventUninstalled(Context context, boolean preventUninstalled) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putBoolean(PREF_PREVENT_UNINSTALLED, preventUninstalled).apply();
    }
}
