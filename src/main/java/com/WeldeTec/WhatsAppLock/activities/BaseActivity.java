/*
 * Shared base for the app's screens: around the framework's onCreate it sets full-screen mode for
 * the two gallery screens, a portrait lock, status bar tinting, and a receiver for the
 * close-system-dialogs broadcast that is registered in onCreate and unregistered in onDestroy.
 * setContentView then looks for a toolbar with id toolbar_base and makes it the action bar, which
 * subclasses reach through actionBar and getToolbar. The home (up) button finishes the screen.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.services.homeReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ActionBar actionBar;
    private Toolbar mToolbar;
    protected Context context;
    private homeReceiver mhomeReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes before
        // super.onCreate and setContentView.
        if (getClass().equals(PhotoGallay.class) || getClass().equals(GallayActivity.class)) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        mhomeReceiver = new homeReceiver();
        // CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens recent apps, so
        // homeReceiver hears about it.
        IntentFilter mhomeIntentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mhomeReceiver, mhomeIntentFilter);
        // Phones are always portrait; on tablets only the two unlock screens are locked to
        // portrait.
        if (!AppLockApplication.isPad(this) || getClass().equals(Number_Activity.class) || getClass().equals(PatternUnlockActivity.class)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // The two full-screen gallery screens turn the tint back off.
        if (getClass().equals(PhotoGallay.class) || getClass().equals(GallayActivity.class)) {
            tintManager.setStatusBarTintEnabled(false);
        }
        tintManager.setNavigationBarTintEnabled(false);
        tintManager.setTintColor(getResources().getColor(R.color.action_bar_bg_color));
        context = this;
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_base);
        // Layouts without toolbar_base leave actionBar null, so subclasses that use actionBar need
        // that view.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            actionBar = getSupportActionBar();

        }

    }

    public Toolbar getToolbar() {
        return mToolbar;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish handles Up here; the call still falls through to the superclass.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mhomeReceiver);
        super.onDestroy();
    }
}
