/*
 * Tests the lock settings fragment shown on MainActivity2 after its settings entry is clicked;
 * setUp finds that fragment by the tag "current_vis_fragment" and keeps its view for the tests.
 * The LockServiceBinding rule gives the screen a real bound service, so a changed unlock mode can
 * be read back from the service's mUnlockMode field as well as from the preferences. Choosing
 * pattern mode goes through PatternActivity and its result, which patternScreenCovers and
 * receiveResult play out. Other tests cover password validation and saving, the pattern-visible
 * row, the mode switch with no connected service, and back after recreation.
 */
package com.WeldeTec.WhatsAppLock.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivity2;
import com.WeldeTec.WhatsAppLock.activities.PatternActivity;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lock settings (LockSettingsFragment) on the phone screen MainActivity2. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    /**
     * The same preference file the app writes; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IMLocker_preferences", 0);
    @Rule
    public final LockServiceBinding service = new LockServiceBinding();
    private ActivityController<MainActivity2> controller;
    private View view;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        controller.get().findViewById(R.id.setting).performClick();
        SettingListTest.idle();
        view = controller.get().getSupportFragmentManager().findFragmentByTag("current_vis_fragment").getView();
    }

    @Test
    public void unlockModeRadioStoresModeOrAsksForPattern() {
        MainActivity2 main = controller.get();
        RadioButton number = view.findViewById(R.id.unlock_number);
        RadioButton pattern = view.findViewById(R.id.unlock_pattern);
        // With no pattern stored, choosing pattern asks for one through PatternActivity;
        // cancelling falls back to the number radio and stores mode 1.
        pattern.performClick();
        Intent ask = patternScreenCovers(main);
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(number.isChecked());
        assertEquals(1, prefs.getInt("UnLockMode", 0));

        pattern.performClick();
        ask = patternScreenCovers(main);
        // Plays the part of PatternActivity saving a pattern hash before it returns RESULT_OK.
        prefs.edit().putString("UnlockPattern", MD5Encoder.encode("0124")).commit();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(pattern.isChecked());
        assertEquals(2, prefs.getInt("UnLockMode", 0));
        // The bound service's field shows that the mode reached the running service, not only the
        // preferences.
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(service.get(), "mUnlockMode"));

        // With a pattern now stored, both radios store their mode directly, and no further
        // PatternActivity is started.
        number.performClick();
        assertEquals(1, prefs.getInt("UnLockMode", 0));
        pattern.performClick();
        assertEquals(2, prefs.getInt("UnLockMode", 0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unlockModeSwitchesBeforeTheServiceConnects() {
        // setUp is run again so that MainActivity2 is rebuilt after the binding became
        // unconnected; only the stored mode can be checked then.
        LockServiceBinding.unconnected();
        setUp();
        ((RadioButton) view.findViewById(R.id.unlock_pattern)).performClick();
        shadowOf(controller.get()).receiveResult(patternScreenCovers(controller.get()), Activity.RESULT_OK, null);
        assertEquals(2, prefs.getInt("UnLockMode", 0));
    }

    @Test
    public void backReturnsToTheAppListAfterTheScreenIsRecreated() {
        MainActivity2 main = controller.recreate().get();
        main.onBackPressed();
        SettingListTest.idle();
        assertEquals(AppsListFragment.class, MainScreenPhoneTest.visible(main).getClass());
    }

    @Test
    public void passwordSaveChecksEntriesAndPatternVisibleRowFlips() {
        EditText password = view.findViewById(R.id.secure_password_edit_text);
        EditText again = view.findViewById(R.id.secure_confirm_password_edit_text);
        View save = view.findViewById(R.id.secure_password_setting_save_button);
        // Order of checks: empty entry, then mismatched confirmation (nothing stored), then a
        // matching pair with hint, which stores the MD5 hash and the plain hint.
        save.performClick();
        assertEquals(view.getContext().getString(R.string.error_password_empty), ShadowToast.getTextOfLatestToast());
        password.setText("1234");
        again.setText("1235");
        save.performClick();
        assertEquals(view.getContext().getString(R.string.error_unmatched_confirm_password), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("Password"));
        again.setText("1234");
        ((EditText) view.findViewById(R.id.retrieve_password_hint_edit_text)).setText("year");
        save.performClick();
        assertEquals(view.getContext().getString(R.string.save_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Encoder.encode("1234"), prefs.getString("Password", null));
        assertEquals("year", prefs.getString("PasswordHint", null));

        view.findViewById(R.id.pattern_visible_layout).performClick();
        assertFalse(((CheckBox) view.findViewById(R.id.pattern_visible_checkbox)).isChecked());
        // The default true makes this pass only if false was actually written.
        assertFalse(prefs.getBoolean("IsPatternVisible", true));
    }

    /** The pattern screen was asked for and comes to the front: this screen pauses and must stay. */
    private Intent patternScreenCovers(MainActivity2 main) {
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PatternActivity.class.getName(), ask.getComponent().getClassName());
        // Pausing while the pattern screen covers this one must not finish it, or the result would
        // come back to a closed screen.
        controller.pause();
        assertFalse(main.isFinishing());
        controller.resume();
        return ask;
    }
}
