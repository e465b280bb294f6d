/*
 * Plain stand-in for the mobile ads SDK's ad listener (that SDK is not served here): there is no
 * ad server, so no ad loads and InterstitialAd never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
