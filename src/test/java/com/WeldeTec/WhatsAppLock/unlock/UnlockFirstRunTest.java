/*
 * Drives the first launch of the PIN screen end to end. A PIN entered twice is stored as an MD5
 * hash, and a mismatched confirmation first restarts entry. The security-question dialog then
 * takes a non-blank answer and stores both question and answer DES-encrypted. After that the app
 * finishes the PIN screen and opens the main screen, whose start clears the first-start flag.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.utils.DESUtils;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockFirstRunTest {

    @Test
    public void firstRunSetsPinThenSecurityAnswerAndOpensMainScreen() {
        Number_Activity a = launch(Number_Activity.class);
        TextView hint = a.findViewById(R.id.hint_text_view);
        // Each typed digit presses one mark: after two digits the second mark is pressed and the
        // third is not.
        type(a, "12");
        assertTrue(a.findViewById(R.id.number_tv2).isPressed());
        assertFalse(a.findViewById(R.id.number_tv3).isPressed());
        // The fourth digit completes the first entry; the marks reset and the hint asks for the
        // PIN again.
        type(a, "34");
        assertEquals(a.getString(R.string.enter__password_again), hint.getText().toString());
        assertFalse(a.findViewById(R.id.number_tv1).isPressed());
        // A confirmation that differs shakes the mark row, clears the marks and stores nothing.
        type(a, "1235");
        assertEquals(a.getString(R.string.error_unmatched_confirm_password), hint.getText().toString());
        assertFalse(shadowOf((View) a.findViewById(R.id.textViewGroup)).getAnimations().isEmpty());
        assertFalse(a.findViewById(R.id.number_tv4).isPressed());
        assertNull(prefs().getString("Password", null));
        // entry starts over: a first entry, then the same again
        type(a, "9876");
        type(a, "9876");
        assertEquals(MD5Encoder.encode("9876"), prefs().getString("Password", null));
        assertTrue(PrefUtils.IsNewCustorm(a));

        Dialog d = securityDialog(a);
        Adapter questions = ((Spinner) d.findViewById(R.id.spinner)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < questions.getCount(); i++) {
            shown.add(questions.getItem(i).toString());
        }
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.security_question)), shown);
        // A blank answer is refused with a toast, and nothing is started.
        answer(d, " ");
        assertEquals(a.getString(R.string.security_answer_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        answer(d, "Rex");
        assertEquals(DESUtils.encryptDES("Rex", "CHANGEME"), prefs().getString("SecurityAnswer", null));
        // The spinner is never moved, so the stored question is the first one listed.
        assertEquals(DESUtils.encryptDES(shown.get(0), "CHANGEME"), prefs().getString("SecurityQuestion", null));
        assertEquals(200, PrefUtils.getRecoveryMode(a));
        assertTrue(a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivitys.class.getName(), main.getComponent().getClassName());
        // Starting the main screen with the captured intent is what clears the first-start flag.
        Robolectric.buildActivity(MainActivitys.class, main).setup();
        assertFalse(prefs().getBoolean("IsFirstStart", true));
    }
}
