package com.WeldeTec.WhatsAppLock.Security;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable PhotoView pages. Multi-touch zooming can make ViewPager throw
 * IllegalArgumentException (pointer index out of range) while intercepting; that event is then
 * left to the page. A locked pager neither intercepts nor pages.
 */
public class HackyViewPager extends ViewPager {

    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isLocked && super.onTouchEvent(ev);
    }

    /**
     * True keeps the current page, for example while a photo is zoomed in.
     */
    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
