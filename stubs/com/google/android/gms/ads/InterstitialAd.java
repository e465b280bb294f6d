/*
 * Plain stand-in for the mobile ads SDK's full-screen ad (that SDK is not served here): there is
 * no ad server, so no ad ever loads. isLoaded() is always false, show() does nothing and the
 * listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Requests nothing: there is no ad server. */
    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Always false: no ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
