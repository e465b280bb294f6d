/*
 * Changes the unlock secret from the settings screen, once for a PIN and once for a pattern. Each
 * set-up activity is started for a result and rejects a mismatched confirmation. It then takes two
 * matching entries, stores an MD5 hash, returns RESULT_OK and finishes. The result goes back to
 * the main screen, and the matching unlock screen then opens with the new secret.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnlockNewSecretTest {

    @Test
    public void newPinFromSettingsIsStoredAndUnlocks() {
        afterFirstRun("1111", 200);
        // Option 1 of the lock-mode setting starts PIN set-up for a result.
        MainActivitys m = pickSetting(R.string.lock_mode, 1);
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        // Built from the captured intent, as the system would start it.
        SetNumberPIN s = Robolectric.buildActivity(SetNumberPIN.class, started.intent).setup().get();
        TextView hint = s.findViewById(R.id.seting_pin_tv);
        type(s, "3690");
        assertEquals(s.getString(R.string.enter__password_again), hint.getText().toString());
        type(s, "3691");
        // After the mismatch the hash of the old PIN 1111 is still stored.
        assertEquals(s.getString(R.string.error_unmatched_confirm_password), hint.getText().toString());
        assertFalse(shadowOf((View) s.findViewById(R.id.textViewGroup)).getAnimations().isEmpty());
        assertFalse(s.findViewById(R.id.number_tv1).isPressed());
        assertEquals(MD5Encoder.encode("1111"), prefs().getString("Password", null));
        // Entry starts over: one first entry, then one matching confirmation.
        type(s, "3690");
        type(s, "3690");
        assertEquals(MD5Encoder.encode("3690"), prefs().getString("Password", null));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        // Hands the result back to the main screen as the system would.
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);

        Number_Activity a = launch(Number_Activity.class);
        type(a, "3690");
        // Finishing shows the new PIN was accepted.
        assertTrue(a.isFinishing());
    }

    @Test
    public void newPatternFromSettingsIsStoredAndUnlocks() {
        afterFirstRun("1111", 200);
        // Option 0 of the same setting starts pattern set-up.
        MainActivitys m = pickSetting(R.string.lock_mode, 0);
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        PatternActivity p = Robolectric.buildActivity(PatternActivity.class, started.intent).setup().get();
        LockPatternView v = p.findViewById(R.id.pattern_lock_view);
        TextView hint = p.findViewById(R.id.hint_text_view);
        idle();
        // Cells are numbered row by row from 0 to 8. Three cells fall below the four-cell minimum
        // named in the hint.
        v.drawPatternByTouch(0, 4, 8);
        assertEquals(p.getString(R.string.unless_four_cells), hint.getText().toString());
        v.drawPatternByTouch(0, 4, 8, 5);
        assertEquals(p.getString(R.string.inputPattern_again), hint.getText().toString());
        // The second pattern differs in its last cell, so entry restarts and nothing is stored.
        v.drawPatternByTouch(0, 4, 8, 7);
        assertEquals(p.getString(R.string.please_retry), hint.getText().toString());
        assertNull(prefs().getString("UnlockPattern", null));
        v.drawPatternByTouch(6, 4, 2, 1);
        v.drawPatternByTouch(6, 4, 2, 1);
        // Cell index i is row i / 3, column i % 3, so 6, 4, 2, 1 become (2,0), (1,1), (0,2),
        // (0,1); the hash is taken of their string form.
        assertEquals(MD5Encoder.encode(LockPatternUtils.patternToString(Arrays.asList(
                Cell.of(2, 0), Cell.of(1, 1), Cell.of(0, 2), Cell.of(0, 1)))), prefs().getString("UnlockPattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The stored unlock mode is 2 once the pattern result has been received.
        assertEquals(2, prefs().getInt("UnLockMode", 1));

        PatternUnlockActivity u = launch(PatternUnlockActivity.class);
        LockPatternView uv = u.findViewById(R.id.pattern_unlock_view);
        idle();
        uv.drawPatternByTouch(6, 4, 2, 1);
        // The stored pattern unlocks the pattern screen, which then finishes.
        assertTrue(u.isFinishing());
    }
}
