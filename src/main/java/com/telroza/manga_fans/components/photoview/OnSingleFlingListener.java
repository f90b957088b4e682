package com.telroza.manga_fans.components.photoview;

import android.view.MotionEvent;

/**
 * Lets a caller take over fling handling. Returning true means the caller has consumed the event,
 * and false means it has not.
 */
public interface OnSingleFlingListener {
    /**
     * A callback to receive velocities of the fling gesture
     *
     * @param e1         the MotionEvent which triggered the start of the fling gesture
     * @param e2         the move motion that triggered the current onFling
     * @param velocityX  the velocity of this fling measured in pixels per second along the x axis
     * @param velocityY  the velocity of this fling measured in pixels per second along the y axis
     * @return true if the listener consumed the event, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
