/*
 * Plain stand-in for the Flurry analytics session listener (that SDK is not served here): there
 * is no analytics server, so no session starts and it is never called.
 */
package com.flurry.android;

public interface FlurryAgentListener {

    void onSessionStarted();
}
