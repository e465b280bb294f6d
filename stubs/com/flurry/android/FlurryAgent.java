/*
 * Plain stand-in for the Flurry analytics agent (that SDK is not served here): there is no
 * analytics server, so build() records and sends nothing and starts no session (the listener is
 * never called).
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static final class Builder {

        private boolean mLogEnabled;
        private FlurryAgentListener mListener;

        public Builder() {
        }

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        /** Does nothing: there is no analytics service to start. */
        public void build(Context context, String apiKey) {
        }
    }
}
