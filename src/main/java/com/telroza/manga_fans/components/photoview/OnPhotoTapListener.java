package com.telroza.manga_fans.components.photoview;

import android.widget.ImageView;

/**
 * Handles taps that land on the drawn image itself. Taps on the empty area around the image never
 * reach this listener.
 */
public interface OnPhotoTapListener {
	/**
	 * A callback to receive where the user taps on a photo. You will only
	 * receive a callback if the user taps on the actual photo, tapping on 'whitespace'
	 * will be ignored.
	 * 
	 * @param view {@link ImageView} the user has tapped on.
	 * @param x   position of this event on the image.
	 * @param y   position of this event on the image.
	 */
	void onPhotoTap(ImageView view, float x, float y);
}
