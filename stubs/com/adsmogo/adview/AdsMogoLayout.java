/*
 * Plain stand-in for the AdsMogo banner ad view (that SDK is not served here): there is no ad
 * server, so it stays an empty FrameLayout; clear() and clearThread() have nothing to stop.
 */
package com.adsmogo.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdsMogoLayout extends FrameLayout {

    public AdsMogoLayout(Context context) {
        super(context);
    }

    public AdsMogoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to release: no ad was ever fetched. */
    public static void clear() {
    }

    /** Nothing to stop: no ad thread runs. */
    public void clearThread() {
    }
}
