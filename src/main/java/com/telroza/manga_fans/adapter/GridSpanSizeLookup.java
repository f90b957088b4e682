/*
 * Makes items of view type 1 take one grid column and every other view type take the whole row,
 * for example the footer type 2 used by MangaListAdapter.
 */
package com.telroza.manga_fans.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerView.Adapter adapter;
    private GridLayoutManager layoutManager;

    public GridSpanSizeLookup(RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;

    }

    @Override
    public int getSpanSize(int position) {
        if(adapter.getItemViewType(position)==1) {
            return 1;
        }else {
            // Returning the full span count puts that item on a line of its own.
            return layoutManager.getSpanCount();
        }

    }
}
