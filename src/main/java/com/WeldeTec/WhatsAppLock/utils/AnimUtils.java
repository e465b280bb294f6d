/*
 * Static helpers for moving views. One animates the vertical scroll of a ScrollView; two 500 ms
 * translate animations slide a view down or up by its own height. A translate animation only moves
 * what is drawn, so each end listener re-lays the view at the shifted bounds and clears the
 * animation, and the move then stays. Each slide call replaces the shared static animation field,
 * so only the latest one stays referenced.
 */
package com.WeldeTec.WhatsAppLock.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class AnimUtils {
    private static final Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
    private static TranslateAnimation mShowAnim;
    private static TranslateAnimation mHiddenAction;
    private static TranslateAnimation viewcycles;


    public static void smoothScrollY(ScrollView scrollView, int y) {
        smoothScrollY(scrollView, y, 600);
    }

    /**
     * Animates the scrollY property from its current value to y; the later setDuration call wins,
     * so the passed duration replaces the 600 ms set first.
     */
    public static void smoothScrollY(ScrollView scrollView, int y, long duration) {
        ObjectAnimator animator =
            ObjectAnimator.ofInt(scrollView, "scrollY", y);
        animator.setDuration(600);
        animator.setInterpolator(sInterpolator);
        animator.setDuration(duration);
        animator.start();
    }

    public static void loadingAnim(final View v) {
        // Y goes from 0 to 1.0 of the view's own height, a slide down by one full height, while X
        // stays at 0.
        mShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mShowAnim.setDuration(500);
        mShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                int left = v.getLeft();
                int top = v.getTop();
                int height = v.getHeight();
                int bottm = v.getBottom();
                int right = v.getRight();
                // Example: a view with top 100 and height 50 is laid out at 150 to 200, where the
                // animation left its image, so clearing the animation causes no visible jump.
                v.layout(left, top + height, right, bottm + height);
                v.clearAnimation();
            }
        });
        v.startAnimation(mShowAnim);
    }

    public static void hintAnin(final View v) {
        // Mirror of loadingAnim: Y ends at -1.0, sliding up by the view's height, and the listener
        // moves the bounds up by the same height.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);

        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                int left = v.getLeft();
                int top = v.getTop();
                int height = v.getHeight();
                int bottm = v.getBottom();
                int right = v.getRight();
                v.layout(left, top - height, right, bottm - height);
                v.clearAnimation();
            }
        });
        v.startAnimation(mHiddenAction);
    }
}
