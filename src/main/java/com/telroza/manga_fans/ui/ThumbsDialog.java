/*
 * Shows a chapter's pages as a three-column grid of numbered thumbnails in an AlertDialog and
 * reports the tapped page's index to a ReaderPageListener. show builds the grid, scrolls it to the
 * given position and keeps the dialog so that a tap can close it. The adapter tags each cell with
 * its position, checks the cell whose position equals currentPosition, and loads each image
 * through xUtils. setListener has to be called before any cell is tapped, because the click
 * handler calls the listener without a null check.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.FrameCheckLayout;
import com.telroza.manga_fans.components.reader.ReaderPageListener;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.File;
import java.util.ArrayList;

import org.xutils.x;

/**
 * The chapter's pages as a grid of thumbnails, the current one checked. A tap picks that page.
 */
public class ThumbsDialog {
    private final Activity activity;
    private final ArrayList<MangaPage> pages;
    /**
     * Index of the page that is checked in the grid. It is compared with adapter positions, so it
     * is zero-based.
     */
    private final int currentPosition;
    private ReaderPageListener listener;
    /**
     * Set by show. The click handler dismisses it, so no cell can be tapped before show has run.
     */
    private AlertDialog dialog;

    public ThumbsDialog(Activity activity, ArrayList<MangaPage> pages, int currentPosition) {
        this.activity = activity;
        this.pages = pages;
        this.currentPosition = currentPosition;
    }

    public ThumbsDialog setListener(ReaderPageListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(int position) {
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(new ThumbAdapter());
        // Jumps straight to the given row without animating, so the given page is in view when the
        // dialog opens.
        grid.scrollToPosition(position);
        dialog = new AlertDialog.Builder(activity).setView(grid).show();
    }

    private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // other UI without this grid staying on top.
                    dialog.dismiss();
                    listener.onPageSelected((Integer) v.getTag());
                }
            });
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        /**
         * A downloaded page shows its file, any other its image address once the reader has it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MangaPage page = pages.get(position);
            // Stores the adapter position on the cell, and onClick reads it back from the tag.
            // Rebinding a recycled cell replaces the tag, so a tap always reports the page that is
            // currently shown.
            holder.itemView.setTag(position);
            ((FrameCheckLayout) holder.itemView).setChecked(position == currentPosition);
            ((TextView) holder.itemView.findViewById(R.id.pageNum)).setText(String.valueOf(position + 1));
            // A null path, or a path whose file has been deleted, falls back to getImgSrc. A stale
            // local path therefore still shows a thumbnail.
            String path = page.getLocal_path();
            x.image().bind((ImageView) holder.itemView.findViewById(R.id.thumb),
                    path != null && new File(path).exists() ? path : page.getImgSrc());
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
