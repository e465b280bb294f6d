/*
 * Shared helpers that drive the unlock and settings screens the way a user would under
 * Robolectric's paused main looper. Helpers that click or show something call idle afterwards, so
 * that posted work and fragment transactions run before the test reads the UI. prefs names the
 * app's own preference file, and afterFirstRun writes into it the state a finished setup leaves.
 * launch relies on that state when LaunchActivity picks the next screen.
 */
package com.WeldeTec.WhatsAppLock.unlock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.LaunchActivity;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.fragments.SecurityFragment;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the unlock screens as a user would; shared by the tests of this package. */
final class UnlockTestSupport {

    /**
     * Ids of the ten keypad buttons. type matches keys by their tag rather than by their place in
     * this array, so the order here does not decide which digit is pressed.
     */
    static final int[] KEYS = {R.id.numboard_num0_button, R.id.numboard_num1_button, R.id.numboard_num2_button,
            R.id.numboard_num3_button, R.id.numboard_num4_button, R.id.numboard_num5_button,
            R.id.numboard_num6_button, R.id.numboard_num7_button, R.id.numboard_num8_button,
            R.id.numboard_num9_button};

    private UnlockTestSupport() {
    }

    static void idle() {
        // Runs every task queued on the main looper that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keys whose tag is each digit (the digit each key shows), then lets 100 ms pass. */
    static void type(Activity a, String digits) {
        // Each character clicks every key whose tag text equals it, and a character with no
        // matching key clicks nothing.
        for (char c : digits.toCharArray()) {
            for (int id : KEYS) {
                View key = a.findViewById(id);
                if (key.getTag().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
        // Advances the looper clock by 100 ms, so work the keypad posts with a delay of up to 100
        // ms runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static SharedPreferences prefs() {
        // The private preference file IMLocker_preferences holds the lock state these tests set
        // and read; defaults opens the separate default preference file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);
    }

    static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The state a finished first run leaves: PIN set, four-mark keypad, given recovery mode. */
    static void afterFirstRun(String pin, int recoveryMode) {
        // Stores the MD5 of the PIN under Password, not the PIN itself, and commit finishes the
        // write before any activity starts.
        prefs().edit().putBoolean("IsFirstStart", false).putString("Password", MD5Encoder.encode(pin)).commit();
        PrefUtils.setCustorm(RuntimeEnvironment.getApplication(), true);
        PrefUtils.setRecoveryMode(RuntimeEnvironment.getApplication(), recoveryMode);
    }

    /** Starts LaunchActivity and builds the screen it opens. */
    static <T extends Activity> T launch(Class<T> expected) {
        // LaunchActivity only decides where to go: the intent it started is read back and checked
        // against the expected class before that screen is built with it.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Dialog securityDialog(FragmentActivity a) {
        // Idles first so that a dialog fragment committed by a click is attached; the first
        // SecurityFragment found supplies the dialog.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SecurityFragment) {
                return ((SecurityFragment) f).getDialog();
            }
        }
        throw new AssertionError("no SecurityFragment shown");
    }

    /** Types text into the dialog's answer field and presses its confirm button. */
    static void answer(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.retrieve_security_answer_edittext)).setText(text);
        d.findViewById(R.id.confirm).performClick();
        idle();
    }

    /**
     * Text of a TextView inside dialog d, for comparing with string resources.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the settings in MainActivitys, clicks the row titled rowTitle and picks a popup entry. */
    static MainActivitys pickSetting(int rowTitle, int popupPosition) {
        // Builds a fresh MainActivitys on each call; its settings button makes the settings list
        // the current fragment, and that fragment's view is a RecyclerView.
        MainActivitys m = Robolectric.buildActivity(MainActivitys.class).setup().get();
        m.findViewById(R.id.setting).performClick();
        idle();
        RecyclerView rows = (RecyclerView) m.getCurrentFragment().getView();
        // Only rows currently laid out are children, so a row off screen is never clicked; every
        // row whose title matches is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(m.getString(rowTitle))) {
                row.performClick();
            }
        }
        // Takes the latest popup window the app showed and searches its content view tree for the
        // ListView.
        ListView list = findList(shadowOf(m.getApplication()).getLatestPopupWindow().getContentView());
        // Fails with a message, rather than an index error, when the popup has fewer entries than
        // expected.
        assertTrue("popup has no entry " + popupPosition, popupPosition < list.getAdapter().getCount());
        // Clicks the entry without a view, using its position as the id too.
        list.performItemClick(null, popupPosition, popupPosition);
        idle();
        return m;
    }

    /**
     * Depth-first search that returns the first ListView in v's tree, or null when there is none;
     * for a view that is not a ViewGroup the loop ends at once.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}
