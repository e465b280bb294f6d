/*
 * Hosts the main screen, with six text entries in a side panel on the left and a content area
 * whose fragment is swapped through FragmentUtils.switchContent. onCreate starts the lock guard
 * service when the app lock preference is on, binds to it in every case, and keeps the AIDL proxy
 * in mNotifyService so that ChangeNOtify and StartOrStopSerivce can forward state changes;
 * onDestroy releases the binding. The app list fragment is held in mHomeAppListFragment as the
 * home page that back navigation returns to. The shown fragment is saved under "Content" so a
 * recreated activity can restore it, and onActivityResult passes results of the pattern, PIN and
 * uninstall-prevention screens to the settings fragment.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.adapter.RvSettingAdapter;
import com.WeldeTec.WhatsAppLock.domain.SettingItem;
import com.WeldeTec.WhatsAppLock.fragments.AboutFragment;
import com.WeldeTec.WhatsAppLock.fragments.AppsListFragment;
import com.WeldeTec.WhatsAppLock.fragments.CheatFragment;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.utils.FragmentUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.umeng.fb.FeedbackAgent;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reused across switches so the home list keeps its state; after a restore it is whatever
     * fragment carries the app list tag, which may be null.
     */
    private AppsListFragment mHomeAppListFragment;
    private  DevicePolicyManager policyManager;

    private SharedPreferences mPreferences;
    private TextView mheader_tv;
    private LinearLayout drawer_LL,conterner_LL;
    /**
     * Set only in onCreateOptionsMenu; every onClick branch except the app list calls setVisible
     * on it, so those branches rely on the menu having been created.
     */
    private MenuItem searchMenu;

    private TextView appListTv, cheatTv, settingTv,ratingTv,aboutTv,themeTv;

	private NotifyAidlService mNotifyService = null;

	/**
	 * Reaches the service only once the binding made in onCreate has connected. mNotifyService
	 * holds a value only between onServiceConnected and onServiceDisconnected.
	 */
	public void ChangeNOtify(boolean bMark) {
		try {
			if (mNotifyService != null)
				mNotifyService.notifyNotificationChange(bMark);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same object must go to bindService in onCreate and unbindService in onDestroy, or the
	 * unbind fails.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mNotifyService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			mNotifyService = NotifyAidlService.Stub.asInterface(service);
		}
	};


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		// One intent serves both calls: the bind creates the service even when the lock is off,
		// while startService keeps it running after the binding ends.
		Intent serviceIntent = new Intent(MainActivity.this, LockGuardService.class);
		if(PrefUtils.isAppLockEnable(this)) {
			startService(serviceIntent);
		}
		bindService(serviceIntent,mConnection,Context.BIND_AUTO_CREATE);

		policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);


        // On recreation, the fragment saved under "Content" in onSaveInstanceState is shown again,
        // and the app list is picked up under its tag.
        if (savedInstanceState != null) {
            mHomeAppListFragment = (AppsListFragment) getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_APP_LIST_TAG);
			// Gets back the instance stored by putFragment in onSaveInstanceState, whichever
			// fragment was visible then.
			Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState,"Content");
            FragmentUtils.switchContent(getSupportFragmentManager(),fragment);
		} else {
            mHomeAppListFragment = new AppsListFragment();
            FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
		}
       init();
    }



    private void init() {
        drawer_LL= (LinearLayout) findViewById(R.id.drawer_weight);
        conterner_LL= (LinearLayout) findViewById(R.id.contenter_weight);
        // Counts every run of onCreate, so recreations of the activity add to the open count as
        // well.
        PrefUtils.setOpenTimes(this, PrefUtils.getOpenTimes(this) + 1);
        mPreferences = getSharedPreferences("IMLocker_preferences", MODE_PRIVATE);
        // Defaults to true when the key is absent, so the flag is cleared on the very first start;
        // nothing in this file reads it afterwards.
        boolean isFirst = mPreferences.getBoolean("IsFirstStart", true);
        if (isFirst) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("IsFirstStart", false);
            editor.apply();
        }
       mheader_tv= (TextView) findViewById(R.id.header_tv);
       appListTv= (TextView) findViewById(R.id.appList);
		cheatTv= (TextView) findViewById(R.id.cheat);
		settingTv= (TextView) findViewById(R.id.setting);
		ratingTv= (TextView) findViewById(R.id.rating);
		aboutTv= (TextView) findViewById(R.id.about);
		themeTv= (TextView) findViewById(R.id.theme);
		appListTv.setOnClickListener(this);
		cheatTv.setOnClickListener(this);
		settingTv.setOnClickListener(this);
		ratingTv.setOnClickListener(this);
		aboutTv.setOnClickListener(this);
		themeTv.setOnClickListener(this);
       // The app list entry is highlighted at start even when a different fragment was restored
       // above.
       updateSelectedStates(appListTv);
        updateState();
		// Registered here and removed with popActivity in onDestroy.
		AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

