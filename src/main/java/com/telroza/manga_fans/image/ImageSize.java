/*
 * Holds a pixel width and height, given directly or with the height derived from the width, and
 * treats two sizes as equal when both dimensions match.
 */
package com.telroza.manga_fans.image;

public class ImageSize {

    public static ImageSize PRESET_SMALL;

    public static ImageSize PRESET_MEDIUM;

    public static ImageSize PRESET_LARGE;

    public static ImageSize PRESET_XLARGE;

    private int height;
    private int width;

    public ImageSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    /**
     * The height is the width times majFactor, rounded to the nearest int; for example, width 200
     * with factor 1.5f gives height 300.
     */
    public ImageSize(int width, float majFactor) {
        this.width = width;
        this.height = Math.round(width * majFactor);
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Height is printed before width.
        return " H:" + height + " X:" + width;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageSize)
            return (((ImageSize) o).height == this.height) && (((ImageSize) o).width == this.width);
        return false;
    }


}
