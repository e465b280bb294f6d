/*
 * Delivers system broadcasts to the app's receivers under Robolectric. Boot completion must start
 * LockGuardService only once IsFirstStart is false and app lock is on. The secret-code broadcast
 * must set CheckDialOpen and re-enable and open LaunchActivity. Screen-off finishes the password
 * screen unless it is locking an app, in which case only a home-key close-dialogs broadcast closes
 * it.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardReceiversTest {
    /**
     * IMLocker_preferences holds the IsFirstStart and CheckDialOpen flags these tests set and
     * read.
     */
    private final SharedPreferences prefs =
            app().getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);

    /**
     * mIsLockingApp is static and becomes true when a locking screen opens, so it is reset after
     * each test to keep it from reaching the next.
     */
    @After
    public void noAppBeingLocked() {
        AppLockApplication.mIsLockingApp = false;
    }

    private static void broadcast(Intent intent) {
        // Receivers run on the main looper, so idling it lets their onReceive finish before the
        // caller asserts.
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheServiceUnlessFirstStartOrLockOff() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With IsFirstStart unset, the first boot starts nothing. The flag is then cleared with
        // lock off, so the second boot tests the lock switch alone.
        broadcast(boot);
        assertNull(shadowOf(app()).getNextStartedService());
        prefs.edit().putBoolean("IsFirstStart", false).commit();
        PrefUtils.setAppLockEnable(app(), false);
        broadcast(boot);
        assertNull(shadowOf(app()).getNextStartedService());
        PrefUtils.setAppLockEnable(app(), true);
        broadcast(boot);
        assertEquals(LockGuardService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void secretCodeShowsTheHiddenLauncherAndOpensIt() {
        ComponentName launcher = new ComponentName(app(), LaunchActivity.class);
        PackageManager pm = app().getPackageManager();
        pm.setComponentEnabledSetting(launcher, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        // The test host drops the filter's data part, so the dialer's broadcast is handed over here.
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://12345"));
        // Every receiver registered for the action gets the same intent through a direct onReceive
        // call.
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(code)) {
            receiver.onReceive(app(), code);
        }
        assertTrue(prefs.getBoolean("CheckDialOpen", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(launcher, shadowOf(app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void screenOffAndHomeKeyCloseTheOpenScreens() {
        prefs.edit().putBoolean("IsFirstStart", false).commit();
        // With no PackName the screen is not locking an app, so screen-off is expected to finish
        // it.
        Number_Activity screen = Robolectric.buildActivity(Number_Activity.class).setup().get();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(screen.isFinishing());

        GuardTestSupport.install("com.whatsapp", "WhatsApp");
        Intent locking = new Intent(app(), Number_Activity.class).putExtra("PackName", "com.whatsapp");
        screen = Robolectric.buildActivity(Number_Activity.class, locking).setup().get();
        assertTrue(AppLockApplication.mIsLockingApp);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(screen.isFinishing());
        // Only the "homekey" reason is tried; other reasons for closing system dialogs are not
        // covered here.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(screen.isFinishing());
    }
}
