/*
 * Shows the installed apps in a sectioned list with pinned headers, loading them off the main
 * thread, and then asks for usage access or a rating once the list is built. onCreateView inflates
 * the layout and starts an AppInfosTask. The task's background step fills mAppInfoMap from
 * AppInfoProvider, and onPostExecute hides the progress bar and then either builds the adapter
 * through loadUI or refreshes the adapter already there. loadUI then calls isAnroidL, which may
 * lead to showRate, so these dialogs come up only after a load finishes while a list view exists.
 * The action bar search box passes each query change to the adapter's filter.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.AppInfoProvider;
import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.Security.AlerDialogUtils;
import com.WeldeTec.WhatsAppLock.db.dao.LockedAppsDao;
import com.WeldeTec.WhatsAppLock.domain.AppInfo;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.utils.SystemUtils;
import com.WeldeTec.WhatsAppLock.widgets.PinnedHeaderListView;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsListFragment extends Fragment {

    private SearchView msearchView;
    private PinnedHeaderListView mAppsListView;
    private ProgressBar mProgressBar;

    private AppListSectionAdapter mListAdapter;
    private HashMap<Integer, List<AppInfo>> mAppInfos;

    private AppInfoProvider mProvider;

    /**
     * Apps grouped by an integer section key. The background task writes it and loadUI reads it on
     * the main thread when building the adapter.
     */
    private Map<Integer, List<AppInfo>> mAppInfoMap;
    private Context mContext;

    private LockedAppsDao mDao;

    // 判断Fragment是否被销毁
    private volatile boolean mIsDestroy = false;
    private SharedPreferences mPreferences;
    private boolean mHasShowRateUs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences file holding the HasShowRate flag, which showRate reads and writes.
        mPreferences = getActivity().getSharedPreferences("IMLocker_preferences", Context.MODE_PRIVATE);
        mHasShowRateUs = mPreferences.getBoolean("HasShowRate", false);
        // The host activity, used to build the adapter, to check usage access and to open the
        // settings screen.
        mContext = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        RelativeLayout rootContainerLayout = (RelativeLayout) inflater.inflate(
                R.layout.activity_main, null);
        mAppsListView = (PinnedHeaderListView) rootContainerLayout.findViewById(R.id.apps_list_view);
        mProgressBar = (ProgressBar) rootContainerLayout.findViewById(R.id.app_progress_bar);
        // A fresh load runs every time the view is created, so a recreated view gets its own task
        // and its own adapter.
        mListAdapter = null;
        // An AsyncTask instance can be executed only once, so each created view needs a new task.
        AppInfosTask task = new AppInfosTask();
        task.execute();
        return rootContainerLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Set before the superclass call. A load that has not yet entered its background block
        // then skips building the provider and map; a load already inside the block still runs to
        // its end.
        mIsDestroy = true;
        super.onDestroy();
    }

    /**
     * Builds a new adapter over whatever mAppInfoMap holds at this moment. It does nothing if no
     * list view has been inflated.
     */
    private void loadUI() {
        if (mAppsListView != null) {
            mListAdapter = new AppListSectionAdapter(mAppInfoMap, mContext, mAppsListView);
            mAppsListView.setAdapter(mListAdapter);
            // The permission and rating checks run only after the adapter is set, so any dialog
            // appears over a filled list.
            isAnroidL();
        }
    }


    /**
     * SDK above 21 means 22 and up, so API 21 itself goes straight to showRate. On SDK 23, for
     * example, the rating prompt is reached only when usage access is already granted; otherwise a
     * non-cancelable dialog offers the usage access settings screen instead.
     */
    public void isAnroidL(){
        if(Build.VERSION.SDK_INT>21){
            if(SystemUtils.hasUsageAccess(mContext)){
                showRate();
            }else{
                AlerDialogUtils.alerDialogUtils(mContext).initNocancel(mContext, getString(R.string.androidLwarning),
                        getString(R.string.androidLContent), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        },null);
            }
        }else{
            showRate();
        }
    }

    public void showRate(){
        // When SystemUtils.isM() is true, both the write and the camera permission checks must
        // pass; if either fails, nothing is shown.
        if((SystemUtils.isM()&&!(SystemUtils.isPromissionWrite(getContext())&&SystemUtils.isPromissionCamera(getContext())))){

        }else{
            // The prompt needs at least 2 recorded opens and an unset flag. For example, an open
            // count of 1 skips it, a count of 2 shows it and saves the flag, and any later open
            // skips it.
            if (PrefUtils.getOpenTimes(mContext)>=2 && !mPreferences.getBoolean("HasShowRate", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.rete_title);
                builder.setMessage(R.string.rate_us);
                builder.setPositiveButton(R.string.yes_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLockApplication.mIsStartActivity = true;
                        // Starting the market URI throws when no app can handle it. The catch then
                        // offers the same store page as a web link.
                        try {
                            String mAddress = "market://details?id=" + getActivity().getPackageName();
                            Intent marketIntent = new Intent("android.intent.action.VIEW");
                            marketIntent.setData(Uri.parse(mAddress));
                            startActivity(marketIntent);
                            AppLockApplication.mIsStartActivity = true;
                        } catch (Exception e) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.warning);
                            builder.setMessage(R.string.no_market);
                            builder.setPositiveButton(
                                    R.string.yes_text, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                            String packageName = getActivity().getPackageName();
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            intent.setData(Uri
                                                    .parse("https://play.google.com/store/apps/details?id="
                                                            + packageName));
                                            startActivity(intent);

                                            AppLockApplication.mIsStartActivity = true;
                                        }
                                    });
                            builder.setNegativeButton(
                                    R.string.no_text, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                });
                // Declining opens the FeedbackAgent feedback screen rather than only closing the
                // dialog.
                builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeedbackAgent agent = new FeedbackAgent(getActivity());
                        agent.startFeedbackActivity();
                        AppLockApplication.mIsStartActivity = true;
                    }
                });
                builder.create().show();
                // The flag is committed as soon as the dialog is shown, so the prompt stays off
                // whether the user picks a button or dismisses the dialog.
                mPreferences.edit().putBoolean("HasShowRate", true).commit();
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is looked up, not inflated here, so it must already be in the menu. This
        // fragment makes it visible.
        MenuItem searchMenu = menu.findItem(R.id.ab_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        searchMenu.setVisible(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting needs no action of its own, because filtering already follows every
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mListAdapter != null && s == null) {
                    return true;
                }
                // A query typed before the first load builds the adapter is dropped, not applied
                // later.
                if (mListAdapter != null) {
                    mListAdapter.getFilter().filter(s);
                }
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads the app map on a background thread and hands off to the main thread to show it.
     */
    private class AppInfosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Each field is assigned only when the fragment has not been destroyed; otherwise
            // onPostExecute reuses whatever mAppInfoMap already held.
            if (!mIsDestroy) {
                mDao = new LockedAppsDao(getActivity());
                //应用程序信息的提供者
                mProvider = new AppInfoProvider(getActivity());
                //返回所有应用程序的信息
                mAppInfoMap = mProvider.getAppInfosByFlag(AppInfoProvider.DEFAULT);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so touching views here is allowed.
            mProgressBar.setVisibility(View.GONE);
            // Any exception from building the adapter or from the dialogs is swallowed, so a load
            // that finishes after the fragment has been detached does not crash the app.
            try {
                // The first finished load for a view builds its adapter. A later finish only asks
                // the existing adapter to redraw.
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                } else {
                    loadUI();
                }
            } catch (Exception e) {
            }
        }
    }


}
