/*
 * Fades one view in and another out over the system's short animation time. The fading-out view is
 * set to GONE only when its animation ends.
 */
package com.telroza.manga_fans.util;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Swaps two views with a fade. Either view may be null, to only show or only hide the other.
 */
public class ViewTransitions {

    public static void crossFade(@Nullable final View fadeOut, @Nullable View fadeIn) {
        if (fadeIn != null) {
            int duration = fadeIn.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Alpha is reset to 0 before the view becomes visible, so it never appears at full
            // opacity for a frame.
            fadeIn.setAlpha(0f);
            fadeIn.setVisibility(View.VISIBLE);
            fadeIn.animate().alpha(1f).setDuration(duration);
        }
        if (fadeOut != null) {
            int duration = fadeOut.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The view is gone once faded out; a fade-in started meanwhile cancels this end action.
            fadeOut.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fadeOut.setVisibility(View.GONE);
                }
            });
        }
    }
}
