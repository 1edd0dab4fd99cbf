// Part of the stand-in for the Google Mobile Ads SDK (not served by any registry): with no ad
// network here, every load ends like a real one that got no ad, on the main thread, later.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoad {

    private AdLoad() {
    }

    static void fail(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
