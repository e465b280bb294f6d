/*
 * Robolectric tests for the forgotten-password path, where a stored security question and answer
 * let the user set a new PIN or pattern that then unlocks. questionSet writes the state of a
 * finished first run plus a DES-encrypted question and answer. launch goes through LaunchActivity
 * to the unlock screen, and forgot drives the recovery dialog from the toolbar menu. The reset
 * screen is then built from the captured intent, and its result code is handed back to the unlock
 * screen with receiveResult before the old and new secrets are tried. SecurityActivity is also
 * tested on its own, first when setting up a question and then when opened with the ForgetPassword
 * extra.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static com.WeldeTec.WhatsAppLock.unlock.UnlockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.BaseUnLockActivity;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.activities.Number_Activity;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.activities.PatternUnlockActivity;
import com.WeldeTec.WhatsAppLock.activities.SecurityActivity;
import com.WeldeTec.WhatsAppLock.activities.SetNumberPIN;
import com.WeldeTec.WhatsAppLock.utils.DESUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockRecoveryTest {

    /**
     * Key passed to DESUtils when the test writes the question and answer and again when it reads
     * back what SecurityActivity saved, so both sides must use this same key.
     */
    private static final String QUESTION_KEY = "CHANGEME";

    /** First run done with a security question (the second one of the list) and answer "Rex". */
    private static void questionSet(String pin) {
        // Marks the first run done with the given PIN and selects the security-question recovery
        // mode before the question itself is stored.
        afterFirstRun(pin, PrefUtils.RECOVERY_QUESTION);
        // Entry 1 of the security_question array, which is why the recovery dialog's spinner is
        // expected to preselect position 1.
        String question = org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.security_question)[1];
        // Both values are stored encrypted under the preference keys the app reads, and commit
        // writes them synchronously, so the next activity built sees them.
        prefs().edit().putString("SecurityQuestion", DESUtils.encryptDES(question, QUESTION_KEY))
                .putString("SecurityAnswer", DESUtils.encryptDES("Rex", QUESTION_KEY)).commit();
    }

    /** Forgot password from the unlock screen's menu: a wrong answer, then the right one. */
    private static ShadowActivity.IntentForResult forgot(BaseUnLockActivity a) {
        // Runs pending main-looper work so the toolbar menu exists before the security action is
        // triggered on it.
        idle();
        ((Toolbar) a.findViewById(R.id.toolbar_base)).getMenu().performIdentifierAction(R.id.action_security, 0);
        // securityDialog fails the test if the menu action did not add a SecurityFragment.
        Dialog d = securityDialog(a);
        assertEquals(a.getString(R.string.find_passwords), text(d, R.id.title));
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner)).getSelectedItemPosition());
        // A wrong answer must show the wrong-answer toast and start nothing.
        answer(d, "Max");
        assertEquals(a.getString(R.string.verify_security_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The test expects the answer check to ignore the trailing space, so this start counts as
        // success; the started intent is returned with its request so the caller can feed the
        // result back.
        answer(d, "Rex "); // a keyboard's trailing space
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void rightAnswerOpensNewPinWhichThenUnlocks() {
        questionSet("1111");
        // With a PIN set and the first run done, LaunchActivity is expected to open the number
        // keypad unlock screen.
        Number_Activity a = launch(Number_Activity.class);
        ShadowActivity.IntentForResult reset = forgot(a);
        assertEquals(SetNumberPIN.class.getName(), reset.intent.getComponent().getClassName());
        // setup takes the reset screen through create, start and resume with the intent the unlock
        // screen started.
        SetNumberPIN s = Robolectric.buildActivity(SetNumberPIN.class, reset.intent).setup().get();
        // The new PIN is typed twice, once to enter it and once to confirm it.
        type(s, "4242");
        type(s, "4242");
        // Delivers SetNumberPIN's result code to the unlock screen for the same request intent, as
        // returning from the reset screen would.
        shadowOf(a).receiveResult(reset.intent, shadowOf(s).getResultCode(), null);
        // The old PIN no longer unlocks: the screen stays open, and only the new PIN finishes it.
        type(a, "1111");
        assertFalse(a.isFinishing());
        type(a, "4242");
        assertTrue(a.isFinishing());
    }

    @Test
    public void inPatternModeRightAnswerOpensNewPatternWhichThenUnlocks() {
        questionSet("1111");
        // Switches to pattern mode. The value stored under UnlockPattern is not the pattern drawn
        // later, so unlocking with that pattern shows the reset stored it.
        prefs().edit().putInt("UnLockMode", 2).putString("UnlockPattern", "unset").commit();
        PatternUnlockActivity a = launch(PatternUnlockActivity.class);
        ShadowActivity.IntentForResult reset = forgot(a);
        assertEquals(PatternActivity.class.getName(), reset.intent.getComponent().getClassName());
        PatternActivity p = Robolectric.buildActivity(PatternActivity.class, reset.intent).setup().get();
        LockPatternView pv = p.findViewById(R.id.pattern_lock_view);
        // Lets the pattern view finish its pending work before touches are simulated on it.
        idle();
        // The same four cells are drawn twice, to enter and then confirm the new pattern.
        pv.drawPatternByTouch(2, 4, 6, 7);
        pv.drawPatternByTouch(2, 4, 6, 7);
        shadowOf(a).receiveResult(reset.intent, shadowOf(p).getResultCode(), null);
        LockPatternView v = a.findViewById(R.id.pattern_unlock_view);
        // Drawing the new pattern on the unlock screen is expected to finish it at once.
        v.drawPatternByTouch(2, 4, 6, 7);
        assertTrue(a.isFinishing());
    }

    @Test
    public void securityActivitySavesQuestionAndChecksTheStoredAnswer() {
        // Built without extras, SecurityActivity is in setup mode, and saving checks the question
        // first and then the answer, each with its own toast.
        SecurityActivity s = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        EditText question = s.findViewById(R.id.guide_security_question_edittext);
        s.findViewById(R.id.guide_save_button).performClick();
        assertEquals(s.getString(R.string.error_security_question_empty), ShadowToast.getTextOfLatestToast());
        question.setText("Town of birth?");
        s.findViewById(R.id.guide_save_button).performClick();
        assertEquals(s.getString(R.string.error_security_answer_empty), ShadowToast.getTextOfLatestToast());
        // Nothing may start while either field is empty.
        assertNull(shadowOf(s).getNextStartedActivity());
        ((EditText) s.findViewById(R.id.guide_security_answer_edittext)).setText("Ely");
        ((EditText) s.findViewById(R.id.guide_password_hint_edittext)).setText("cathedral");
        // With question, answer and hint filled, saving stores all three and moves on to
        // MainActivitys, finishing this screen.
        s.findViewById(R.id.guide_save_button).performClick();
        // stored as the recovery dialog reads them
        assertEquals("Town of birth?", DESUtils.decryptDES(prefs().getString("SecurityQuestion", ""), QUESTION_KEY));
        assertEquals("Ely", DESUtils.decryptDES(prefs().getString("SecurityAnswer", ""), QUESTION_KEY));
        assertEquals("cathedral", prefs().getString("PasswordHint", null));
        assertEquals(MainActivitys.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        // Overwrites the saved question with the list's second entry and the answer Rex, so the
        // checking mode below has known values.
        questionSet("1111");
        // ForgetPassword true puts SecurityActivity into checking mode, where it shows the stored
        // question and compares the typed answer.
        Intent forgot = new Intent().putExtra("ForgetPassword", true);
        SecurityActivity f = Robolectric.buildActivity(SecurityActivity.class, forgot).setup().get();
        assertEquals(f.getResources().getStringArray(R.array.security_question)[1],
                ((EditText) f.findViewById(R.id.guide_security_question_edittext)).getText().toString());
        EditText answer = f.findViewById(R.id.guide_security_answer_edittext);
        answer.setText("Max");
        f.findViewById(R.id.guide_save_button).performClick();
        assertEquals(f.getString(R.string.verify_security_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivity());
        answer.setText("Rex ");
        f.findViewById(R.id.guide_save_button).performClick();
        // In PIN mode a right answer leads to SetNumberPIN.
        assertEquals(SetNumberPIN.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        // With UnLockMode 2, the pattern mode, the same right answer leads to PatternActivity
        // instead.
        prefs().edit().putInt("UnLockMode", 2).commit();
        f = Robolectric.buildActivity(SecurityActivity.class, forgot).setup().get();
        ((EditText) f.findViewById(R.id.guide_security_answer_edittext)).setText("Rex");
        f.findViewById(R.id.guide_save_button).performClick();
        assertEquals(PatternActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }
}
