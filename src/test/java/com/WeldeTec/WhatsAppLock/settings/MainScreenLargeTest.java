/*
 * Runs the main screen with the "large" qualifier, where the app picks MainActivity with a side
 * panel. Each panel entry swaps in its fragment, sets the toolbar title and is the only entry
 * drawn in the pressed colour; a rotation is handled by the same activity instance, changing the
 * panel and content layout weights. Further tests check back after recreation and reuse
 * SettingListTest to show that the settings rows reach MainActivity and still work when the
 * service is unconnected. The LockServiceBinding rule supplies the bound service for every test.
 */
package com.WeldeTec.WhatsAppLock.settings;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivity;
import com.WeldeTec.WhatsAppLock.fragments.AboutFragment;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;
import com.WeldeTec.WhatsAppLock.fragments.CheatFragment;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.WeldeTec.WhatsAppLock.settings.MainScreenPhoneTest.visible;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MainScreenLargeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final LockServiceBinding service = new LockServiceBinding();

    @Test
    public void sidePanelSwitchesContentHighlightsEntryAndFollowsRotation() {
        // On a large configuration the app's choice of main screen is MainActivity, not the phone
        // screen.
        assertEquals(MainActivity.class, AppLockApplication.getMainActivity(app));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // ids also holds rating, which has no entry row, so each round checks that it stays white
        // like every other unclicked entry.
        int[] ids = {R.id.appList, R.id.theme, R.id.cheat, R.id.setting, R.id.rating, R.id.about};
        Object[][] entries = {
                {R.id.theme, ThemeFragment.class, R.string.drawer_theme},
                {R.id.cheat, CheatFragment.class, R.string.menu_unlock_cheat_setting},
                {R.id.setting, SettingFragment.class, R.string.menu_setting},
                {R.id.about, AboutFragment.class, R.string.menu_about},
                {R.id.appList, AppsListFragment.class, R.string.menu_home},
        };
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            shadowOf(main.getMainLooper()).idle();
            assertEquals(entry[1], visible(main).getClass());
            assertEquals(main.getString((Integer) entry[2]), main.getToolbar().getTitle().toString());
            for (int id : ids) {
                int colour = ContextCompat.getColor(main, id == (Integer) entry[0] ? R.color.drawr_relativie_pressed : R.color.number_text_white);
                assertEquals(colour, ((ColorDrawable) main.findViewById(id).getBackground()).getColor());
            }
        }

        // The qualifier is added to the configuration and dispatched to the running activity;
        // assertSame then shows it was not recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(main, controller.get());
        // Landscape splits panel and content 1:3; back in portrait the content weight is 2.
        assertEquals(1f, weight(main, R.id.drawer_weight), 0f);
        assertEquals(3f, weight(main, R.id.contenter_weight), 0f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2f, weight(main, R.id.contenter_weight), 0f);
    }

    @Test
    public void backReturnsToTheAppListAfterTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.cheat).performClick();
        shadowOf(controller.get().getMainLooper()).idle();
        MainActivity main = controller.recreate().get();
        assertEquals(CheatFragment.class, visible(main).getClass());
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(AppsListFragment.class, visible(main).getClass());
    }

    @Test
    public void settingsListOnLargeScreenReachesMainActivity() {
        SettingListTest list = new SettingListTest();
        list.open(MainActivity.class);
        // Turning app lock off changes the header to drawer_notify_close, stops LockGuardService
        // and removes the notify_top row, reported at position -1.
        list.click(R.string.enable_app_lock);
        assertEquals(app.getString(R.string.drawer_notify_close),
                ((TextView) list.main.findViewById(R.id.header_tv)).getText().toString());
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(-1, list.pos(R.string.notify_top));
    }

    @Test
    public void settingsRowsWorkBeforeTheServiceConnects() {
        // With a null binder the notify_top and enable_app_lock rows must still work, and
        // disabling still stops the service.
        LockServiceBinding.unconnected();
        SettingListTest list = new SettingListTest();
        list.open(MainActivity.class);
        list.click(R.string.notify_top);
        list.click(R.string.enable_app_lock);
        assertEquals(LockGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static float weight(MainActivity main, int id) {
        return ((LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams()).weight;
    }
}
