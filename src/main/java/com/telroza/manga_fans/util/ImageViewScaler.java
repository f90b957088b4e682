/*
 * Sets the scale of a SubsamplingScaleImageView for each page fit mode. Fit screen and center crop
 * use the view's own minimum scale types and recenter. Width, height and original size instead set
 * a custom minimum scale and pin the view to the top center. These methods need the image loaded
 * and the view measured, because the ratios divide by the source width and height.
 */
package com.telroza.manga_fans.util;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Scales a loaded page in its view. The fixed scales show the top of the page.
 */
public class ImageViewScaler {

    public static void scaleFitScreen(SubsamplingScaleImageView view) {
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        view.resetScaleAndCenter();
    }

    public static void scaleFitWidth(SubsamplingScaleImageView view) {
        // For example, a view 1080 pixels wide showing a 720-pixel-wide page gets a scale of 1.5.
        scaleFromTop(view, view.getWidth() / (float) view.getSWidth());
    }

    public static void scaleFitHeight(SubsamplingScaleImageView view) {
        scaleFromTop(view, view.getHeight() / (float) view.getSHeight());
    }

    public static void scaleOriginal(SubsamplingScaleImageView view) {
        scaleFromTop(view, 1f);
    }

    public static void scaleCenterCrop(SubsamplingScaleImageView view) {
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        view.resetScaleAndCenter();
    }

    /**
     * Zooming out still reaches the whole page, or the given scale when that is smaller.
     */
    private static void scaleFromTop(SubsamplingScaleImageView view, float scale) {
        // The larger of the two ratios would crop the page, so the smaller one is the scale at
        // which the whole page fits. For example, a 1080×1920 view showing a 720×2400 page gives
        // min(1.5, 0.8) = 0.8.
        float whole = Math.min(view.getWidth() / (float) view.getSWidth(), view.getHeight() / (float) view.getSHeight());
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        view.setMinScale(Math.min(scale, whole));
        // Centers horizontally on the source midpoint at y 0, so the page opens at its top edge.
        view.setScaleAndCenter(scale, new PointF(view.getSWidth() / 2f, 0));
    }
}
