package com.telroza.manga_fans.components.photoview;

import android.view.View;

/**
 * Handles taps anywhere on the view, whether or not they hit the image.
 */
public interface OnViewTapListener {
	/**
	 * A callback to receive where the user taps on the view.
	 * 
	 * @param view - View the user tapped.
	 * @param x   position of this event on the view.
	 * @param y   position of this event on the view.
	 */
	void onViewTap(View view, float x, float y);
}
