package com.WeldeTec.WhatsAppLock.guard;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays the device for the lock service: foreground apps, running services, bounded waits. */
final class GuardTestSupport {
    private static final List<ServiceController<LockGuardService>> SERVICES = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A MOVE_TO_FOREGROUND usage event for pkg, stamped 1 ms before now (later than the last). */
    static void foreground(String pkg) throws InterruptedException {
        Thread.sleep(2);
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    static LockGuardService startService(Intent intent) {
        ServiceController<LockGuardService> c = Robolectric.buildService(LockGuardService.class, intent).create();
        SERVICES.add(c);
        return c.get();
    }

    /** Destroys the services, waits for their watch threads to end and clears the locking flag. */
    static void stopServices() throws InterruptedException {
        AppLockApplication.mIsLockingApp = false;
        for (ServiceController<LockGuardService> c : SERVICES) {
            c.destroy();
        }
        SERVICES.clear();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().endsWith("LockGuardRunnable")) {
                    t.join(3000);
                    break;
                }
            }
        }
    }

    /** Idles the main looper until cond holds, at most 5 s of real time. */
    static void await(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits for a watch round that finds the locked app pkg in front, then for the next one, and
     * checks that nothing was opened from the first on.
     */
    static void assertLetThrough(String pkg) throws Exception {
        Callable<Boolean> seen = () -> ShadowLog.getLogsForTag("isMyoWen").stream().anyMatch(l -> pkg.equals(l.msg));
        ShadowLog.clear();
        await(pkg + " let through", seen);
        shadowOf(app()).clearNextStartedActivities();
        ShadowLog.clear();
        await(pkg + " let through again", seen);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Installs pkg with a launcher-free application entry named label. */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Taps view taps times in quick succession, each finger down and up dispatched through its
     * window as the device does, then lets 1 s pass.
     */
    static void tap(Activity activity, View view, int taps) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis() + 10_000;
        for (int i = 0; i < taps; i++, t += 150) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses the back key on activity. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The next activity of this type the app starts, waited for; others started meanwhile are dropped. */
    static Intent awaitStarted(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
