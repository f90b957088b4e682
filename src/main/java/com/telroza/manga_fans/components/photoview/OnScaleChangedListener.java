package com.telroza.manga_fans.components.photoview;

/**
 * Called as the scale changes, with the focus point that the scaling happens around.
 */
public interface OnScaleChangedListener {

	/**
	 * A callback for when the scale changes.
	 * 
	 * @param scaleFactor factor of the current scale.
	 * @param focusX  scale focus point X.
	 * @param focusY  scale focus point Y.
	 */
	void onScaleChange(float scaleFactor, float focusX, float focusY);
}
