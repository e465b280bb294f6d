/*
 * Builds a square 26dp on/off toggle from two overlapping images in a RelativeLayout, and flips it
 * on each click. setOriginalState sets the state without animation by rebuilding the views and
 * choosing which image is visible. setSwitchState and clicks change the state only when it
 * differs, and slide the two images vertically over 300 ms. mSwitchState is the value
 * getSwitchState reports.
 */
package com.WeldeTec.WhatsAppLock.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.CommonUtils;

public class SwitchButton extends LinearLayout implements View.OnClickListener {

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SwitchButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Both images sit at the same origin, since neither gets alignment rules, so they overlap and
     * only visibility or animation offsets tell them apart.
     */
    private RelativeLayout mSwitchButton;
    private ImageView mSwitchRightImageView;
    private ImageView mSwitchLeftImageView;
    /**
     * True shows the left image and false the right one; it starts false, which matches the
     * visibility init sets.
     */
    private boolean mSwitchState;
    private Context mContext;
    private int mWidth;
    private int mHeight;

    private void init() {
        // Clearing children first lets setOriginalState call init again and replace the old images
        // instead of stacking a second set.
        removeAllViews();
        // Converts 26dp to pixels for the current density; width and height are equal.
        mWidth = CommonUtils.dip2px(mContext, 26);
        mHeight = CommonUtils.dip2px(mContext, 26);
        setOnClickListener(this);
        setGravity(Gravity.CENTER);
        mSwitchButton = new RelativeLayout(mContext);
        mSwitchButton.setLayoutParams(new LinearLayout.LayoutParams(
                mWidth, mHeight));

        mSwitchLeftImageView = new ImageView(mContext);
        mSwitchRightImageView = new ImageView(mContext);


        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        mSwitchLeftImageView.setImageResource(R.drawable.ic_menu_lock_press);
        mSwitchLeftImageView.setLayoutParams(leftParams);
        mSwitchLeftImageView.setVisibility(INVISIBLE);



        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(mWidth, mHeight);

        // Wrapping lets DrawableCompat apply the grey tint across platform versions.
        Drawable UncheckedDrawable = getResources().getDrawable(R.drawable.btn_l_onlock);
        Drawable UncheckedDrawabledCompat = DrawableCompat.wrap(UncheckedDrawable);
        DrawableCompat.setTint(UncheckedDrawabledCompat, Color.argb(225, 158, 160, 164) );
        mSwitchRightImageView.setImageDrawable(UncheckedDrawabledCompat);

        mSwitchRightImageView.setLayoutParams(rightParams);
        mSwitchButton.addView(mSwitchLeftImageView);
        mSwitchButton.addView(mSwitchRightImageView);

        addView(mSwitchButton);
    }


    private void originalStateOn() {
        mSwitchLeftImageView.setVisibility(VISIBLE);
        mSwitchRightImageView.setVisibility(INVISIBLE);
    }

    private void originalStateOff() {
        mSwitchLeftImageView.setVisibility(INVISIBLE);
        mSwitchRightImageView.setVisibility(VISIBLE);
    }

    public void setOriginalState(boolean state) {
        // State is stored before init, which leaves the left image hidden; the branch below then
        // sets visibility for the stored state.
        mSwitchState = state;
        init();
        if(mSwitchState) {
            originalStateOn();
        } else {
            originalStateOff();
        }
    }

    public void setSwitchState(boolean switchState) {
        // Equal values are ignored, so repeated calls never replay the slide.
        if(switchState != mSwitchState) {
            mSwitchState = switchState;
            playAnimation();
        }
    }

    public boolean getSwitchState() {
        return mSwitchState;
    }

    private void playAnimation() {
        // RELATIVE_TO_SELF with 1 means one full view height. With a 26dp view, turning on slides
        // the right image from 0 to 26dp down, and the left image from 26dp above into place.
        if(mSwitchState) {
            TranslateAnimation onRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            // Fill-after keeps each image at its end offset after the 300 ms, instead of snapping
            // back to where the layout places it.
            onRightAnimation.setFillAfter(true);
            onRightAnimation.setDuration(300);

            TranslateAnimation onLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            onLeftAnimation.setFillAfter(true);
            onLeftAnimation.setDuration(300);

            mSwitchLeftImageView.startAnimation(onLeftAnimation);
            mSwitchRightImageView.startAnimation(onRightAnimation);

        } else {
            // Turning off reverses this: the right image returns from one height below, and the
            // left image leaves upward by one height.
            TranslateAnimation offRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            offRightAnimation.setFillAfter(true);
            offRightAnimation.setDuration(300);

            TranslateAnimation offLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            offLeftAnimation.setFillAfter(true);
            offLeftAnimation.setDuration(300);

            mSwitchRightImageView.startAnimation(offRightAnimation);
            mSwitchLeftImageView.startAnimation(offLeftAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // A click always produces a different state, so the slide always plays.
        setSwitchState(!mSwitchState);

    }
}
