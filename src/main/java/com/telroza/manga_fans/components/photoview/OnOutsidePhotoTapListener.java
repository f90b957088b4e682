package com.telroza.manga_fans.components.photoview;

import android.widget.ImageView;

/**
 * Handles taps that land inside the view but outside the drawn image.
 */
public interface OnOutsidePhotoTapListener {
	/**
	 * A callback for when the user taps outside of the photo.
	 * 
	 * @param imageView {@link ImageView} the user has tapped on.
	 */
	void onOutsidePhotoTap(ImageView imageView);
}
