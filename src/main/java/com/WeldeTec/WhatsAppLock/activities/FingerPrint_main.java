/*
 * Stands in for a locked app's real unlock screen, showing a pulsing fingerprint image with no
 * toolbar and no hint text. A double tap on the image area vibrates and opens the number unlock
 * screen when the "MODE" extra is "number", and the pattern unlock screen otherwise, forwarding
 * the "PackName" extra. The screen then finishes, so it does not stay in the back stack. Back or
 * home sends the user to the launcher and closes the screen, so the locked app is not revealed.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.DoubleClickLisenter;

public class FingerPrint_main extends BaseActivity {
    private RelativeLayout image_Rl;
    private ImageView imageView;
    private TextView  toast_tv;
    private Intent mintent;
    private String mode_str;

    /**
     * Package of the locked app, taken from the "PackName" extra and passed on unchanged to the
     * unlock screen.
     */
    private String packname = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_activity);
        getToolbar().setVisibility(View.GONE);
        toast_tv = (TextView)findViewById(R.id.doubleClick_tv);
        imageView = (ImageView)findViewById(R.id.fingerPrint_image);
        // The double-tap hint stays hidden here so that nothing on the screen gives the disguise
        // away.
        toast_tv.setVisibility(View.GONE);
        image_Rl = (RelativeLayout) findViewById(R.id.fingerPrint_image_ll);
        mintent = new Intent();
        mode_str = getIntent().getStringExtra("MODE");
        packname = getIntent().getStringExtra("PackName");

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        // A limited repeat count of 100 with a 1000 ms duration, reversing each time, makes the
        // pulse stop after about 100 seconds.
        alphaAnimation.setRepeatCount(100);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.setAnimation(alphaAnimation);
        alphaAnimation.start();
        image_Rl.setOnTouchListener(new DoubleClickLisenter() {
            @Override
            public void onDouClick() {
                // Any MODE value other than "number" falls through to the pattern screen.
                if (mode_str.equals("number")) {
                    mintent.setClass(FingerPrint_main.this, Number_Activity.class);
                } else {
                    mintent.setClass(FingerPrint_main.this, PatternUnlockActivity.class);
                }
                mintent.putExtra("PackName", packname);
                Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                startActivity(mintent);
                // Finishing after the start removes the disguise, so backing out of the unlock
                // screen does not return here.
                finish();
           }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                // Both keys go to the launcher, so leaving the lock never falls back into the
                // locked app.
                backHome();
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



    private void backHome() {
        // 返回到桌面
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK makes the home screen open in its own task instead of on top of
        // this one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        this.finish();
    }

}
