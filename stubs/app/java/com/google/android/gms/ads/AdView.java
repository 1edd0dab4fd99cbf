// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, not served by any
// registry): the banner view placed in layouts. Its XML attributes app:adSize and app:adUnitId are
// declared in stubs/app/res/values/attrs.xml (styleable AdView) so layouts may carry them. There is
// no ad network here: loadAd reports failure, and the screens then hide the banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoad.fail(mAdListener);
    }
}
