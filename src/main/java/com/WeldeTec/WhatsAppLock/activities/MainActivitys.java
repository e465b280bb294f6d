/*
 * Runs the app's main screen: a navigation drawer whose text entries swap fragments into one
 * content area, and a collapsing app bar whose title, expansion and scroll behaviour follow the
 * chosen screen. On creation it starts the lock guard service when the lock preference is on,
 * binds to it in every case, and reaches it through the AIDL interface handed over in the
 * connection callback. Calls that forward state to that service are dropped until the binding
 * arrives. It also registers a receiver for system-dialog-close broadcasts and joins the
 * application's activity stack, and onDestroy undoes the binding, the receiver and the stack
 * entry. Results from settings sub-screens are routed back into the visible settings fragment.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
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
import com.WeldeTec.WhatsAppLock.fragments.PhotoFragment;
import com.WeldeTec.WhatsAppLock.fragments.SettingFragment;
import com.WeldeTec.WhatsAppLock.fragments.ThemeFragment;
import com.balysv.materialripple.MaterialRippleLayout;
import com.WeldeTec.WhatsAppLock.services.LockGuardService;
import com.WeldeTec.WhatsAppLock.services.NotifyAidlService;
import com.WeldeTec.WhatsAppLock.services.homeReceiver;
import com.WeldeTec.WhatsAppLock.utils.FragmentUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;
import com.WeldeTec.WhatsAppLock.utils.ViewUtils;
import com.umeng.fb.FeedbackAgent;

public class MainActivitys extends BaseActivity implements
        View.OnClickListener {
    /**
     * Drawer header text that reports whether the app lock is on; set in init and again whenever
     * StartOrStopSerivce changes the state.
     */
    private TextView mheader_tv;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Cached home list fragment. It stays null after a state restore, so callers fall back to a
     * tag lookup and then to a new instance, which avoids adding a second list fragment.
     */
    private AppsListFragment mHomeAppListFragment;
    private SharedPreferences mPreferences;
    private homeReceiver mhomeReceiver;

    private DevicePolicyManager policyManager;
    public AppBarLayout appBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;    // 炫酷上滑效果的toolbar
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every caller checks it
     * before use.
     */
    private NotifyAidlService mNotifyService = null;
    private int SettingRequestCode = 998;
    /**
     * Assigned only in onCreateOptionsMenu; the onClick cases that hide the search item rely on
     * the menu having been created first.
     */
    private MenuItem searchMenu, editMenu;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mNotifyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //获得NotifyService对象
            mNotifyService = NotifyAidlService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);          //加载main布局

        Intent lockerGuardIntent = new Intent(this, LockGuardService.class);        //创建一个指向LockGuardService的Intent
        if (PrefUtils.isAppLockEnable(this)) {      //如果应用锁已启用
            startService(lockerGuardIntent);        //启动LockGuardService
        }
        // Binding happens even when the lock is off. Without the startService call above, the
        // service then lives only while this activity stays bound, until onDestroy unbinds it.
        bindService(lockerGuardIntent, mConnection, BIND_AUTO_CREATE);//BIND_AUTO_CREATE：如果服务没有运行，则在绑定时自动创建
        mhomeReceiver = new homeReceiver();         //新建一个关于home键广播的接收器
        IntentFilter filte = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");    //过滤home键类型的广播
        registerReceiver(mhomeReceiver, filte);      //注册home键广播接收器
        PrefUtils.setAdShowOnce(this, true);
        //设备管理器
        policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        Log.e("activity", "OnCreat");
        // On recreation the fragment saved under key "Content" is shown again and
        // mHomeAppListFragment is left null; a fresh start shows a new home list instead.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "Content");
            FragmentUtils.switchContent(getSupportFragmentManager(), fragment);
        } else {
            mHomeAppListFragment = new AppsListFragment();
            FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
        }
        init();
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The app bar starts collapsed, matching the home list that is shown first.
        appBarLayout.setExpanded(false);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        mCollapsingToolbarLayout.setTitle(getString(R.string.menu_home));
        // A new Behavior replaces the layout's default one so that a drag callback can be
        // attached; canDrag returning false stops the user from dragging the bar itself.
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // 禁止拖动AppBar
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        param.setBehavior(behavior);

    }

    /**
     * The false second argument applies the expansion without animation.
     */
    public void setAppBarInfo(String title, boolean isExpand) {    //修改AppBar的标题和展开状态

        mCollapsingToolbarLayout.setTitle(title);                   //设置标题
        appBarLayout.setExpanded(isExpand, false);                  //设置展开状态

    }

    /**
     * With SCROLL, EXIT_UNTIL_COLLAPSED and SNAP, the toolbar collapses as content scrolls and
     * snaps to a state. SNAP alone, without SCROLL, leaves the toolbar fixed, because the other
     * scroll flags only act when SCROLL is set.
     */
    public void setAppBarFlag(boolean isExpand) {

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
        if (isExpand) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        }
        mCollapsingToolbarLayout.setLayoutParams(params);
    }


    /**
     * Forwards a notification on/off change to the bound service; it does nothing if the binding
     * has not arrived yet, and a RemoteException is only printed.
     */
    public void ChangeNOtify(boolean state) {

        try {
            if (mNotifyService != null)
                mNotifyService.notifyNotificationChange(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private void init() {

        // Read-modify-write on the stored counter, so each onCreate raises it by one, for example
        // from 3 to 4.
        PrefUtils.setOpenTimes(this, PrefUtils.getOpenTimes(this) + 1);     //打开次数+1

        mPreferences = getSharedPreferences("IMLocker_preferences", MODE_PRIVATE);      //获取IMLocker_preferences首选项
        SharedPreferences mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);  //获取默认的共享首选项
        boolean isTurnOn = mDefaultPreferences.getBoolean("IsServiceTurnOn", true);     //读取服务开关状态，不存在时默认为true
        boolean isFirstLoad = mPreferences.getBoolean("IsFirstStart", true);            //是否是第一次启动该APP，不存在时默认为true
        // The first-run flag is written false once, so later launches read false.
        if (isFirstLoad) {                                                  //如果是第一次启动

            SharedPreferences.Editor edi = mPreferences.edit();
            edi.putBoolean("IsFirstStart", false);               //将“IsFirstStart”存为false
            edi.apply();                                        //进行参数的异步写入
        }

        mheader_tv = (TextView) findViewById(R.id.header_tv);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        boolean isAppLockEnabled = PrefUtils.isAppLockEnable(this);


        if (isAppLockEnabled) {
            mheader_tv.setText(getString(R.string.drawer_notify_open));        //根据应用锁状态显示抽屉头部文本
        } else {
            mheader_tv.setText(getString(R.string.drawer_notify_close));
        }

        // The toggle returned here must exist before onPostCreate and onConfigurationChanged use
        // it; calling init from onCreate ensures that.
        mDrawerToggle = ViewUtils.configDrawerLayout(this, mDrawerLayout);

        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        setMenuItemClickListener(menuLayout);

        // Paired with popActivity in onDestroy, so the stack holds this activity only while it
        // exists.
        AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);      //将activity加入堆栈
    }

    private void setMenuItemClickListener(LinearLayout menuLayout) {    //为菜单中的每个TextView设置点击监听和水波纹效果

        // Only direct TextView children get the listener and the ripple; any other view in the
        // menu layout is skipped. onClick later tells the entries apart by the TextView ids.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            View item = menuLayout.getChildAt(i);
            if (item instanceof TextView) {
                item.setOnClickListener(this);                              //给这个View的child以具体的被点击监听
                MaterialRippleLayout.on(item)                    //视觉反馈效果封装类
                        .rippleColor(getResources().getColor(R.color.ripple_color))
                        .rippleAlpha(0.2f)
                        .rippleHover(true)
                        .create();
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {    //在onStart()之后、onResume()之前调用
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle icon in line with the drawer's open or closed state after the
        // view state has been restored.
        mDrawerToggle.syncState();                              //同步mDrawerToggle的状态
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//当设备的配置信息被改变时触发（比如：横竖屏切换）
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);        //调用mDrawerToggle中的onConfigurationChanged做配置信息的更改
    }


    @Override
    protected void onResume() {
        // The flag is true while this activity is in the foreground. onPause clears it, and the
        // rating entry sets it again after launching feedback.
        AppLockApplication.mIsStartActivity = true;
        super.onResume();
    }

    @Override
    protected void onPause() {          //activity退出前台时调用
        // This branch only logs; the flag is reset in every case just after it.
        if (!AppLockApplication.mIsStartActivity) {

            Log.i("FaceAppLock", "onPause Call finish.");
        }
        AppLockApplication.mIsStartActivity = false;
        Log.e("activity", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG", "destroy");
        // Leaves the stack, drops the binding and unregisters the receiver registered in onCreate,
        // before the superclass teardown.
        AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);      //将activity出栈stack
        unbindService(mConnection);                                     //解除连接mConnection
        PrefUtils.setAdShowOnce(this, true);
        if(mhomeReceiver!=null){
            unregisterReceiver(mhomeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {      //恢复之前保存的状态
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("activity", "onRestoreInstanceState");
    }

    /**
     * Returns the fragment carrying the shared visible tag, or null when none has been shown.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(
                FragmentUtils.FRAGMENT_CURRENT_VIS_TAG);
    }

    public Fragment getAppListFragment() {

        return getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_APP_LIST_TAG);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//处理从设定界面返回的结果，并更新SettingFragment中的设定项

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // If the visible fragment is not a SettingFragment the cast throws and the catch below
            // drops the result, so only the settings screen reacts to these results.
            SettingFragment frag = (SettingFragment) getCurrentFragment();

            // A non-OK result from the pattern or PIN screen leaves everything unchanged.
            if (requestCode == RvSettingAdapter.REQUEST_CODE_PATTERN) {
                if (resultCode == RESULT_OK) {
                    frag.addPatternLockItem();
                    PrefUtils.getPatternLockMode(context);
                }
            } else if (requestCode == RvSettingAdapter.REQUEST_CODE_PIN) {
                if (RESULT_OK == resultCode) {
                    frag.removePatternLockItem();
                    PrefUtils.setCustorm(this, true);
                }
            } else if (requestCode == RvSettingAdapter.REQUEST_CODE_PREVENT_UNINSTALL) {
                // This request always targets the last setting item. For example, with 5 items that
                // is position 4. RESULT_OK switches it on and any other result switches it off.
                // The same value is persisted and the row is redrawn.
                RvSettingAdapter adapter = frag.getAdapter();
                int lastItemPosition = adapter.getItemCount() - 1;
                SettingItem item = adapter.getItemData(lastItemPosition);

                if (RESULT_OK == resultCode) {
                    item.switchCheck = true;
                } else {
                    item.switchCheck = false;
                }
                PrefUtils.setPreventUninstalled(context, item.switchCheck);
                adapter.notifyItemChanged(lastItemPosition);
            }
        } catch (ClassCastException e) {

        }
    }

    /**
     * Resolves the home list in three steps (the cached field, then the tag, then a new instance),
     * shows it, and resets the app bar to the collapsed "Home" state.
     */
    public void goAppListFragment() {                                       //主界面切换至app list界面
        if (mHomeAppListFragment == null) {
            mHomeAppListFragment = (AppsListFragment) getSupportFragmentManager().findFragmentByTag(FragmentUtils.FRAGMENT_APP_LIST_TAG);
            if (mHomeAppListFragment == null)
                mHomeAppListFragment = new AppsListFragment();
        }
        FragmentUtils.switchContent(getSupportFragmentManager(), mHomeAppListFragment);
        setAppBarFlag(true);
        appBarLayout.setExpanded(false);
        setAppBarInfo(getString(R.string.menu_home), false);    //切换至app list界面，并将标题设置为“Home”，收起AppBar
    }


    /**
     * Order: save the preference, update the header, tell the bound service, then start or stop
     * it.
     */
    public void StartOrStopSerivce(boolean isServiceEnable) {   //启动或关闭LockGuardService，参数为真即启动，为假即关闭

            PrefUtils.setAppLockEnable(context, isServiceEnable);
        // The drawer header tells the new state, as MainActivity's updateState does.
        mheader_tv.setText(getString(isServiceEnable ? R.string.drawer_notify_open : R.string.drawer_notify_close));
        Intent service = new Intent(this, LockGuardService.class);  //指向LockGuardService的intent
        try {
            if (mNotifyService != null)
                mNotifyService.notifyServiceStateChange(isServiceEnable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Because this activity stays bound, stopService ends only the started state; the service
        // itself lasts until onDestroy unbinds.
        if (isServiceEnable) {
            startService(service);
        } else {
            stopService(service);
        }
    }


    @Override
    public void onBackPressed() {       //1-当左侧的拉出选单打开时关闭它，2-当前fragment为app list界面时，直接退出App。 3-当前fragment处于其他模式时回撤至app list界面。

        // A back press closes an open drawer first, without touching the fragments.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {         //1
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            if (mHomeAppListFragment == null) {
                mHomeAppListFragment = (AppsListFragment) getAppListFragment();
                if (mHomeAppListFragment == null)
                    mHomeAppListFragment = new AppsListFragment();
            }
            // Back exits only when the home list is showing; from any other screen it returns to
            // the list, collapsed, with the "Home" title.
            if (mHomeAppListFragment.isVisible()) {             //2
                finish();
            } else {
                FragmentUtils.switchContent(
                        getSupportFragmentManager(),
                        mHomeAppListFragment);      //3
                setAppBarFlag(true);
                appBarLayout.setExpanded(false);
                setAppBarInfo(getString(R.string.menu_home), false);
            }

        }
    }

    @Override                   //左侧抽屉列表的item的点击事件---包括appList，photoVault，theme，cheat，setting，rating，about
    public void onClick(View v) {

        // Photo vault and rating keep the current scroll flags and expansion: the photo screen
        // expands the bar itself, and rating opens a separate activity.
        if (v.getId() != R.id.photoVault && v.getId() != R.id.rating) {
            setAppBarFlag(true);
            appBarLayout.setExpanded(false);
        }
        switch (v.getId()) {
            case R.id.appList:
                if (mHomeAppListFragment == null) {
                    if (getAppListFragment() == null)
                        mHomeAppListFragment = new AppsListFragment();
                    else
                    mHomeAppListFragment = (AppsListFragment) getAppListFragment();
                }
                FragmentUtils.switchContent(
                        getSupportFragmentManager(),
                        mHomeAppListFragment);
                setAppBarInfo(getString(R.string.menu_home), false);
                break;
            // Re-selecting a visible photo screen shows it again without changing the title; only
            // a new PhotoFragment sets the title and expands the bar.
            case R.id.photoVault:

                searchMenu.setVisible(false);
                if (getCurrentFragment() != null && (getCurrentFragment() instanceof PhotoFragment)) {
                    FragmentUtils.switchContent(getSupportFragmentManager(),
                            getCurrentFragment());
                } else {
                    PhotoFragment mPhotoFragment = new PhotoFragment();
                    FragmentUtils.switchContent(
                            getSupportFragmentManager(),
                            mPhotoFragment);
                    setAppBarInfo(getString(R.string.drawer_photo), true);
                }


                break;
            case R.id.theme:
                // Theme, cheat and settings reuse the visible fragment if it is already of that
                // type, so re-tapping keeps its state instead of creating a new one.
                if (getCurrentFragment() instanceof ThemeFragment) {
                    FragmentUtils.switchContent(getSupportFragmentManager(),
                            getCurrentFragment());
                } else {
                    FragmentUtils.switchContent(
                            getSupportFragmentManager(),
                            new ThemeFragment());
                }
                searchMenu.setVisible(false);
                setAppBarInfo(getString(R.string.drawer_theme), false);
                break;
            case R.id.cheat:        //解锁秘诀
                if (getCurrentFragment() instanceof CheatFragment) {
                    FragmentUtils.switchContent(getSupportFragmentManager(),
                            getCurrentFragment());
                } else {
                    FragmentUtils.switchContent(
                            getSupportFragmentManager(),
                            new CheatFragment());
                }
                searchMenu.setVisible(false);
                setAppBarInfo(getString(R.string.menu_unlock_cheat_setting), false);
                break;
            case R.id.setting:
                if (getCurrentFragment() instanceof SettingFragment) {
                    FragmentUtils.switchContent(getSupportFragmentManager(),
                            getCurrentFragment());
                } else {
                    FragmentUtils.switchContent(
                            getSupportFragmentManager(),
                            new SettingFragment());
                }
                searchMenu.setVisible(false);
                setAppBarInfo(getString(R.string.menu_setting), false);
                break;
            case R.id.rating:
                // Feedback opens as its own activity. Setting the flag afterwards means the pause
                // that follows sees it true.
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                AppLockApplication.mIsStartActivity = true;
                break;

            case R.id.about:
                // Unlike the other entries, About always creates a new fragment, even when it is
                // already showing.
                FragmentUtils.switchContent(
                        getSupportFragmentManager(),
                        new AboutFragment());
                searchMenu.setVisible(false);
                setAppBarInfo(getString(R.string.menu_about), false);
                break;
        }
        // The drawer closes after every click, including ids the switch does not handle.
        mDrawerLayout.closeDrawer(Gravity.START);    //关闭左侧抽屉
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both action items start hidden; the drawer cases above only ever hide the search item
        // again.
        getMenuInflater().inflate(R.menu.search_view, menu);
        searchMenu = menu.findItem(R.id.ab_search);
        editMenu = menu.findItem(R.id.ab_edit);
        searchMenu.setVisible(false);
        editMenu.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

}
