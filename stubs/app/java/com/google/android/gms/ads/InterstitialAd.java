// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not served by
// any registry). There is no ad network here: loadAd reports failure, so isLoaded stays false
// and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoad.fail(mAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
