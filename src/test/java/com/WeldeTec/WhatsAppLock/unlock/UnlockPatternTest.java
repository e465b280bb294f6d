/*
 * Checks the pattern unlock screen against a stored MD5 pattern hash. A wrong pattern sets the
 * Wrong display mode and is cleared no sooner than about 1.4 s, after which the mode is Correct
 * again. The fifth wrong try opens the toolbar overflow menu, and the stored pattern opens the
 * main screen and finishes the activity. The view's private display mode and cell list are read by
 * reflection.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockPatternTest {

    static Object mode(LockPatternView v) {
        return ReflectionHelpers.getField(v, "mDisplayMode");
    }

    static boolean empty(LockPatternView v) {
        return ((List<?>) ReflectionHelpers.getField(v, "mPattern")).isEmpty();
    }

    /** Waits (at most 5 s) for the pattern to be cleared; returns how long that took in ms. */
    static long waitCleared(LockPatternView v) throws InterruptedException {
        long start = System.nanoTime();
        // Polls every 20 ms, running queued main-looper work, for up to 5,000,000,000 ns (5 s).
        while (!empty(v) && System.nanoTime() - start < 5_000_000_000L) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(empty(v));
        // Converts nanoseconds to milliseconds; 1,500,000,000 ns gives 1500.
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    public void storedPatternUnlocksAndWrongOnesShowWrongThenClear() throws Exception {
        // Cells (0,0), (0,1), (0,2), (1,2) are indices 0, 1, 2 and 5.
        List<Cell> stored = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));
        prefs().edit().putBoolean("IsFirstStart", false).putInt("UnLockMode", 2)
                .putString("UnlockPattern", MD5Encoder.encode(LockPatternUtils.patternToString(stored))).commit();
        PatternUnlockActivity a = launch(PatternUnlockActivity.class);
        LockPatternView v = a.findViewById(R.id.pattern_unlock_view);
        Toolbar bar = a.findViewById(R.id.toolbar_base);
        idle();

        // Three cells make the first wrong try.
        v.drawPatternByTouch(0, 1, 2);
        assertEquals(LockPatternView.DisplayMode.Wrong, mode(v));
        assertTrue(waitCleared(v) >= 1400);
        assertEquals(LockPatternView.DisplayMode.Correct, mode(v));
        // Tries 2 to 5 each use a wrong four-cell pattern, and the menu must stay closed before
        // each one.
        for (int i = 2; i <= 5; i++) {
            assertFalse(bar.isOverflowMenuShowing());
            v.drawPatternByTouch(0, 1, 2, 4);
            assertEquals(LockPatternView.DisplayMode.Wrong, mode(v));
        }
        idle();
        // After idling, the fifth failure has opened the overflow menu and started nothing.
        assertTrue(bar.isOverflowMenuShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Indices 0, 1, 2, 5 are the stored pattern.
        v.drawPatternByTouch(0, 1, 2, 5);
        assertEquals(MainActivitys.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
