// Stand-in for Google Mobile Ads' interstitial. It never loads: a load request reports
// onAdFailedToLoad, a() (isLoaded) is always false and b() (show) shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final InterstitialAd ad = this;
        AdView.reportNoFill(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (ad.listener != null) ad.listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** isLoaded: no interstitial is ever ready. */
    public boolean a() {
        return false;
    }

    /** show: there is nothing to show. */
    public void b() {
    }
}
