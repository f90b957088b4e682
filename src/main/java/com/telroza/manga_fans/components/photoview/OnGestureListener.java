/*
 * Callback contract reporting drag offsets, fling velocities and scale factors with focus points.
 */
package com.telroza.manga_fans.components.photoview;

interface OnGestureListener {
    void onDrag(float dx, float dy);
    void onFling(float startX, float startY, float velocityX,
            float velocityY);
    void onScale(float scaleFactor, float focusX, float focusY);
}
