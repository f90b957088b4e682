// Stand-in for Google Mobile Ads' interstitial. It never loads: a load request reports
// onAdFailedToLoad, isLoaded() is always false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here. The real InterstitialAd throws IllegalStateException from loadAd
     * when no ad unit ID has been set.
     */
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

    /** No interstitial is ever ready. */
    public boolean isLoaded() {
        return false;
    }

    /** There is nothing to show. */
    public void show() {
    }
}
