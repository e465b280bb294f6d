package com.WeldeTec.WhatsAppLock.utils;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.activities.BaseActivity;

/**
 * View setup shared by the screens.
 */
public class ViewUtils {

    /**
     * Hooks drawerLayout to the activity's toolbar: the toolbar shows the drawer icon, and a tap
     * on it opens or closes the drawer through the toggle itself, so it never reaches
     * onOptionsItemSelected (where BaseActivity finishes on home). The caller keeps the toggle
     * for syncState and configuration changes.
     */
    public static ActionBarDrawerToggle configDrawerLayout(BaseActivity activity, DrawerLayout drawerLayout) {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout,
                activity.getToolbar(), R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        return toggle;
    }
}
