/*
 * RecyclerView adapter for choosing chapters to cache. It keeps one Boolean flag per chapter in
 * selected, flips flags on row clicks or through toggleAll, and hands the whole array to a
 * SelectionListener after each change. At bind time each row is replaced by its saved database
 * copy when MangaDbUtils finds one, and that copy's willCache decides whether the row shows a
 * checkbox or a completed icon. The array is sized once in the constructor, so the chapter list
 * must not grow afterwards.
 */
package com.telroza.manga_fans.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.ui.ChapterSelectDialog;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import org.xutils.DbManager;

public class ChapterSelectAdapter extends RecyclerView.Adapter {
	/**
	 * Index i matches chapter i of mangaInfo.getChapters(). The constructor fills every entry with
	 * false, so none is null.
	 */
	private Boolean[] selected;
	private SelectionListener selectionListener;
	private MangaSource mangaSource;
	MangaInfo mangaInfo;
	private DbManager db;
	private ChapterSelectDialog manager;
	private boolean lightTheme;
	private int currentPosition;

	public Boolean[] getSelected() {
		return this.selected;
	}

	public void setSelectionListener(SelectionListener l) {
		this.selectionListener = l;
	}

	public ChapterSelectAdapter(ChapterSelectDialog manager, MangaInfo mangaInfo, MangaSource mangaSource, DbManager db, boolean lightTheme, int position) {
		this.manager = manager;
		this.mangaInfo = mangaInfo;
		this.mangaSource = mangaSource;
		this.db = db;
		this.lightTheme = lightTheme;
		selected = new Boolean[mangaInfo.getChapters().size()];
		System.out.println(selected);
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		this.currentPosition = position;
	}

	public void toggleAll() {
		for (int i = 0; i < selected.length; i++) {
			// Only chapters whose in-memory willCache is -2 or lower flip; all others keep their
			// flag. This inverts rather than selects all: eligible flags [false, true] become
			// [true, false].
			if (mangaInfo.getChapters().get(i).getWillCache() <= -2
					&& selected[i] != null) {
				selected[i] = !selected[i];
			}
		}
		// Rebinds every row so the checkboxes show the new flags before the listener sees the
		// array.
		this.notifyDataSetChanged();
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(selected);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createChapterHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ChapterSelectHolder) holder, position);
	}

	public ChapterSelectHolder createChapterHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detial_chapter_select, parent, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag that bindHolder sets.
				int i = (Integer) v.getTag();
				// Tests the in-memory chapter's willCache, not the database copy that bindHolder
				// displays.
				if (mangaInfo.getChapters().get(i).getWillCache() <= -2) {
					Boolean status = selected[i];
					selected[i] = !status;
					ChapterSelectAdapter.this.notifyItemChanged(i);

					// There is no null check here, unlike in toggleAll, so a SelectionListener
					// must be set before any row can be clicked.
					selectionListener.onSelectionChanged(selected);
				}
			}
		});
		return new ChapterSelectHolder(view);
	}

	public void bindHolder(ChapterSelectHolder holder, int position) {
		Chapter row = mangaInfo.getChapters().get(position);
		// Runs one database lookup for each bound row. A copy that is found supplies the name, the
		// info text and willCache.
		Chapter savedRow = MangaDbUtils.findChapterBySortIn(db, row, mangaInfo.getId());
		if (savedRow != null) {
			row = savedRow;
		}

		int i = position % 2;	
		holder.itemView.setTag(position);
		holder.applyBackground(i);
		holder.titleText.setText(row.getChapterName());
		holder.subtitleText.setText(row.getChapterInfo());
		holder.checkBox.setChecked(selected[position]);
		// A willCache of 1 or more shows completeIcon and makes the row unclickable. Values of -1
		// or 0 still show a checkbox, but the click handler toggles only at -2 or lower.
		if (row.getWillCache() >= 1) {
			holder.completeIcon.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
			holder.itemView.setClickable(false);
		} else {
			holder.completeIcon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);	
			holder.itemView.setClickable(true);
		}
		if (position == currentPosition) {
			holder.continueIcon.setVisibility(View.VISIBLE);
		} else {
			holder.continueIcon.setVisibility(View.GONE);
		}		
	}

	@Override
	public int getItemCount() {
		return mangaInfo.getChapters().size();
	}

	class ChapterSelectHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public TextView subtitleText;
		public CheckBox checkBox;
		public ImageView completeIcon;
		public ImageView continueIcon;
		
		public ChapterSelectHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.text1);
			subtitleText = (TextView) itemView.findViewById(R.id.text2);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);			
			completeIcon = (ImageView) itemView.findViewById(R.id.complete);
			continueIcon = (ImageView) itemView.findViewById(R.id.continue_icon);
			
			// Only the light theme overrides the layout's text colors.
			if (lightTheme) {
				titleText.setTextColor(Color.parseColor("#000000"));
				subtitleText.setTextColor(Color.parseColor("#111111"));
			}	
		}

		public void applyBackground(int i) {
			// Even rows are white in the light theme and grey otherwise. Odd rows always use
			// colorPrimary2 from the theme.
			if (i == 0) {
				if (lightTheme) {
					itemView.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					itemView.setBackgroundColor(Color.parseColor("#666666"));
				}				
			} else {
		        TypedValue typedValue = new TypedValue();
		        itemView.getContext().getTheme().resolveAttribute(R.attr.colorPrimary2, typedValue, true);
		        int color = typedValue.data;
		        itemView.setBackgroundColor(color);
			}	
		}
	}

	public static interface SelectionListener {
		void onSelectionChanged(Boolean[] selected);
	}
}
