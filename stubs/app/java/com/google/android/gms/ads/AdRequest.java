// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served by any
// registry). There is no ad network here: a request carries nothing and every load fails.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code a load reports: the network had no ad to give. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
