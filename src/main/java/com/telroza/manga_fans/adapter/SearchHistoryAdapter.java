/*
 * Lists saved search words in a RecyclerView, one row per SqlSearchHistory entry. The RecyclerView
 * callbacks delegate to createHolder and bindHolder. A row tap goes to onItemClick and a tap on
 * the row's delete button goes to onDeleteButtonClick, both on the current SearchItemListener,
 * which can read the position from the view's tag.
 */
package com.telroza.manga_fans.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;
import com.telroza.manga_fans.util.DisplayUtils;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    public SearchItemListener listener;
    private ArrayList<SqlSearchHistory> histories;
    private Drawable[] icons;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder came from createHolder, since the cast targets SearchViewHolder.
        bindHolder((SearchViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Replaces the list without notifying, so the caller has to call a notify method for the rows
     * to change.
     */
    public void setHistories(ArrayList<SqlSearchHistory> mHistory) {
        this.histories = mHistory;
    }

    public SearchHistoryAdapter(Context context, ArrayList<SqlSearchHistory> historyList) {
        this.histories=historyList;

        // Only icons[0] is used here, as the leading icon of every word row.
        icons = DisplayUtils.getDrawables(context,R.drawable.ic_history_dark,R.drawable.ic_launch_black);
        // A no-op default means taps do nothing until setListener supplies a real listener.
        listener=new SearchItemListener() {
            @Override
            public void onDeleteButtonClick(View view) {

            }

            @Override
            public void onItemClick(View view) {

            }
        };
    }

    public SearchViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        SearchViewHolder holderView = new SearchViewHolder(v);
        holderView.wordText.setCompoundDrawablesWithIntrinsicBounds(icons[0],null,null,null);

        // The listener field is read at tap time, so a later setListener also applies to rows
        // already created.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v);
            }
        });
        holderView.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteButtonClick(v);
            }
        });

        return holderView;
    }

    public void bindHolder(SearchViewHolder holder, int position) {
        // Both the row and its delete button carry the position, so either callback can find the
        // history entry.
        holder.itemView.setTag(position);
        holder.deleteButton.setTag(position);
        holder.wordText.setText(histories.get(position).getWords());
    }

    @Override
    public int getItemCount() {
        // The count follows the current list, whichever one setHistories last gave.
        return histories.size();
    }
    public void setListener(SearchItemListener listener)
    {
        this.listener=listener;
    }
    public interface SearchItemListener{
        void onItemClick(View v);

        void onDeleteButtonClick(View v);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{
        public TextView wordText;
        public ImageView deleteButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            wordText =(TextView) itemView.findViewById(R.id.text1);
            deleteButton=(ImageView) itemView.findViewById(R.id.imageButton);

        }


    }
}
