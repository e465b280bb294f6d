/*
 * Runs LockGuardService under Robolectric, brings packages to the foreground and waits for the
 * screen it starts. The tests cover which unlock or disguise screen a locked WhatsApp gets,
 * delayed re-lock measured from the TIMESTSRT leave times, and the enable switch and lock mode
 * sent over the NotifyAidlService binder. They also check whether a stopped service asks to be
 * started again. Services are stopped after each test so none runs into the next.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.await;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.awaitStarted;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.foreground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.WeldeTec.WhatsAppLock.activities.FingerPrint_main;
import com.WeldeTec.WhatsAppLock.activities.FocusClose_main;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {
    private static final String WA = "com.whatsapp";

    @After
    public void stop() throws Exception {
        GuardTestSupport.stopServices();
    }

    /**
     * Writes the disguise choice: 0 none, 1 force-close, 2 fingerprint, as the screens awaited
     * below pair them.
     */
    private static void setCheat(int which) {
        app().getSharedPreferences("IsOpenCheatWhitch", Context.MODE_PRIVATE).edit()
                .putInt("IsOpenCheatWhitch", which).commit();
    }

    @Test
    public void mainScreenStartsServiceWhichOpensUnlockOrDisguiseForLockedApp() throws Exception {
        // Setting up the main screen must request the service, and that exact intent is then used
        // to start it.
        Robolectric.buildActivity(MainActivitys.class).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LockGuardService.class.getName(), service.getComponent().getClassName());
        GuardTestSupport.startService(service);
        new LockedAppsDao(app()).add(WA); // as the app list does, while the service runs
        foreground(WA);
        assertEquals(WA, awaitStarted(Number_Activity.class).getStringExtra("PackName"));

        // Each screen below needs the settings changed last, so one opened before is not taken.
        setCheat(2);
        // Choice 2 with the default number mode must open the fingerprint disguise carrying MODE
        // number.
        Intent cheat = awaitStarted(FingerPrint_main.class);
        assertEquals("number", cheat.getStringExtra("MODE"));
        assertEquals(WA, cheat.getStringExtra("PackName"));

        // Unlock mode 2 selects the pattern screen; choice 0 lets it open without a disguise.
        PrefUtils.setUnLockMode(app(), 2);
        setCheat(0);
        assertEquals(WA, awaitStarted(PatternUnlockActivity.class).getStringExtra("PackName"));

        setCheat(1);
        cheat = awaitStarted(FocusClose_main.class);
        assertEquals("pattern", cheat.getStringExtra("MODE"));
        assertEquals(WA, cheat.getStringExtra("PackName"));
    }

    /** Another app comes to the front; once the service stamps WA's leave time, it is moved back. */
    private static void leaveWhatsApp(int secondsAgo) throws Exception {
        SharedPreferences left = app().getSharedPreferences("TIMESTSRT", Context.MODE_PRIVATE);
        // -1 stands for no stamp, so the wait ends only when a stamp newer than the previous one
        // is stored.
        long before = left.getLong(WA, -1);
        foreground("com.example.other");
        await("leave time", () -> left.getLong(WA, -1) > before);
        // The stamp is lowered by secondsAgo so WhatsApp looks left that long before. The
        // started-activity queue is then cleared so later waits see only new starts.
        left.edit().putLong(WA, left.getLong(WA, 0) - secondsAgo).commit();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** WA locked; the service started and bound as the app does. */
    private static NotifyAidlService lockWhatsAppAndBind() {
        new LockedAppsDao(app()).add(WA);
        // The service's own onBind result is wrapped as the AIDL interface, so calls reach it
        // in-process.
        return NotifyAidlService.Stub.asInterface(
                GuardTestSupport.startService(new Intent(app(), LockGuardService.class)).onBind(null));
    }

    /** Delay re-lock on with the choice at position; WA locked, unlocked once and left secondsAgo. */
    private static void unlockAndLeaveWhatsApp(int position, int secondsAgo) throws Exception {
        PrefUtils.setDelayLockEnable(app(), true);
        // position indexes the delay choices rather than giving seconds; callers note what each
        // index is shown as.
        PrefUtils.setDelayLockTime(app(), position);
        NotifyAidlService binder = lockWhatsAppAndBind();
        foreground(WA);
        awaitStarted(Number_Activity.class);
        binder.callAppProtectStop(WA);
        leaveWhatsApp(secondsAgo);
    }

    @Test
    public void delayLockLetsThroughOnlyAnAppLeftLessThanTheShownDelayAgo() throws Exception {
        // Index 1 with a 20-second leave is inside the 30-second delay, so WhatsApp must come up
        // unlocked.
        unlockAndLeaveWhatsApp(1, 20); // shown as 30 s

        foreground(WA);
        GuardTestSupport.assertLetThrough(WA);

        // Backdating by 40 goes past the 30-second delay, so the number screen must return.
        leaveWhatsApp(40);
        foreground(WA);
        awaitStarted(Number_Activity.class);
    }

    @Test
    public void untilScreenOffLocksAgainOnceTheKeyguardWasUp() throws Exception {
        unlockAndLeaveWhatsApp(4, 0); // shown as until the screen turns off

        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard read as up. It is turned off again before
        // WhatsApp returns, so the lock that follows rests only on the cleared leave time.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        SharedPreferences left = app().getSharedPreferences("TIMESTSRT", Context.MODE_PRIVATE);
        await("leave time cleared while the keyguard is up", () -> !left.contains(WA));
        shadowOf(keyguard).setinRestrictedInputMode(false);
        foreground(WA);
        awaitStarted(Number_Activity.class);
    }

    @Test
    public void switchedOffAppLockLocksNothingUntilSwitchedBackOn() throws Exception {
        NotifyAidlService binder = lockWhatsAppAndBind();
        binder.notifyServiceStateChange(false); // as the settings' enable-app-lock switch does
        foreground(WA);
        GuardTestSupport.assertLetThrough(WA);

        // WhatsApp is still in front, so switching back on must bring the number screen without
        // another foreground change.
        binder.notifyServiceStateChange(true);
        awaitStarted(Number_Activity.class);
    }

    @Test
    public void binderSettingsReachWhatTheWatchLoopAndARestartRead() throws Exception {
        NotifyAidlService binder = lockWhatsAppAndBind();
        // Mode 2 sent over the binder must reach the watch loop, and switching off must also reach
        // PrefUtils, where a restarted service would read it.
        binder.notifyLockModeChange(2);
        foreground(WA);
        awaitStarted(PatternUnlockActivity.class);
        binder.notifyServiceStateChange(false);
        assertFalse(PrefUtils.isAppLockEnable(app()));
    }

    @Test
    public void serviceRestartsItselfOnlyWhileAppLockIsOn() throws Exception {
        app().getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstStart", false).commit();
        PrefUtils.setAppLockEnable(app(), false);
        // With lock off, a stopped service must request nothing; with lock on, stopping must
        // request LockGuardService again.
        GuardTestSupport.startService(null);
        GuardTestSupport.stopServices();
        assertNull(shadowOf(app()).getNextStartedService());

        PrefUtils.setAppLockEnable(app(), true);
        GuardTestSupport.startService(null);
        GuardTestSupport.stopServices();
        assertEquals(LockGuardService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
