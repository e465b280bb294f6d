package com.WeldeTec.WhatsAppLock.guard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.WeldeTec.WhatsAppLock.services.LockGuardService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

    /** Destroys the services and waits for their watch threads to end. */
    static void stopServices() throws InterruptedException {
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

    /** The next activity the app starts, waited for. */
    static Intent awaitStarted() throws Exception {
        await("a started activity", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }
}
