/*
 * RecyclerView adapter that lists a manga's chapters as text rows with alternating backgrounds and
 * a marker on one chosen row. Rows are read from mangaInfo.getChapters() at bind time, so the list
 * must not change without notifying the adapter. Clicks go to an optional ItemClickListener with
 * the row view, whose tag holds the row position.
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
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

public class ChapterListAdapter extends RecyclerView.Adapter {
	private MangaInfo mangaInfo;
	private ItemClickListener clickListener;
	/**
	 * Position of the row that shows continueIcon. A value outside 0 to size minus 1 leaves the
	 * icon hidden on every row.
	 */
	private int selectedPosition;

	public ChapterListAdapter(MangaInfo mangaInfo, int selectedPosition) {
		this.mangaInfo = mangaInfo;
		this.selectedPosition = selectedPosition;
	}	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ChapterListHolder) holder, position);
	}

	public ChapterListHolder createHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_adpter_page_chapter_select, parent, false);

		ChapterListHolder holder = new ChapterListHolder(view);
		// The listener field is read when the click happens, so a listener set after holders exist
		// still receives clicks. With no listener set, clicks are ignored.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(v);
				}
			}
		});
		return holder;
	}

	public void bindHolder(ChapterListHolder holder, int position) {
		Chapter row = mangaInfo.getChapters().get(position);

		// Even positions give i = 0 and odd ones give 1; for example, position 3 gives 1.
		int i = position % 2;	
		// The tag is reset on every bind because recycled views move between positions, and click
		// handlers read the position from it.
		holder.itemView.setTag(position);
		holder.applyBackground(i);
		String name = row.getChapterName() + " " + row.getChapterInfo();
		holder.nameText.setText(name);

		if (selectedPosition == position) {
			holder.continueIcon.setVisibility(View.VISIBLE);
		} else {
			holder.continueIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return mangaInfo.getChapters().size();
	}

	public class ChapterListHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public ImageView completeIcon;
		public ImageView continueIcon;
		
		
		public ChapterListHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.chapter_name);
			completeIcon = (ImageView) itemView.findViewById(R.id.complete);
			continueIcon = (ImageView) itemView.findViewById(R.id.continue_icon);		
		}

		public void applyBackground(int i) {
			if (i == 0) {
				itemView.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				
				itemView.setBackgroundColor(Color.parseColor("#B2CFED"));
				
		        TypedValue typedValue = new TypedValue();
		        // With resolveRefs true, the theme's colorPrimary2 color ends up in
		        // typedValue.data.
		        itemView.getContext().getTheme().resolveAttribute(R.attr.colorPrimary2, typedValue, true);
		        int color = typedValue.data;
		        itemView.setBackgroundColor(color);
			}	
		}
	}

	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ItemClickListener {
		void onItemClick(View v);
	}
}
