/*
 * Switches what is shown in R.id.fragment_container in a single transaction. The app list fragment
 * keeps its own tag and is only hidden or shown. Any other fragment is added under the
 * current-visible tag and removed at the next switch, so only one such fragment is present at a
 * time.
 */
package com.WeldeTec.WhatsAppLock.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;

public class FragmentUtils {
    public static final String FRAGMENT_APP_LIST_TAG = "app_list_fragment";
    public static final String FRAGMENT_CURRENT_VIS_TAG = "current_vis_fragment";

    public static void switchContent(FragmentManager fm, Fragment to) {
        if (to == null) {
            Log.e("TAG", "fragment is null");
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment currentFragment = fm.findFragmentByTag(FRAGMENT_CURRENT_VIS_TAG);
        if (currentFragment != null) {
            // Switching to the fragment already shown returns at once, and the transaction begun
            // above is never committed.
            if (to.equals(currentFragment)) return;
            transaction.remove(currentFragment);
        }

        if (to instanceof AppsListFragment) {
            if (to.isAdded()) {
                transaction.show(to);
            } else {
                transaction.add(R.id.fragment_container, to, FRAGMENT_APP_LIST_TAG);
            }
        } else {
            Fragment appListFragment = fm.findFragmentByTag(FRAGMENT_APP_LIST_TAG);
            if (appListFragment != null) {
                transaction.hide(appListFragment);
            }
            transaction.add(R.id.fragment_container, to, FRAGMENT_CURRENT_VIS_TAG);
        }
        // Commits even after the host's state was saved; in that case the switch can be lost when
        // the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
