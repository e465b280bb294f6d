/*
 * Builds the ordered list of SettingItem rows for the settings screen from the values PrefUtils
 * currently holds. Which rows appear depends on those values: the notify row only when the lock is
 * enabled, pattern rows or the PIN row by unlock mode, and the delay-time row only when delayed
 * locking is on. The public single-row builders can also be called alone, so one row can be
 * rebuilt without recreating the whole list.
 */
package com.WeldeTec.WhatsAppLock.domain;

import android.content.Context;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A ItemGenerator to generate setting items.
 */
public class ItemGenerator {

    /**
     * Create setting items.
     *
     * @param context
     *  calling context
     */
    public static List<SettingItem> createSettingItem(Context context) {
        // Example: lock enabled, pattern mode and delay on gives ten items, from enable_app_lock
        // down to prevent_uninstalled; lock disabled, PIN mode and delay off gives seven.
        List<SettingItem> settingItems = new ArrayList<SettingItem>();
        settingItems.add(new SettingItem(context, R.string.enable_app_lock, R.string.empty_string
                , true, PrefUtils.isAppLockEnable(context)));
        if (PrefUtils.isAppLockEnable(context)) {
            settingItems.add(new SettingItem(context,R.string.notify_top,
                    R.string.setting_summary_text,true, PrefUtils.isAppLockNotifyEnable(context)));
        }

        String textTitle = null;
        // Only the three recovery modes set a subtitle. Any other value leaves textTitle null, and the
        // reset-mode item gets a null subtitle.
        int recoveryMode = PrefUtils.getRecoveryMode(context);

        settingItems.add(new SettingItem(context,R.string.pref_title_hide_icon,
                R.string.pref_summary_hide_icon,true,PrefUtils.isAppLockHideIcon(context)));

        if(recoveryMode==PrefUtils.RECOVERY_EMAIL){
            textTitle=context.getString(R.string.secured_with_Email);
        }

        if(recoveryMode==PrefUtils.RECOVERY_QUESTION){
            textTitle=context.getString(R.string.secured_with_MiBao);
        }

        // RECOVERY_NONE yields an empty subtitle rather than null.
        if(recoveryMode==PrefUtils.RECOVERY_NONE){
            textTitle="";
        }

        // The String constructor is used because textTitle is computed text and may be null; this
        // row's switch is hidden.
        settingItems.add(new SettingItem(context,R.string.password_rest_mode,
                textTitle,false,false));

        int mode = PrefUtils.getPatternLockMode(context);

        // UNLOCK_MODE_PATTERN is the pattern lock, anything else the PIN lock
        settingItems.add(new SettingItem(context, R.string.lock_mode, mode == AppLockApplication.UNLOCK_MODE_PATTERN
                ? R.string.secured_with_pattern_lock : R.string.secured_with_pin
                , false, false));
        // Pattern mode adds two rows, any other mode one.
        if (mode == AppLockApplication.UNLOCK_MODE_PATTERN) {
            settingItems.add(getPatternVisibleItem(context));
            settingItems.add(getVibrationFeedbackItem(context));
        } else {
            settingItems.add(getNumberpant(context));
        }
        // The delay preference is read once and used both for this row's switch and for whether
        // the delay-time row follows.
        boolean lock = PrefUtils.isDelayToLock(context);
        settingItems.add(new SettingItem(context, R.string.delay_lock, R.string
                .delay_to_lock_sub_title, true, lock));
        if (lock) {
            settingItems.add(getDelayTimeItem(context));
        }

        settingItems.add(new SettingItem(context, R.string.prevent_uninstalled, R.string
                .prevent_uninstalled_sub_title, true, PrefUtils.isPreventUninstalled(context)));
        return settingItems;
    }



    public static SettingItem getNumberpant(Context context) {
        return new SettingItem(context, R.string.pref_title_random_panel, R.string
                .pref_summary_random_panel, true, PrefUtils.isRandomPanel(context));
    }


    public static SettingItem getPatternVisibleItem(Context context) {
        return new SettingItem(context, R.string.make_pattern_visible, R.string.empty_string, true
                , PrefUtils.isPatternVisible(context));
    }


    public static SettingItem getVibrationFeedbackItem(Context context) {
        return new SettingItem(context, R.string.vibration_feedback, R.string.draw_pattern_vibrate
                , true, PrefUtils.isVibrationFeedback(context));
    }

    /**
     * Create a delay time setting item.
     */
    public static SettingItem getDelayTimeItem(Context context) {
        // The array order matches the stored delay position: position 2 gives lock_time_one_minute
        // and 4 gives lock_time_until.
        int[] delayTitleStringIds = {R.string.lock_time_five_seconds,
                R.string.lock_time_thirty_seconds, R.string.lock_time_one_minute, R.string
                .lock_time_five_minute, R.string.lock_time_until};
        int position = PrefUtils.getDelayTime(context);
        // -1 falls back to the five-seconds label; any position outside 0 to 4 other than -1
        // throws ArrayIndexOutOfBoundsException.
        return new SettingItem(context, R.string.delay_time_lock, position == -1 ?
                delayTitleStringIds[0] : delayTitleStringIds[position], false, false);
    }


    /**
     * Builds the same row that createSettingItem adds second when the lock is enabled.
     */
    public static SettingItem getNOtifyItem(Context context) {
        return new SettingItem(context, R.string.notify_top, R.string.setting_summary_text, true, PrefUtils
                .isAppLockNotifyEnable(context));
    }

}
