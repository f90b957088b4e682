/*
 * Shows a manga's chapter list in a RecyclerView, one row per entry of manga.getChapters(). Each
 * bind looks the chapter up through MangaDbUtils in the DbManager given at construction. When a
 * stored record exists, the row shows that record, carrying the history flag of the in-memory
 * entry. Row taps and delete-button taps go to the ChapterClickListener set by setListener, which
 * can read the row position from the clicked view's tag.
 */
package com.telroza.manga_fans.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.DbManager;

public class ChapterAdapter extends RecyclerView.Adapter {
    private MangaInfo manga;
    private ChapterClickListener listener;
    private DbManager db;

    public ChapterAdapter(MangaInfo manga, DbManager db) {
        this.manga = manga;
        this.db = db;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manga_detail_chapter, parent, false);
        // The click listener is attached once per created holder and reads the listener field at
        // tap time, so setListener must have been called before any row can be tapped.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChapterClick(v);
            }
        });

        ChapterViewHolder cvh = new ChapterViewHolder(v);
        // The delete button gets its own listener, so a tap on it goes to onChapterDelete rather
        // than onChapterClick.
        cvh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChapterDelete(v);
            }
        });
        return cvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Chapter chapterData = manga.getChapters().get(position);
        //获取本地保存信息
        Chapter chapter = MangaDbUtils.findChapterBySortIn(db,chapterData,manga.getId());
        // A stored record, when found, carries the saved cache state, but only the list entry
        // knows whether it is the reading-history chapter. That flag is copied onto the record;
        // with no stored record the list entry is shown unchanged.
        if(chapter==null)
        {
            chapter=chapterData;
        }else
        {
            chapter.setHistory(chapterData.isHistory());
        }
        ChapterViewHolder chapterHolder = (ChapterViewHolder) holder;
        // Both clickable views are tagged with the adapter position, because the listener
        // callbacks receive only the view.
        chapterHolder.itemView.setTag(position);
        chapterHolder.deleteButton.setTag(position);
        chapterHolder.chapterName.setText(chapter.getChapterName() + " " + chapter.getChapterInfo());
        // Position parity picks the stripe, e.g. row 3 gives 1 and row 4 gives 0.
        chapterHolder.setStripeBackground(position % 2);
        // willCache values above -2 and below 1 (for whole numbers, -1 and 0) show the waiting
        // label; 1 or more shows the complete icon and delete button instead; -2 or lower shows
        // none of them.
        if (chapter.getWillCache() > -2 && chapter.getWillCache() < 1) {
            chapterHolder.waitingText.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.waitingText.setVisibility(View.GONE);
        }
        if (chapter.getWillCache() >= 1) {
            chapterHolder.completeIcon.setVisibility(View.VISIBLE);
            chapterHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.completeIcon.setVisibility(View.GONE);
            chapterHolder.deleteButton.setVisibility(View.GONE);
        }
        if (chapter.isHistory()) {
            chapterHolder.continueIcon.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.continueIcon.setVisibility(View.GONE);
        }
        // A null or empty add time hides the date; otherwise it is shown in square brackets, e.g.
        // "[" + time + "]".
        if (chapter.getAddTime() == null || chapter.getAddTime().equals("")) {
            chapterHolder.dateText.setVisibility(View.GONE);
        } else {
            chapterHolder.dateText.setVisibility(View.VISIBLE);
            chapterHolder.dateText.setText("[" + chapter.getAddTime() + "]");
        }
        if (chapter.isNew()) {
            chapterHolder.newText.setVisibility(View.VISIBLE);
        } else {
            chapterHolder.newText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the manga's chapter list, so changes to that list need a
        // notify call before the view reflects them.
        return manga.getChapters().size();
    }

    public void setListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every row widget once per inflated row, so binds reuse the references.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder {
        public TextView chapterName;
        public ImageView completeIcon;
        public TextView waitingText;
        public ImageView deleteButton;
        public TextView newText;
        public TextView dateText;
        private final ImageView continueIcon;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            chapterName = (TextView) itemView.findViewById(R.id.chapter_name);
            completeIcon = (ImageView) itemView.findViewById(R.id.complete);
            waitingText = (TextView) itemView.findViewById(R.id.waiting);
            continueIcon = (ImageView) itemView.findViewById(R.id.continue_icon);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteBtn);
            newText = (TextView) itemView.findViewById(R.id.newTxt);
            dateText = (TextView) itemView.findViewById(R.id.chapter_date);

        }

        /**
         * A value of 0 gives a white background. Any other value sets a fixed color first, then
         * resolves the theme attribute colorPrimary2 and applies its data; that last call decides
         * the final color.
         */
        public void setStripeBackground(int i) {
            if (i == 0) {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#B2CFED"));
                TypedValue colorResolved = new TypedValue();
                itemView.getContext().getTheme().resolveAttribute(R.attr.colorPrimary2, colorResolved, true);
                itemView.setBackgroundColor(colorResolved.data);
            }

        }
    }

    public interface ChapterClickListener {
        void onChapterClick(View v);

        void onChapterDelete(View v);
    }
}
