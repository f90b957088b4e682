/*
 * Coordinator behavior that shifts a view vertically as an AppBarLayout collapses. It tracks
 * vertical scroll in offset, clamped between zero and the app bar's total scroll range, and
 * translates the child by half the distance still left to scroll. Changes to the dependent view
 * re-apply the current offset without moving it, while vertical nested pre-scrolls add their dy.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class CenterAlignBehavior extends CoordinatorLayout.Behavior<View> {

    private int offset = 0;
    private int scrollRange = 0;

    public CenterAlignBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        alignCenter(parent, child, 0);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        alignCenter(coordinatorLayout, child, dy);
    }

    private void alignCenter(CoordinatorLayout parent, View child, int dy) {
        // The range is read lazily from the first AppBarLayout child and cached. While it is still
        // 0, because there is no app bar or it has nothing to scroll yet, nothing moves.
        if (scrollRange == 0) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof AppBarLayout) {
                    scrollRange = ((AppBarLayout) view).getTotalScrollRange();
                    break;
                }
            }
        }

        if (scrollRange == 0) {
            return;
        }

        offset += dy;
        if (offset > scrollRange) {
            offset = scrollRange;
        } else if (offset < 0) {
            offset = 0;
        }


        // Integer math with scrollRange 200: offset 0 gives -100, offset 51 gives -74 (truncated
        // toward zero), and offset 200 gives 0.
        child.setTranslationY((offset - scrollRange) / 2);

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls reach onNestedPreScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

}
