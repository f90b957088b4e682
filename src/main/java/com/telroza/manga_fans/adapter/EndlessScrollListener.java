/*
 * Triggers paging for a RecyclerView laid out by a GridLayoutManager: the subclass's onLoadMore
 * runs when the last item scrolls into view. A loading flag blocks further calls until the
 * adapter's item count grows past the count recorded at the last trigger.
 */
package com.telroza.manga_fans.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisible;
    private int totalItems = 0;
    private int previousTotal = 0;
    private int visibleCount=0;
    private int visibleThreshold = 4;
    private boolean loading = true;
    private GridLayoutManager layoutManager;

    public abstract void onLoadMore();

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager =layoutManager;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleCount = recyclerView.getChildCount();
        totalItems = layoutManager.getItemCount();
        firstVisible =layoutManager.findFirstVisibleItemPosition();
        // While loading, each scroll checks whether the total has grown; if it has, the new total
        // is recorded and triggering is re-enabled. If a load adds no items, onLoadMore is not
        // called again.
        if (loading) {
            if (totalItems > previousTotal) {
                loading = false;
                previousTotal = totalItems;
            }
        } else if ((totalItems - visibleCount)<= firstVisible) {
            onLoadMore();
            loading = true;
        }
    }
}
