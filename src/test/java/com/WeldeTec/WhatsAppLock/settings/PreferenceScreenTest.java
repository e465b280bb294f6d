/*
 * Drives SettingActivity's preference list through Robolectric by clicking list rows by position.
 * Each test then checks what the row changed: the stored preferences, the lock service, the
 * notification and the launcher component. open() builds a fresh activity and click() performs an
 * item click on its ListView. Both drain the main looper through SettingListTest.idle(), so posted
 * work has run before any assertion. The LockServiceBinding rule supplies the service instance
 * whose private fields are read by reflection. The tests treat positions 0, 1 and 2 as the
 * app-lock, notification and hide-icon rows.
 */
package com.WeldeTec.WhatsAppLock.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.SettingActivity;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preference screen (SettingActivity with setting_preference). */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final LockServiceBinding service = new LockServiceBinding();
    private SettingActivity screen;

    @Test
    public void serviceSwitchDrivesServiceAndNotificationSwitch() {
        open();
        CheckBoxPreference notify = (CheckBoxPreference) screen.findPreference("AppearNotification");
        // The lock starts on, so this click turns it off. LockGuardService must be stopped, the
        // service's started flag cleared, and the notification checkbox disabled along with it.
        click(0);
        assertFalse(PrefUtils.isAppLockEnable(app));
        assertFalse(notify.isEnabled());
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ReflectionHelpers.<Boolean>getField(service.get(), "mIsServiceStart"));
        // A second click turns the lock back on. The notification checkbox becomes enabled again
        // and the started-service queue yields LockGuardService.
        click(0);
        assertTrue(notify.isEnabled());
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the lock on, toggling the notification row must post a notification under
        // R.id.notification_id.
        click(1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(R.id.notification_id));
    }

    @Test
    public void switchesWorkBeforeTheServiceConnects() {
        // Sets the binding up so no service connection exists when the screen opens. The clicks
        // below must still update the stored lock preference.
        LockServiceBinding.unconnected();
        open();
        click(1);
        click(0);
        assertFalse(PrefUtils.isAppLockEnable(app));
    }

    @Test
    public void hideIconWarnsUntilDialCheckThenTogglesLauncherEntry() {
        open();
        click(2);
        // Without the dial check recorded, the hide-icon click is refused: the checkbox stays
        // unchecked and a warning dialog appears instead.
        assertFalse(((CheckBoxPreference) screen.findPreference("HideIcon")).isChecked());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.hide_icon_warning), shadowOf(warning).getMessage().toString());
        // Confirming the warning leads to an ACTION_DIAL activity start from the screen.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingListTest.idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

        // Writes CheckDialOpen straight into the preferences file to stand for a finished dial
        // check. commit() makes the write synchronous before the screen is rebuilt.
        app.getSharedPreferences("IMLocker_preferences", 0).edit().putBoolean("CheckDialOpen", true).commit();
        open();
        ComponentName launcher = new ComponentName(app, LaunchActivity.class);
        click(2);
        // Now each click flips the LaunchActivity component between disabled and enabled in the
        // package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        click(2);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
    }

    /**
     * Builds and fully starts a new SettingActivity, replacing the earlier instance in the field,
     * then runs pending main-looper tasks.
     */
    private void open() {
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingListTest.idle();
    }

    /**
     * The view argument is null and the position doubles as the row id.
     */
    private void click(int position) {
        ListView list = screen.getListView();
        list.performItemClick(null, position, position);
        SettingListTest.idle();
    }
}
