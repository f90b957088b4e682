/*
 * Forces its height to follow its width. onMeasure takes the offered width, multiplies it by
 * aspectRatio and passes both to the checkable frame parent as exact sizes, so children are
 * measured inside that fixed box. The ratio defaults to 1.6 and can be changed through either
 * setter.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

public class AutoHeightLayout extends FrameCheckLayout {

    private float aspectRatio = 1.6f;
    //h / w
    public AutoHeightLayout(@NonNull Context context) {
        super(context);
    }

    public AutoHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoHeightLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getmAspectRatio() {
        return aspectRatio;
    }

    public void setmAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates, so a width of 300 at ratio 1.6 gives 480. The height spec offered by
        // the parent is ignored entirely.
        int height = (int) (width * aspectRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

    /**
     * Same effect as setmAspectRatio. Neither setter requests a new layout, so a change shows only
     * after the next measure pass.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
