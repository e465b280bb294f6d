/*
 * Exercises the RecyclerView settings list that MainActivitys shows after its setting button is
 * tapped. Rows are found by their title string resource rather than by index, because rows appear
 * and disappear as options change. open() builds the activity and takes the SettingFragment's
 * view; pos() searches the adapter for a title; row() scrolls to it so a view holder exists.
 * click(), sub() and pick() act on that row or on the latest popup. Every action ends with idle()
 * so queued main-looper work finishes before assertions; PreferenceScreenTest reuses the static
 * idle().
 */
package com.WeldeTec.WhatsAppLock.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.adapter.RvSettingAdapter;
import com.WeldeTec.WhatsAppLock.fragments.SecurityFragment;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.services.AdminReceiver;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings list (SettingFragment, RvSettingAdapter) as the phone main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final LockServiceBinding service = new LockServiceBinding();
    /**
     * Package-private and reassigned by every open() call, so assertions always refer to the most
     * recently built activity.
     */
    Activity main;
    /**
     * The SettingFragment's root view, which is the RecyclerView itself.
     */
    private RecyclerView list;

    @Test
    public void enableAppLockStartsOrStopsServiceAndItsNotificationRow() {
        open(MainActivitys.class);
        // The lock starts on, so this click turns it off. The notification row must then vanish
        // (pos returns -1) and the drawer header text switch to the closed string.
        click(R.string.enable_app_lock);
        assertFalse(PrefUtils.isAppLockEnable(app));
        assertFalse(ReflectionHelpers.<Boolean>getField(service.get(), "mIsServiceStart"));
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(-1, pos(R.string.notify_top));
        assertEquals(app.getString(R.string.drawer_notify_close), ((TextView) main.findViewById(R.id.header_tv)).getText().toString());

        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop above drains every earlier start record. Without it, the next
        // getNextStartedService() would return the start from opening the screen instead of the
        // restart caused by this click.
        click(R.string.enable_app_lock);
        assertTrue(PrefUtils.isAppLockEnable(app));
        assertTrue(ReflectionHelpers.<Boolean>getField(service.get(), "mIsServiceStart"));
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Re-enabling puts the notification row back at adapter index 1.
        assertEquals(1, pos(R.string.notify_top));
    }

    @Test
    public void notificationRowMakesServiceShowOrDropItsNotification() {
        open(MainActivitys.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification starts off. The first toggle posts it under R.id.notification_id and
        // the second cancels it, with the stored flag following each state.
        click(R.string.notify_top);
        assertNotNull(shadowOf(nm).getNotification(R.id.notification_id));
        assertTrue(PrefUtils.isAppLockNotifyEnable(app));
        click(R.string.notify_top);
        assertNull(shadowOf(nm).getNotification(R.id.notification_id));
        assertFalse(PrefUtils.isAppLockNotifyEnable(app));
    }

    @Test
    public void hideIconWarnsUntilDialCheckThenTogglesLauncherEntry() {
        open(MainActivitys.class);
        // Before the dial check is recorded, the switch only shows a warning. Confirming it starts
        // a tel: ACTION_DIAL intent for the code asserted below, while the switch and the
        // preference both stay off.
        click(R.string.pref_title_hide_icon);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        assertEquals("*#*#12345#*#*", dial.getData().getSchemeSpecificPart());
        assertFalse(((SwitchCompat) row(R.string.pref_title_hide_icon).findViewById(R.id.switchButton)).isChecked());
        assertFalse(PrefUtils.isAppLockHideIcon(app));

        // Marks the dial check as done directly in the preferences file, then reopens the screen
        // so the next click sees it.
        app.getSharedPreferences("IMLocker_preferences", 0).edit().putBoolean("CheckDialOpen", true).commit();
        open(MainActivitys.class);
        ComponentName launcher = new ComponentName(app, LaunchActivity.class);
        click(R.string.pref_title_hide_icon);
        // From now on the switch toggles the LaunchActivity component and shows a distinct toast
        // for each direction.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals(app.getString(R.string.icon_hided), ShadowToast.getTextOfLatestToast());
        assertTrue(PrefUtils.isAppLockHideIcon(app));
        click(R.string.pref_title_hide_icon);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals(app.getString(R.string.icon_shown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetRowSetsSecurityQuestionAndShowsItWithAppLockOnOrOff() {
        open(MainActivitys.class);
        // The last click of each round toggles the lock, so the same checks run once with the lock
        // on and once with it off.
        for (int round = 0; round < 2; round++) {
            click(R.string.password_rest_mode);
            // Option 0 of the reset-mode popup opens SecurityFragment. It is located by type among
            // the attached support fragments.
            pick(0);
            SecurityFragment dialog = null;
            for (android.support.v4.app.Fragment f : ((MainActivitys) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof SecurityFragment) dialog = (SecurityFragment) f;
            }
            View root = dialog.getView();
            ((EditText) root.findViewById(R.id.retrieve_security_answer_edittext)).setText("Rex");
            // Confirming with an answer stores RECOVERY_QUESTION. Both the reset row and the
            // lock-mode row must then show the expected subtitles.
            root.findViewById(R.id.confirm).performClick();
            idle();
            assertEquals(PrefUtils.RECOVERY_QUESTION, PrefUtils.getRecoveryMode(app));
            assertEquals(app.getString(R.string.secured_with_MiBao), sub(R.string.password_rest_mode));
            assertEquals(app.getString(R.string.secured_with_pin), sub(R.string.lock_mode));
            click(R.string.enable_app_lock);
        }
    }

    @Test
    public void lockModePopupSwapsPatternAndPinRowsWithAppLockOnOrOff() {
        open(MainActivitys.class);
        for (int round = 0; round < 2; round++) {
            click(R.string.lock_mode);
            // Option 0 chooses pattern: the screen launches PatternActivity, and the RESULT_OK
            // reply replayed below commits mode 2.
            pick(0);
            Intent pattern = shadowOf(main).getNextStartedActivity();
            assertEquals(PatternActivity.class.getName(), pattern.getComponent().getClassName());
            shadowOf(main).receiveResult(pattern, Activity.RESULT_OK, null);
            idle();
            assertEquals(2, PrefUtils.getPatternLockMode(app));
            // In pattern mode the random-keypad row is removed, and the pattern-visibility and
            // vibration rows sit directly after the lock-mode row.
            assertEquals(-1, pos(R.string.pref_title_random_panel));
            assertEquals(pos(R.string.lock_mode) + 1, pos(R.string.make_pattern_visible));
            assertEquals(pos(R.string.lock_mode) + 2, pos(R.string.vibration_feedback));
            assertEquals(app.getString(R.string.secured_with_pattern_lock), sub(R.string.lock_mode));

            click(R.string.lock_mode);
            // Option 1 chooses PIN through SetNumberPIN. The mode becomes 1, the two pattern rows
            // disappear, and the random-keypad row returns right after lock mode.
            pick(1);
            Intent pin = shadowOf(main).getNextStartedActivity();
            assertEquals(SetNumberPIN.class.getName(), pin.getComponent().getClassName());
            shadowOf(main).receiveResult(pin, Activity.RESULT_OK, null);
            idle();
            assertEquals(1, PrefUtils.getPatternLockMode(app));
            assertEquals(-1, pos(R.string.make_pattern_visible));
            assertEquals(-1, pos(R.string.vibration_feedback));
            assertEquals(pos(R.string.lock_mode) + 1, pos(R.string.pref_title_random_panel));
            assertEquals(app.getString(R.string.secured_with_pin), sub(R.string.lock_mode));
            click(R.string.enable_app_lock);
        }
    }

    @Test
    public void keypadAndPatternRowsAreStoredAndUsedByUnlockScreens() {
        open(MainActivitys.class);
        // Turning on the random keypad must shuffle Number_Activity's digit buttons. The test
        // concatenates the tags of buttons 0 to 9 and requires the result to differ from the
        // ordered sequence.
        click(R.string.pref_title_random_panel);
        assertTrue(PrefUtils.isRandomPanel(app));
        Number_Activity number = Robolectric.buildActivity(Number_Activity.class).setup().get();
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i <= 9; i++) {
            // Button ids are resolved by name at runtime, numboard_num0_button through
            // numboard_num9_button.
            int id = app.getResources().getIdentifier("numboard_num" + i + "_button", "id", app.getPackageName());
            tags.append(number.findViewById(id).getTag());
        }
        assertFalse("0123456789".equals(tags.toString()));

        // Switching to pattern mode and reopening makes the pattern rows appear. The asserts show
        // visibility starts on and vibration starts off, and each click flips its value.
        PrefUtils.setUnLockMode(app, 2);
        open(MainActivitys.class);
        click(R.string.make_pattern_visible);
        click(R.string.vibration_feedback);
        assertFalse(PrefUtils.isPatternVisible(app));
        assertTrue(PrefUtils.isVibrationFeedback(app));
        // The unlock view picks both settings up at setup: a hidden pattern shows as stealth mode
        // and vibration as tactile feedback, read through private fields.
        View view = Robolectric.buildActivity(PatternUnlockActivity.class).setup().get().findViewById(R.id.pattern_unlock_view);
        assertTrue((Boolean) ReflectionHelpers.getField(view, "mInStealthMode"));
        assertTrue((Boolean) ReflectionHelpers.getField(view, "mTactileFeedbackEnabled"));
    }

    @Test
    public void delayLockAddsTimeRowWhosePopupStoresTheChoice() {
        open(MainActivitys.class);
        // Enabling delay lock inserts the delay-time row right after it. Picking popup option 2
        // stores 2 and shows the one-minute subtitle; disabling the delay removes the row again.
        click(R.string.delay_lock);
        assertTrue(PrefUtils.isDelayToLock(app));
        assertEquals(pos(R.string.delay_lock) + 1, pos(R.string.delay_time_lock));
        click(R.string.delay_time_lock);
        pick(2);
        assertEquals(2, PrefUtils.getDelayTime(app));
        assertEquals(app.getString(R.string.lock_time_one_minute), sub(R.string.delay_time_lock));
        click(R.string.delay_lock);
        assertFalse(PrefUtils.isDelayToLock(app));
        assertEquals(-1, pos(R.string.delay_time_lock));
    }

    @Test
    public void preventUninstallAsksForDeviceAdminAndSwitchingOffRemovesIt() {
        open(MainActivitys.class);
        // Turning on uninstall protection requests device-admin rights for AdminReceiver. The
        // shadow manager is marked active before RESULT_OK is delivered, as Android would do once
        // the user accepts.
        click(R.string.prevent_uninstalled);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        assertTrue(PrefUtils.isPreventUninstalled(app));
        assertTrue(((SwitchCompat) row(R.string.prevent_uninstalled).findViewById(R.id.switchButton)).isChecked());

        // Switching off clears both the preference and the active admin.
        click(R.string.prevent_uninstalled);
        assertFalse(PrefUtils.isPreventUninstalled(app));
        assertFalse(dpm.isAdminActive(admin));
    }

    /**
     * Taps the setting button, lets the fragment attach, then takes the SettingFragment tagged
     * current_vis_fragment; its root view is the list.
     */
    void open(Class<? extends Activity> screen) {
        main = Robolectric.buildActivity(screen).setup().get();
        main.findViewById(R.id.setting).performClick();
        idle();
        list = (RecyclerView) ((SettingFragment) ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("current_vis_fragment")).getView();
    }

    /**
     * Linear search for the row whose item id equals the title resource. It returns -1 when the
     * row is absent, which tests use to assert a row is hidden.
     */
    int pos(int title) {
        RvSettingAdapter adapter = (RvSettingAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemData(i).getId() == title) return i;
        }
        return -1;
    }

    /**
     * Scrolls first because RecyclerView only binds view holders near the visible window. Without
     * the scroll, findViewHolderForAdapterPosition can return null for off-screen rows.
     */
    View row(int title) {
        int p = pos(title);
        list.scrollToPosition(p);
        idle();
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    void click(int title) {
        row(title).performClick();
        idle();
    }

    /**
     * Reads a row's subtitle, which tests use to check the chosen mode or delay time.
     */
    String sub(int title) {
        return ((TextView) row(title).findViewById(R.id.tv_sub_title)).getText().toString();
    }

    /**
     * Clicks an entry in the most recently shown popup window, whose content view must be a
     * ListView for this cast.
     */
    void pick(int position) {
        ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        options.performItemClick(null, position, position);
        idle();
    }

    /**
     * Runs the tasks due on the main looper, so posted handlers, fragment transactions and list
     * layout complete before the next assertion.
     */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
