/*
 * Pages through a list with a PagerSnapHelper and keeps the index of the page in view. Both scroll
 * callbacks lead into updatePosition, which runs only while the list is idle, so a fling reports
 * its page once it has settled rather than at every frame. Listeners added with
 * addPageChangeListener are then told the old and new index, in the order they were added.
 */
package com.telroza.manga_fans.components.reader.recyclerpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * RecyclerView that turns page by page: a fling snaps to the next page. It tracks the current
 * page and tells its listeners when it changes.
 */
public class RecyclerViewPager extends RecyclerView {

    /**
     * Attached from the start; a continuous reader detaches it.
     */
    protected final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Called in insertion order; adding the same listener twice makes it hear each change twice.
     */
    private final ArrayList<PageChangeListener> listeners = new ArrayList<>();
    /**
     * Starts at 0, so first settling on page 0 tells nobody; only a different page notifies.
     */
    private int currentPosition;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) updatePosition();
    }

    /**
     * scrollToPosition moves without changing the scroll state, so the position is also read
     * after each layout pass that scrolls while idle.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (getScrollState() == SCROLL_STATE_IDLE) updatePosition();
    }

    /**
     * The current page is the first one shown whole, or the first one shown at all when a page
     * is taller than the screen.
     */
    private void updatePosition() {
        // Needs a LinearLayoutManager, or a subclass of it, set on this view, or the cast fails.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) position = layoutManager.findFirstVisibleItemPosition();
        // Nothing visible, or the same page again, leaves state and listeners untouched: after a
        // fling from page 3 to 4 listeners get (3, 4) once, and later idle scrolls on page 4 stop
        // here.
        if (position == NO_POSITION || position == currentPosition) return;
        // currentPosition changes before the loop, so a listener that calls getCurrentPosition
        // already sees the new page.
        int oldPosition = currentPosition;
        currentPosition = position;
        for (PageChangeListener listener : listeners) {
            listener.onPageSwitched(oldPosition, position);
        }
    }

    public interface PageChangeListener {
        void onPageSwitched(int oldPosition, int newPosition);
    }
}
