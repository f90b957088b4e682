// Stand-in for Google Mobile Ads' banner view. No ad ever loads: each load request reports
// onAdFailedToLoad to the listener on the main thread, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** The error code the real SDK gives when it has no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub needs no ad size or ad unit ID. The real AdView throws IllegalStateException when
     * loadAd is called before both are set.
     */
    public void loadAd(AdRequest request) {
        reportNoFill(listener);
    }

    static void reportNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