/**
 * Public so callers can refresh the header text after the lock preference changes.
 */
public void updateState(){
        if (PrefUtils.isAppLockEnable(this)) {
            mheader_tv.setText(getString(R.string.drawer_notify_open));
        } else {
            mheader_tv.setText(getString(R.string.drawer_notify_close));
        }

}

	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
		// Width 0 with weights makes the LinearLayout split the width by ratio. Landscape uses
		// 1:3, so at 1200 px the side panel gets 300 and the content 900; portrait uses 1:2,
		// giving a third to the panel. Any other orientation leaves the parameters unchanged.
		drawer_LL.getRootView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1f);
					drawer_LL.setLayoutParams(param1);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,3f);
					conterner_LL.setLayoutParams(param2);
				}  else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1f);
					drawer_LL.setLayoutParams(param1);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,2f);
					conterner_LL.setLayoutParams(param2);
				}
			}
		}, 100);
		// Runs at once, before the posted runnable applies the weights 100 ms later.
		super.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onResume() {
        // Set on every resume, so at the next pause the log line fires only if other code cleared
        // the flag in between.
        AppLockApplication.mIsStartActivity = true;
        super.onResume();

    }

    @Override
    protected void onPause() {

        if (!AppLockApplication.mIsStartActivity) {
            Log.i("FaceAppLock", "onPause Call finish.");
        }
        // Cleared on every pause so the next visit starts from onResume's value.
        AppLockApplication.mIsStartActivity = false;
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		Log.e("TAGMains","destroy");



		AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
		// Balances the bindService call in onCreate.
		unbindService(mConnection);
		super.onDestroy();


	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		FragmentManager manager = getSupportFragmentManager();
		 // Saves the home list when it is showing, otherwise the fragment stored under the
		 // current-visible tag.
		 if(mHomeAppListFragment!=null&&mHomeAppListFragment.isVisible()) {
            manager.putFragment(outState, "Content", mHomeAppListFragment);
        } else {
            Fragment fragment = manager.findFragmentByTag(FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
            manager.putFragment(outState,"Content",fragment);
        }
    }

    /**
     * May be null or a fragment of any type, depending on what switchContent last showed.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // If the shown fragment is not a SettingFragment, this cast throws, and the catch
            // below drops the result without any other action.
            SettingFragment preferenceFragment = (SettingFragment)getCurrentFragment();
            if (requestCode == RvSettingAdapter.REQUEST_CODE_PATTERN) {
                if (resultCode == RESULT_OK) {
                    // A confirmed pattern adds the pattern lock row to the settings list.
                    preferenceFragment.addPatternLockItem();
                    PrefUtils.getPatternLockMode(context);
                }

            } else if (requestCode == RvSettingAdapter.REQUEST_CODE_PIN) {
                if (RESULT_OK == resultCode) {
                    // A confirmed PIN removes the pattern row and sets the custom flag in
                    // preferences.
                    preferenceFragment.removePatternLockItem();
                    PrefUtils.setCustorm(this, true);
                }
            } else if (requestCode == RvSettingAdapter.REQUEST_CODE_PREVENT_UNINSTALL) {
                RvSettingAdapter adapter = preferenceFragment.getAdapter();
                // The uninstall toggle is taken to be the last row, so with five rows it is
                // position 4. Its switch follows the result code, is saved to preferences, and
                // only that row is redrawn.
                int lastPositon = adapter.getItemCount() - 1;
                SettingItem item = adapter.getItemData(lastPositon);
                if (RESULT_OK == resultCode) {
                    item.switchCheck = true;
                } else {
                    item.switchCheck = false;
                }
                PrefUtils.setPreventUninstalled(context, item.switchCheck);
                adapter.notifyItemChanged(lastPositon);
            }
        }catch (ClassCastException e){

        }

    }

    /**
     * Recovers the home fragment by its tag, or creates a new one when none exists, before showing
     * it and resetting the title and highlight.
     */
    public void goAppListFragment() {
        if(mHomeAppListFragment == null) {
            mHomeAppListFragment = (AppsListFragment) getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_APP_LIST_TAG);
            if(mHomeAppListFragment == null) {
                mHomeAppListFragment = new AppsListFragment();
            }
        }
        FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
        getToolbar().setTitle(getString(R.string.menu_home));
        updateSelectedStates(appListTv);
	}

	/**
	 * The bound service, once connected, is told about the state change before the service is
	 * started or stopped.
	 */
	public void StartOrStopSerivce(boolean mark)
	{
		Intent serviceIntent = new Intent(MainActivity.this, LockGuardService.class);
		try {
			if (mNotifyService != null)
				mNotifyService.notifyServiceStateChange(mark);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// With mark false the service is asked to stop, but while this activity still holds its
		// BIND_AUTO_CREATE binding the service stays alive until onDestroy unbinds.
		if(mark)
			startService(serviceIntent);
		else
			stopService(serviceIntent);
	}

    @Override
    public void onBackPressed() {
        // On the home list, back does the default action; on any other fragment it returns to the
        // home list instead.
        if (mHomeAppListFragment!=null&&mHomeAppListFragment.isVisible()) {

            super.onBackPressed();

        } else {
            FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
            getToolbar().setTitle(getString(R.string.menu_home));
            updateSelectedStates(appListTv);
        }
    }

    /**
     * Clears all six entries to white and then highlights v, which gets the pressed colour
     * whichever view it is.
     */
    public void updateSelectedStates(View v) {
        appListTv.setBackgroundResource(R.color.number_text_white);
        cheatTv.setBackgroundResource(R.color.number_text_white);
        settingTv.setBackgroundResource(R.color.number_text_white);
        ratingTv.setBackgroundResource(R.color.number_text_white);
        aboutTv.setBackgroundResource(R.color.number_text_white);
        themeTv.setBackgroundResource(R.color.number_text_white);
        v.setBackgroundResource(R.color.drawr_relativie_pressed);
    }

    @Override
    public void onClick(View v) {

        // The highlight moves before the switch for every entry, including the rating entry, which
        // opens a separate screen.
        updateSelectedStates(v);

        switch (v.getId()) {
        	case R.id.appList:
        		if (mHomeAppListFragment == null) {
        			mHomeAppListFragment = new AppsListFragment();
                }
		        FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
                getToolbar().setTitle(getString(R.string.menu_home));

				break;
			case R.id.theme:
				// Reuses a ThemeFragment that is already showing instead of building a new one.
				if (!(getCurrentFragment()instanceof ThemeFragment)) {
					FragmentUtils.switchContent(getSupportFragmentManager(), new ThemeFragment());



				}else{
					FragmentUtils.switchContent(getSupportFragmentManager(), getCurrentFragment());
				}
				searchMenu.setVisible(false);
				getToolbar().setTitle(getString(R.string.drawer_theme));
				break;
			case R.id.cheat:
					FragmentUtils.switchContent(getSupportFragmentManager(), new CheatFragment());
					searchMenu.setVisible(false);
					getToolbar().setTitle(getString(R.string.menu_unlock_cheat_setting));
				break;
        	case R.id.setting:
	            FragmentUtils.switchContent(getSupportFragmentManager(), new SettingFragment());
		        searchMenu.setVisible(false);
	            getToolbar().setTitle(getString(R.string.menu_setting));
	            break;
			case R.id.rating:
				searchMenu.setVisible(false);
				// Opens the feedback screen and sets AppLockApplication.mIsStartActivity, the flag
				// that onPause reads.
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
				AppLockApplication.mIsStartActivity = true;
				break;
        	case R.id.about:
	            FragmentUtils.switchContent(getSupportFragmentManager(), new AboutFragment());
			    searchMenu.setVisible(false);
	            getToolbar().setTitle(getString(R.string.menu_about));
	            break;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_view, menu);
        searchMenu = menu.findItem(R.id.ab_search);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchMenu);
	    // Starts hidden; the branches in onClick only ever hide it again.
	    searchMenu.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

}
