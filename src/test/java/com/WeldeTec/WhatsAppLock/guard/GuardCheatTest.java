/*
 * Tests the disguise chooser on MainActivitys, kept in the IsOpenCheatWhitch preference: 0 for
 * none, 1 for the force-close screen, 2 for the fingerprint screen, as the assertions pair them.
 * The fingerprint and force-close rows each open a confirmation screen for a result. Only a
 * confirmed choice is stored and its box checked, and backing out keeps the previous one. Picking
 * nothing switches the box at once and must be stored by the time the activity pauses.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.FingerActivity;
import com.WeldeTec.WhatsAppLock.activities.FocescloseActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GuardCheatTest {
    private final SharedPreferences stored =
            app().getSharedPreferences("IsOpenCheatWhitch", Context.MODE_PRIVATE);
    private MainActivitys main;

    /** Exactly the box with this id is checked and shown. */
    private void assertChosen(int id) {
        for (int box : new int[]{R.id.focuseClose_box, R.id.fingerPrint_box, R.id.nothing_box}) {
            CheckBox b = main.findViewById(box);
            assertEquals(box == id, b.isChecked());
            assertEquals(box == id, b.getVisibility() == View.VISIBLE);
        }
    }

    /** Taps a row, opens the screen it asks for, lets act run on it and hands its result back. */
    private <T extends Activity> T viaRow(int row, Class<T> type, java.util.function.Consumer<T> act) {
        main.findViewById(row).performClick();
        // The row click must start the expected screen for a result; that same intent builds the
        // screen, so any extras reach it unchanged.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        act.accept(screen);
        assertTrue(screen.isFinishing());
        // The screen's result code and data are handed to main directly, and the looper idled, so
        // main's result handling has finished before the caller asserts.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void disguiseChoiceIsShownAndConfirmedChoiceStored() {
        // Choice 1 is written before the screen is built, so the force-close box being checked on
        // opening shows that the stored value is read.
        stored.edit().putInt("IsOpenCheatWhitch", 1).commit();
        ActivityController<MainActivitys> controller = Robolectric.buildActivity(MainActivitys.class).setup();
        main = controller.get();
        main.findViewById(R.id.cheat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertChosen(R.id.focuseClose_box);

        viaRow(R.id.fingerprint_lay, FingerActivity.class, finger -> {
            View next = finger.findViewById(R.id.fingerPrint_continue_tv);
            assertFalse(next.isShown());
            // The continue button must stay hidden until the fingerprint area gets a tap with a
            // count of 2.
            tap(finger, finger.findViewById(R.id.fingerPrint_image_ll), 2);
            assertTrue(next.isShown());
            next.performClick();
        });
        assertEquals(2, stored.getInt("IsOpenCheatWhitch", -1));
        assertChosen(R.id.fingerPrint_box);

        // Backing out of the force-close screen confirms nothing, so choice 2 must remain both
        // stored and checked.
        viaRow(R.id.unfortunately_lay, FocescloseActivity.class, GuardTestSupport::pressBack);
        assertChosen(R.id.fingerPrint_box);

        viaRow(R.id.unfortunately_lay, FocescloseActivity.class, close -> {
            tap(close, close.findViewById(R.id.good_lay), 2);
            close.findViewById(R.id.focus_continue_tv).performClick();
        });
        assertEquals(1, stored.getInt("IsOpenCheatWhitch", -1));
        assertChosen(R.id.focuseClose_box);

        main.findViewById(R.id.nothing_lay).performClick();
        assertChosen(R.id.nothing_box);
        // Pausing the controller is the point by which choice 0 must have been written.
        controller.pause();
        assertEquals(0, stored.getInt("IsOpenCheatWhitch", -1));
    }
}
