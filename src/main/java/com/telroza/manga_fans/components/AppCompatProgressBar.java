/*
 * Tints a ProgressBar's progress and indeterminate drawables with the app's accent color, but only
 * on devices below Lollipop; on Lollipop and newer the drawables are left untouched. Every
 * constructor ends in initTint, which builds the color filter and applies it to the drawables the
 * superclass already installed. The two setter overrides apply the same filter to any drawable set
 * later.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.telroza.manga_fans.util.DisplayUtils;

public class AppCompatProgressBar extends ProgressBar {

    /**
     * SRC_IN filter built once per instance; it keeps each drawable's alpha shape and replaces its
     * colors with the accent color.
     */
    private PorterDuffColorFilter tintFilter;

    public AppCompatProgressBar(Context context) {
        super(context);
        initTint(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTint(context);
    }

    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTint(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AppCompatProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTint(context);
    }


    private void initTint(Context context) {
        tintFilter = new PorterDuffColorFilter(DisplayUtils.getAccentColor(context), PorterDuff.Mode.SRC_IN);
        tintDrawable(getProgressDrawable());
        tintDrawable(getIndeterminateDrawable());
    }

    private void tintDrawable(@Nullable Drawable drawable) {
        // Null drawables are skipped, so a bar with no progress or indeterminate drawable needs no
        // special handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null) {
            drawable.setColorFilter(tintFilter);
        }
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        tintDrawable(drawable);
        super.setProgressDrawable(drawable);
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        tintDrawable(drawable);
        super.setIndeterminateDrawable(drawable);
    }

}
