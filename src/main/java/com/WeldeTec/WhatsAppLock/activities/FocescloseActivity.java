/*
 * Shows a settings preview of the fake "app has stopped" dialog and lets the user switch it on. A
 * double tap on the dialog's button vibrates and reveals a continue label. Tapping the label
 * writes mode 1 to the shared "IsOpenCheatWhitch" preference, returns FOCUSCLOSE_CODE=true with
 * RESULT_OK and pops the screen through the lock screen manager. Back or home returns whatever
 * state the caller passed in.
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
import android.view.View;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.DoubleClickLisenter;

public class FocescloseActivity extends BaseActivity {
    /**
     * Extra key of the boolean handed back in every result this screen sets.
     */
    public static final String FOCUSCLOSE_CODE = "FOCUSCLOSE_CODE";

    private TextView good_btn;
    private TextView continue_tv;
    private Vibrator vibrator;
    private Intent callbackIntent;
    private boolean state;
    private SharedPreferences mSharePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foceclose_activity);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.cheat_unfortunately_name));

        // The initial state comes from the "STATE" extra and is sent back unchanged unless
        // continue is tapped.
        state = getIntent().getBooleanExtra("STATE", false);
        callbackIntent = new Intent();
        good_btn = (TextView) findViewById(R.id.good_lay);
        continue_tv = (TextView) findViewById(R.id.focus_continue_tv);
        // A double tap is needed before continue appears, so a single touch on the fake button
        // cannot turn the mode on by mistake.
        good_btn.setOnTouchListener(new DoubleClickLisenter() {
                                        @Override
                                        public void onDouClick() {
                                            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                                            vibrator.vibrate(50);
                                            continue_tv.setVisibility(View.VISIBLE);
                                        }
                                    }
        );
        continue_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = true;
                // Value 1 selects this force-close disguise, while the fingerprint preview stores
                // 2 under the same key; commit writes it synchronously.
                mSharePreference = getSharedPreferences("IsOpenCheatWhitch", Context.MODE_MULTI_PROCESS);
                mSharePreference.edit().putInt("IsOpenCheatWhitch", 1).commit();
                callbackIntent.putExtra(FOCUSCLOSE_CODE, state);
                setResult(Activity.RESULT_OK, callbackIntent);
                // The result is set first, so the caller receives it when the screen is popped.
                AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(FocescloseActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // Back reports the current state with RESULT_OK, so the caller can tell whether
                // the mode was turned on.
                callbackIntent.putExtra(FOCUSCLOSE_CODE, state);
                setResult(Activity.RESULT_OK, callbackIntent);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
