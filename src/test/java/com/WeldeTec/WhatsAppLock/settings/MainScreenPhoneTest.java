/*
 * Runs the phone main screen MainActivitys, whose drawer entries each swap in their fragment and
 * set the collapsing toolbar's title. The rating entry is checked only through a FeedbackAgent log
 * entry, and back from a side screen returns to the app list before a second back finishes the
 * activity. A second test checks the about screen's name and version and that the sliding menu
 * fragment holds all of its buttons. visible(), shared with MainScreenLargeTest, finds the
 * fragment shown now.
 */
package com.WeldeTec.WhatsAppLock.settings;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.fragments.AboutFragment;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;
import com.WeldeTec.WhatsAppLock.fragments.CheatFragment;
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.fragments.SlidingMenuFragment;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.utils.FragmentUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenPhoneTest {

    @Rule
    public final LockServiceBinding service = new LockServiceBinding();

    @Test
    public void drawerEntriesShowTheirScreensAndBackReturnsHome() {
        // App lock is on, so the drawer header reads drawer_notify_open; MainScreenLargeTest sees
        // drawer_notify_close after turning it off.
        PrefUtils.setAppLockEnable(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivitys> controller = Robolectric.buildActivity(MainActivitys.class).setup();
        MainActivitys main = controller.get();
        assertEquals(main.getString(R.string.drawer_notify_open), ((TextView) main.findViewById(R.id.header_tv)).getText().toString());
        CollapsingToolbarLayout bar = main.findViewById(R.id.collapsingToolbarLayout);

        Object[][] entries = {
                {R.id.photoVault, PhotoFragment.class, R.string.drawer_photo},
                {R.id.theme, ThemeFragment.class, R.string.drawer_theme},
                {R.id.cheat, CheatFragment.class, R.string.menu_unlock_cheat_setting},
                {R.id.setting, SettingFragment.class, R.string.menu_setting},
                {R.id.about, AboutFragment.class, R.string.menu_about},
                {R.id.appList, AppsListFragment.class, R.string.menu_home},
        };
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            shadowOf(main.getMainLooper()).idle();
            Fragment shown = visible(main);
            assertEquals(entry[1], shown.getClass());
            assertEquals(main.getString((Integer) entry[2]), bar.getTitle().toString());
        }

        // Logs are cleared first so only the rating click's FeedbackAgent entry can satisfy the
        // check.
        ShadowLog.clear();
        main.findViewById(R.id.rating).performClick();
        assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());

        main.findViewById(R.id.about).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The first back goes from About to the app list and sets the home title without
        // finishing; only a second back finishes the activity.
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(AppsListFragment.class, visible(main).getClass());
        assertEquals(main.getString(R.string.menu_home), bar.getTitle().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndSlidingMenuHasItsButtons() {
        MainActivitys main = Robolectric.buildActivity(MainActivitys.class).setup().get();
        main.findViewById(R.id.about).performClick();
        shadowOf(main.getMainLooper()).idle();
        ViewGroup about = (ViewGroup) visible(main).getView();
        // The name and version are read from the about view's children 1 and 2, so reordering its
        // layout breaks this check.
        assertEquals(main.getString(R.string.app_name), ((TextView) about.getChildAt(1)).getText().toString());
        assertEquals("v1.0", ((TextView) about.getChildAt(2)).getText().toString());

        // The sliding menu fragment is put in directly with FragmentUtils.switchContent and then
        // found with visible().
        FragmentUtils.switchContent(main.getSupportFragmentManager(), new SlidingMenuFragment());
        shadowOf(main.getMainLooper()).idle();
        View menu = visible(main).getView();
        int[] buttons = {R.id.menu_home_button, R.id.menu_security_button, R.id.menu_unlock_mode_button, R.id.menu_setting_button,
                R.id.menu_rating_button, R.id.menu_share_button, R.id.menu_about_button, R.id.menu_cheat__button};
        for (int id : buttons) {
            assertTrue(menu.findViewById(id) instanceof Button);
        }
    }

    /** The fragment the main screen shows now (phone or large screen). */
    static Fragment visible(FragmentActivity main) {
        // Returns the first visible fragment in the manager's order, or null if none is visible,
        // in which case a caller's getClass() throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }
}
