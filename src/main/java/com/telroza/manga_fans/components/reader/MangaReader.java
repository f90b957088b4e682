package com.telroza.manga_fans.components.reader;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;

/**
 * The page reader: horizontal, reversed or vertical, paged or continuous. Taps on the first or
 * last third turn the page, and a pull past the first or last page is reported as an
 * over-scroll with the edge it was pulled at: 0 left, 1 right, 2 top, 3 bottom.
 */
public class MangaReader extends RecyclerViewPager {

    private boolean reversed, vertical, tapNavs;
    private com.telroza.manga_fans.dialog.PageChangeListener overScrollListener;
    /**
     * The edge being pulled, -1 when none; origin is where the pull began on the scroll axis.
     */
    private int overScrollEdge = -1;
    private float origin, last, overScrollDelta;
    /**
     * A pull of 50dp or more opens the neighbour; a shorter one is cancelled.
     */
    private final float overScrollDistance = 50 * getResources().getDisplayMetrics().density;

    private final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!tapNavs) return false;
            float third = (vertical ? e.getY() / getHeight() : e.getX() / getWidth()) * 3;
            if (third < 1) return reversed ? scrollToNext(true) : scrollToPrevious(true);
            if (third > 2) return reversed ? scrollToPrevious(true) : scrollToNext(true);
            return false;
        }
    });

    public MangaReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadingMode(boolean reversed, boolean vertical, boolean paged) {
        this.reversed = reversed;
        this.vertical = vertical;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(reversed);
        snapHelper.attachToRecyclerView(paged ? this : null);
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setTapNavs(boolean tapNavs) {
        this.tapNavs = tapNavs;
    }

    public void setOnOverScrollListener(com.telroza.manga_fans.dialog.PageChangeListener listener) {
        overScrollListener = listener;
    }

    /**
     * False on the last page, where the caller moves on to the next chapter.
     */
    public boolean scrollToNext(boolean smooth) {
        return scrollToPage(getCurrentPosition() + 1, smooth);
    }

    public boolean scrollToPrevious(boolean smooth) {
        return scrollToPage(getCurrentPosition() - 1, smooth);
    }

    private boolean scrollToPage(int position, boolean smooth) {
        if (position < 0 || position >= getAdapter().getItemCount()) return false;
        if (smooth) smoothScrollToPosition(position);
        else scrollToPosition(position);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        if (overScrollListener != null) trackOverScroll(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pull starts when the finger moves toward an edge the reader cannot scroll past.
     */
    private void trackOverScroll(MotionEvent ev) {
        float position = vertical ? ev.getY() : ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last = position;
                break;
            case MotionEvent.ACTION_MOVE:
                float step = position - last;
                last = position;
                if (overScrollEdge >= 0) {
                    overScrollDelta = position - origin;
                    overScrollListener.onOverScroll(overScrollEdge, overScrollDelta);
                } else if (step != 0 && !(vertical ? canScrollVertically(step > 0 ? -1 : 1) : canScrollHorizontally(step > 0 ? -1 : 1))) {
                    overScrollEdge = vertical ? (step > 0 ? 2 : 3) : (step > 0 ? 0 : 1);
                    origin = position;
                    overScrollDelta = 0;
                    overScrollListener.onOverScrollStart(overScrollEdge);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overScrollEdge < 0) break;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(overScrollDelta) >= overScrollDistance)
                    overScrollListener.onOverScrollEnd(overScrollEdge);
                else overScrollListener.onOverScrollCancel(overScrollEdge);
                overScrollEdge = -1;
                break;
        }
    }
}
