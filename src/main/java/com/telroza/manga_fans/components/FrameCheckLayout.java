/*
 * A FrameLayout that implements Checkable by showing or hiding an overlay view. getCheckedMark
 * creates the overlay on first use, stretches it over the whole frame with the frame selector
 * background and a shared padding, and adds it as a child. setChecked and toggle only switch the
 * overlay's visibility and then refresh the drawable through DisplayUtils.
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
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.util.DisplayUtils;

public class FrameCheckLayout extends FrameLayout implements Checkable {

    private boolean checked = false;
    private ImageView checkedMark;
    /**
     * Static, so it is shared by every instance. It is loaded from the first instance's resources,
     * and later instances reuse that value.
     */
    private static int padding;

    public FrameCheckLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public FrameCheckLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameCheckLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FrameCheckLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        checked = false;
        if (padding == 0) {
            padding = getResources().getDimensionPixelOffset(R.dimen.padding8);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early on an unchanged state avoids creating the overlay just to keep it
        // hidden.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (this.checked) {
            getCheckedMark().setVisibility(VISIBLE);
            DisplayUtils.refreshDrawable(this);
        } else {
            getCheckedMark().setVisibility(GONE);
            DisplayUtils.refreshDrawable(this);
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    public View getCheckedMark() {
        if (checkedMark == null) {
            checkedMark = new ImageView(getContext());
            checkedMark.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            checkedMark.setBackgroundResource(R.drawable.selector_frame);
            checkedMark.setPadding(padding, padding, padding, padding);
            checkedMark.setScaleType(ImageView.ScaleType.MATRIX);
            checkedMark.setVisibility(View.GONE);
            // The overlay is added after the children that exist at that moment, so it draws above
            // them; children added later draw above it.
            addView(checkedMark);
        }
        return checkedMark;
    }


}
