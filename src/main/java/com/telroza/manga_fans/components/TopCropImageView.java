/*
 * Image view that scales its picture uniformly until it covers the padded content area, pinned to
 * the top-left corner, so any overflow is cut off on the right or at the bottom. The scale matrix
 * is recomputed on every frame change and layout. On KitKat and later, each layout also clears the
 * top padding.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView which crops an image to fit and aligns it to the top of the view.
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context) {
		this(context, null);
	}

	public TopCropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		configureScaleType();
	}

	/**
	 * MATRIX is required for setImageMatrix in updateImageMatrix to take effect.
	 */
	protected void configureScaleType() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyTopPadding();
		updateImageMatrix();
	}

	@Override
	protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
		// This runs before the new frame is set, so it still sees the old size; onLayout
		// recomputes with the final size.
		updateImageMatrix();
		return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
	}

	private void applyTopPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
		}
	}

	private void updateImageMatrix() {
		// Without a drawable there are no intrinsic sizes to scale from.
		if (getDrawable() == null) {
			return;
		}

		final Matrix matrix = getImageMatrix();
		final float scaleFactor;
		final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		final int drawableWidth = getDrawable().getIntrinsicWidth();
		final int drawableHeight = getDrawable().getIntrinsicHeight();

		// Compares aspect ratios by cross-multiplying, with no division. For a 100x400 drawable in
		// a 200x200 view, 20000 is not greater than 80000, so the scale is 2 and the 800-pixel
		// height overflows at the bottom.
		if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
			scaleFactor = (float) viewHeight / (float) drawableHeight;
		} else {
			scaleFactor = (float) viewWidth / (float) drawableWidth;
		}

		matrix.setScale(scaleFactor, scaleFactor);
		setImageMatrix(matrix);
	}
}
