/*
 * Plain stand-in for the Umeng user-feedback agent (that SDK is not served here): there is no
 * feedback service, so startFeedbackActivity() opens no screen and only logs.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    /** Opens nothing: there is no feedback service. */
    public void startFeedbackActivity() {
        Log.i(TAG, "No feedback service in this build; nothing to open");
    }
}
