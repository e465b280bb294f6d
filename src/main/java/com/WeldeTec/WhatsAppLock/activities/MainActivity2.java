/*
 * Runs a drawer-based main screen in which every TextView directly inside menu_layout gets this
 * click listener and a ripple effect; each click swaps the content fragment and closes the drawer.
 * init starts the lock guard service when the default-preferences key "IsServiceTurnOn" is true,
 * which is also its default. The activity finishes itself in onPause unless a start flag was set
 * after the last onResume. The shown fragment is saved under "Content" and restored on recreation,
 * as in the other main activity.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.fragments.AboutFragment;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;
import com.WeldeTec.WhatsAppLock.fragments.CheatFragment;
import com.WeldeTec.WhatsAppLock.fragments.LockSettingsFragment;
import com.balysv.materialripple.MaterialRippleLayout;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.utils.FragmentUtils;
import com.WeldeTec.WhatsAppLock.utils.ViewUtils;

public class MainActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Static, and read in onPause together with AppLockApplication.mIsStartActivity: if either
     * flag is true, the activity is not finished on pause.
     */
    public static boolean mIsStartActivity = false;
    private AppsListFragment mHomeAppListFragment;

    private SharedPreferences mPreferences;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        if (savedInstanceState != null) {
            mHomeAppListFragment = (AppsListFragment) getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_APP_LIST_TAG);
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState,"Content");
            FragmentUtils.switchContent(getSupportFragmentManager(),fragment);
        } else {
            mHomeAppListFragment = new AppsListFragment();
            FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
        }
		init();
	}

    private void init() {
        mPreferences = getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);
        // Read from the default preferences rather than mPreferences; a missing key counts as
        // true, so a fresh install starts the service.
        boolean isTurnOnLockLService = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsServiceTurnOn", true);
        if (isTurnOnLockLService) {
            Intent serviceIntent = new Intent(this, LockGuardService.class);
            startService(serviceIntent);
        }
        boolean isFirst = mPreferences.getBoolean("IsFirstStart", true);
        if (isFirst) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("IsFirstStart", false);
            editor.apply();
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle must exist before onPostCreate and onConfigurationChanged use it; init runs
        // inside onCreate, so it is ready in time.
        mDrawerToggle = ViewUtils.configDrawerLayout(this, mDrawerLayout);
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        setMenuItemClickListener(menuLayout);

		AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);

    }

    private void setMenuItemClickListener(LinearLayout menuLayout) {
        View subView;
        // Only direct TextView children get the listener and ripple; other children and nested
        // views are skipped.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            subView = menuLayout.getChildAt(i);
            if (subView instanceof TextView) {
                subView.setOnClickListener(this);
                MaterialRippleLayout.on(subView)
                        .rippleColor(getResources().getColor(R.color.ripple_color))
                        .rippleAlpha(0.2f)
                        .rippleHover(true)
                        .create();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restoration so the drawer indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// Every visit starts unflagged, so only a launch made while resumed counts. The fragments
		// shown here flag their launches through AppLockApplication.mIsStartActivity.
		mIsStartActivity = false;
		AppLockApplication.mIsStartActivity = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Example: onResume clears both flags, then the user presses Home, so both are still false
		// here and the activity finishes. If a fragment had set the application flag before
		// launching a screen, the activity stays and the flag is cleared.
		if (!mIsStartActivity && !AppLockApplication.mIsStartActivity) {
			Log.i("FaceAppLock", "onPause Call finish.");
			finish();
		}
		mIsStartActivity = false;
		AppLockApplication.mIsStartActivity = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
		super.onDestroy();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager manager = getSupportFragmentManager();
        // Unlike the restore path, this expects mHomeAppListFragment to be set; it saves the home
        // list when showing, otherwise the current-visible fragment.
        if(mHomeAppListFragment.isVisible()) {
            manager.putFragment(outState, "Content", mHomeAppListFragment);
        } else {
            Fragment fragment = manager.findFragmentByTag(FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
            manager.putFragment(outState,"Content",fragment);
        }
    }

    @Override
	public void onBackPressed() {
		// Back first closes an open drawer, then leaves from the home list, and otherwise returns
		// to the home list.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
        } else if(mHomeAppListFragment.isVisible()) {
            super.onBackPressed();
        } else {
		    FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
        }

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appList:
                if (mHomeAppListFragment == null) {
                    mHomeAppListFragment = new AppsListFragment();
                }
                FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
                break;
            case R.id.cheat:
                FragmentUtils.switchContent(getSupportFragmentManager(), new CheatFragment());
                break;
            case R.id.setting:
                FragmentUtils.switchContent(getSupportFragmentManager(), new LockSettingsFragment());
                break;
            case R.id.about:
                FragmentUtils.switchContent(getSupportFragmentManager(), new AboutFragment());
                break;
        }
        // The drawer closes after every click, including ids that match no case.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchMenu = menu.findItem(R.id.ab_search);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchMenu);
        return super.onCreateOptionsMenu(menu);
    }

}
