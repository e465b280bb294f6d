/*
 * Checks the app list on MainActivitys against four launcher entries and one installed package.
 * Settings and Package installer are expected in the first section with locks on, and WhatsApp and
 * Messenger in the second with locks off. Notes is not shown. Tapping a row must flip both the
 * switch and the LockedAppsDao entry. A search query narrows both sections and keeps each switch
 * state, and clearing it restores the full list.
 */
package com.WeldeTec.WhatsAppLock.guard;

import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.app;
import static com.WeldeTec.WhatsAppLock.guard.GuardTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.MainActivitys;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.WeldeTec.WhatsAppLock.widgets.PinnedHeaderListView;
import com.WeldeTec.WhatsAppLock.widgets.SectionedBaseAdapter;
import com.WeldeTec.WhatsAppLock.widgets.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardAppListTest {
    private PinnedHeaderListView list;

    /**
     * Registers a launcher activity pkg.Main for pkg with a fixed label, so MAIN/LAUNCHER queries
     * on the shadow package manager return it.
     */
    private static void launcher(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** The listed names, a row per app and name:lock-switch, sections apart by " | ". */
    private String shown() {
        // Idles the main looper first, so pending list updates have reached the adapter and its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item == null) {
                // getItem gives null only for a section header; the first header adds nothing and
                // each later one adds the separator.
                rows.append(position == 0 ? "" : "| ");
                continue;
            }
            // getChildAt counts only visible children, so the flat position is shifted by the
            // first visible one; a row scrolled out of view would give null here.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            boolean on = ((SwitchButton) row.findViewById(R.id.switch_button)).getSwitchState();
            rows.append(((AppInfo) item).getAppName()).append(on ? ":on " : ":off ");
        }
        return rows.toString().trim();
    }

    /**
     * Clicks the row's first child, which the assertions after each call expect to flip that app's
     * lock.
     */
    private void tapRow(int position) {
        ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(0).performClick();
    }

    @Test
    public void listsProtectedThenMessagingAppsWithLockSwitchesAndSearch() throws Exception {
        launcher("com.android.settings", "Settings");
        launcher("com.whatsapp", "WhatsApp");
        launcher("com.example.notes", "Notes");
        launcher("com.facebook.orca", "Messenger");
        GuardTestSupport.install("com.android.packageinstaller", "Package installer");
        MainActivitys main = Robolectric.buildActivity(MainActivitys.class).setup().get();
        list = main.findViewById(R.id.apps_list_view);
        await("app list", () -> list.getAdapter() != null);
        assertEquals("Settings:on Package installer:on | WhatsApp:off Messenger:off", shown());

        LockedAppsDao dao = new LockedAppsDao(app());
        // Position 4 is WhatsApp: header 0, Settings 1, Package installer 2, second header 3,
        // WhatsApp 4.
        tapRow(4);
        assertEquals("Settings:on Package installer:on | WhatsApp:on Messenger:off", shown());
        assertEquals(true, dao.find("com.whatsapp"));

        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.ab_search).getActionView();
        search.setQuery("A", false);
        await("search", () -> "Package installer:on | WhatsApp:on".equals(shown()));
        // With "A" as the query, positions shrink to header 0, Package installer 1, header 2,
        // WhatsApp 3.
        tapRow(3);
        assertEquals("Package installer:on | WhatsApp:off", shown());
        assertEquals(false, dao.find("com.whatsapp"));
        search.setQuery("", false);
        await("all apps", () -> "Settings:on Package installer:on | WhatsApp:off Messenger:off".equals(shown()));
    }
}
