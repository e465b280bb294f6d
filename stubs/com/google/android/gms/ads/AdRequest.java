/*
 * Plain stand-in for the mobile ads SDK's ad request (that SDK is not served here): there is no
 * ad server, so a request carries nothing and is never sent.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
