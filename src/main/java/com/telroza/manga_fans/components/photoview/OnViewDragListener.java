package com.telroza.manga_fans.components.photoview;

/**
 * Receives the drag deltas in pixels while the user moves the photo.
 */
public interface OnViewDragListener {
	/**
	 * Callback for when the Photo is Dragged by the user.
	 * 
	 * @param dx - change in the x position (in px)
	 * @param dy  - change in the y position of the drag.
	 */
	void onDrag(float dx, float dy);
}
