/*
 * Shows a settings preview of the fake fingerprint screen and lets the user switch it on. The
 * fingerprint image pulses forever; a double tap on its area vibrates and reveals a continue
 * label. Tapping that label writes mode 2 to the shared "IsOpenCheatWhitch" preference, returns
 * FINGERPRINT_CODE=true with RESULT_OK and pops the screen through the lock screen manager. Back
 * and home instead return the current state unchanged. Whether the continue label is showing
 * survives configuration changes through the retained non-configuration instance.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.DoubleClickLisenter;

public class FingerActivity extends BaseActivity {
    private RelativeLayout image_Rl;
    private TextView finger_continue_tv;
    private Vibrator vibrator;
    private ImageView finget_imgView;
    private AlphaAnimation alphaAnimation;
    private Intent callbackintent;
    /**
     * Extra key of the boolean this screen hands back to its caller in every result it sets.
     */
    public static final String FINGERPRINT_CODE = "FINGERPRINT_CODE";
    /**
     * Starts from the caller's "STATES" extra and only turns true once the continue label is
     * tapped, so backing out keeps the earlier choice.
     */
    private boolean state;
    private SharedPreferences mSharePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_activity);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.cheat_fingerprint_name));
        state = getIntent().getBooleanExtra("STATES", false);
        callbackintent = new Intent();
        image_Rl = (RelativeLayout) findViewById(R.id.fingerPrint_image_ll);
        finger_continue_tv = (TextView) findViewById(R.id.fingerPrint_continue_tv);
        finget_imgView = (ImageView) findViewById(R.id.fingerPrint_image);
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(false);
        finget_imgView.setAnimation(alphaAnimation);
        alphaAnimation.start();
        // The retained Boolean comes from onRetainCustomNonConfigurationInstance, so after a
        // rotation the label keeps the visibility it had and no second double tap is needed.
        if (getLastCustomNonConfigurationInstance() != null) {
            boolean hasContinueview = (boolean) getLastCustomNonConfigurationInstance();
            finger_continue_tv.setVisibility(hasContinueview ? View.VISIBLE : View.GONE);
        }
        // The continue label stays hidden until a double tap, so one stray touch cannot turn the
        // mode on.
        image_Rl.setOnTouchListener(new DoubleClickLisenter() {
            @Override
            public void onDouClick() {
                vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                finger_continue_tv.setVisibility(View.VISIBLE);
            }
        });
        finger_continue_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = true;
                // MODE_MULTI_PROCESS makes the preference reload from disk, so other processes of
                // the app see the new mode; commit writes it synchronously before the result is
                // set.
                mSharePreference = getSharedPreferences("IsOpenCheatWhitch", Context.MODE_MULTI_PROCESS);
                mSharePreference.edit().putInt("IsOpenCheatWhitch", 2).commit();
                callbackintent.putExtra(FINGERPRINT_CODE, state);
                setResult(Activity.RESULT_OK, callbackintent);
                // The result has to be set before the screen is popped, or the caller would not
                // receive it.
                AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(FingerActivity.this);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Back reports the unchanged state with RESULT_OK, so the caller always gets an
                // explicit answer even when nothing was turned on.
                callbackintent.putExtra(FINGERPRINT_CODE, state);
                setResult(Activity.RESULT_OK, callbackintent);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only VISIBLE maps to true; GONE and any other visibility, such as INVISIBLE, leave the
        // default false.
        boolean state = false;
        switch (finger_continue_tv.getVisibility()) {
            case View.VISIBLE:
                state = true;
                break;
            case View.GONE:
                state = false;
                break;
        }
        return state;
    }
}
