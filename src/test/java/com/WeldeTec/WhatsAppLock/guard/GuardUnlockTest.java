/*
 * Robolectric tests for the lock service acting on a locked app and for the PIN and pattern
 * screens it opens: the right secret finishes the screen and lets the app through, screen-off
 * closes the app's own screens, and the locking flag is cleared when app lock is off. setUp
 * installs a fake WhatsApp package with a known icon, stores MD5 hashes of PIN "1234" and a
 * four-cell pattern, marks the package locked, starts the service and hands its real binder to any
 * screen that binds LockGuardService. stop() destroys the services and waits for their watch
 * threads, so no round from one test runs into the next.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.awaitStarted;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.foreground;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.ImageView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GuardUnlockTest {
    private static final String WA = "com.whatsapp";
    /**
     * One drawable instance, so assertShowsIcon can check by identity that the lock screen shows
     * the icon the package manager returns for WA.
     */
    private final Drawable icon = new ColorDrawable(0xff00ff00);

    @Before
    public void setUp() {
        GuardTestSupport.install(WA, "WhatsApp");
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon(WA, icon);
        // On the 3x3 grid numbered row*3+col, cells (0,0),(0,1),(0,2),(1,2) are 0,1,2,5: the
        // sequence drawn in rightPatternUnlocksTheLockedApp.
        String pattern = LockPatternUtils.patternToString(
                Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));
        // Both secrets are stored hashed under the app's own preference keys, while the tests type
        // them in plain form.
        app().getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstStart", false)
                .putString("Password", MD5Encoder.encode("1234"))
                .putString("UnlockPattern", MD5Encoder.encode(pattern)).commit();
        // Without this entry the service's watch rounds would have no locked app to act on when WA
        // comes to the front.
        new LockedAppsDao(app()).add(WA);
        LockGuardService service = GuardTestSupport.startService(null);
        // Screens that bind LockGuardService then get this running instance's binder rather than
        // an unconnected binding.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LockGuardService.class), service.onBind(null));
    }

    @After
    public void stop() throws Exception {
        // stopServices also resets AppLockApplication.mIsLockingApp, which a test left mid-lock
        // would otherwise carry into the next one.
        GuardTestSupport.stopServices();
    }

    /**
     * Sends a foreground event for WA, waits for the app to start an activity of this type, builds
     * it from that very intent so its extras come along, then idles so work posted during setup
     * runs.
     */
    private static <T extends Activity> T openLockScreen(Class<T> type) throws Exception {
        foreground(WA);
        T screen = Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void assertShowsIcon(Activity screen) {
        assertSame(icon, ((ImageView) screen.findViewById(R.id.app_icon_image_view)).getDrawable());
    }

    /**
     * Each digit maps to a button id by name, e.g. '1' to numboard_num1_button, so only characters
     * with such a button in the layout can be typed.
     */
    private static void typePin(Activity screen, String pin) {
        for (char c : pin.toCharArray()) {
            screen.findViewById(screen.getResources().getIdentifier(
                    "numboard_num" + c + "_button", "id", screen.getPackageName())).performClick();
        }
    }

    @Test
    public void rightPinUnlocksTheLockedAppUntilItLeavesTheFront() throws Exception {
        Number_Activity screen = openLockScreen(Number_Activity.class);
        assertShowsIcon(screen);
        // A wrong PIN must leave the screen open; the exit button is then long-pressed before the
        // right PIN is entered, and that entry finishes the screen.
        typePin(screen, "4321");
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.numboard_exit_button).performLongClick();
        typePin(screen, "1234");
        assertTrue(screen.isFinishing());
        GuardTestSupport.assertLetThrough(WA);
    }

    @Test
    public void screenOffClosesTheAppsScreensOnceItsOwnUnlockScreenIsGone() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActivityController<Number_Activity> unlock =
                Robolectric.buildActivity(Number_Activity.class, shadowOf(launch).getNextStartedActivity()).setup();
        typePin(unlock.get(), "1234");
        MainActivitys main = Robolectric.buildActivity(MainActivitys.class,
                shadowOf(unlock.get()).getNextStartedActivity()).setup().get();
        // The device reports the main screen as its top task, and the unlock screen is destroyed
        // before screen-off, as the test name requires.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        unlock.pause().stop().destroy();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockScreensCloseWithAppLockOffWhetherTheServiceIsUnconnectedOrDead() {
        PrefUtils.setAppLockEnable(app(), false);
        // Every call through this binder fails as if the service process had died, the second case
        // after the null binder of a binding that never connected.
        IBinder dead = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        for (IBinder binder : new IBinder[]{null, dead}) {
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LockGuardService.class), binder);
            // Each lock screen type is opened with only the package extra, and after its
            // destruction the locking flag must be false.
            for (Class<? extends Activity> type : Arrays.asList(Number_Activity.class, PatternUnlockActivity.class)) {
                ActivityController<? extends Activity> screen =
                        Robolectric.buildActivity(type, new Intent().putExtra("PackName", WA)).setup();
                shadowOf(Looper.getMainLooper()).idle();
                screen.destroy();
                assertFalse(AppLockApplication.mIsLockingApp);
            }
        }
    }

    @Test
    public void rightPatternUnlocksTheLockedApp() throws Exception {
        // Mode 2 selects the pattern screen; mode 1 is the PIN screen.
        PrefUtils.setUnLockMode(app(), 2);
        PatternUnlockActivity screen = openLockScreen(PatternUnlockActivity.class);
        assertShowsIcon(screen);
        LockPatternView pattern = screen.findViewById(R.id.pattern_unlock_view);
        // 0,3,6,7 is the left column and bottom middle (wrong); 0,1,2 is a too-short prefix of the
        // stored pattern; 0,1,2,5 matches it and finishes the screen.
        pattern.drawPatternByTouch(0, 3, 6, 7);
        assertFalse(screen.isFinishing());
        pattern.drawPatternByTouch(0, 1, 2);
        assertFalse(screen.isFinishing());
        pattern.drawPatternByTouch(0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        GuardTestSupport.assertLetThrough(WA);
    }
}
