/*
 * RecyclerView adapter for the download list. Each row shows a manga's cover, its overall chapter
 * progress, the current page progress and a play or pause button chosen from its download state.
 * Clicks, long clicks, button presses and checkbox changes go to a DownloadListener together with
 * the row position; a do-nothing listener is in place until setListener replaces it. The delete
 * selection lives in a SparseBooleanArray that setCheckedItems must supply before rows bind or
 * checkboxes change.
 */
package com.telroza.manga_fans.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.RatingView;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.File;
import java.util.ArrayList;

import org.xutils.x;

/**
 * Row data and count come from downloadBinder.getMangaInfos(), so positions index that list.
 */
public class DownloadAdapter extends RecyclerView.Adapter {
	private DownloadService.DownloadBinder downloadBinder;
	ArrayList<MangaInfo> items;
	private DownloadListener listener;

	private String downloadDir;

	private boolean showCheckboxes = false;
	private SparseBooleanArray checkedItems;

	public DownloadAdapter(ArrayList<MangaInfo> items,  String downloadDir, DownloadService.DownloadBinder downloadBinder) {
		this.items = items;
		this.downloadDir = downloadDir;
		this.downloadBinder = downloadBinder;
		// No-op default, so the handlers below can call listener without null checks.
		listener =new DownloadListener() {
			@Override
			public void onItemClick(View v, int i) {
			}


			@Override
			public void onButtonClick(View v, int i) {			
			}


			@Override
			public void onItemLongClick(View v, int i) {
			}


			@Override
			public void onCheckedChange(View compoundBtn, int i) {

			}
		};
	}

	public SparseBooleanArray getCheckedItems() {
		return checkedItems;
	}

	public void setCheckedItems(SparseBooleanArray checkedItems) {
		this.checkedItems = checkedItems;
	}


	public void setShowCheckboxes(boolean value) {
		showCheckboxes = value;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_download, parent, false);
		DownloadHolder holder = new DownloadHolder(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, (int) v.getTag());
			}
		});
		holder.controlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick(v, (int) v.getTag());
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onItemLongClick(v, (int) v.getTag());
				return true;
			}
		});

		holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// Fires on user taps and also when setChecked changes the box during binding. It stores
		// the new state for the tagged position before notifying the listener.
		holder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundBtn, boolean isChecked) {

				int i=(int)compoundBtn.getTag();
				checkedItems.put(i, isChecked);
				listener.onCheckedChange(compoundBtn, i);

			}
		});
		return holder;
	}

	/**
	 * Marks positions 0 to getItemCount() minus 1 in checkedItems without refreshing any view. The
	 * boxes change only when rows rebind.
	 */
	public void checkAll(){
		for( int i=0;i<getItemCount();i++)
		{
			this.checkedItems.put(i, true);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		DownloadHolder holder = (DownloadHolder) viewHolder;
		holder.itemView.setTag(position);
		holder.controlButton.setTag(position);

		// Tags are set before anything else, so the checkbox listener, which setChecked below can
		// trigger, sees this row's position. That write stores back the value already kept for the
		// position instead of a recycled row's state.
		holder.deleteCheck.setTag(position);		

		MangaInfo row = downloadBinder.getMangaInfos().get(position);
		//载入图片
		String path = downloadDir + File.separator + row.getId() + File.separator + row.getId() + ".jpg";
		File file = new File(path);
		// Uses a stored cover at downloadDir/id/id.jpg if it exists; for id 42 that is
		// downloadDir/42/42.jpg. Without that file, xUtils loads the thumbnail URL.
		if (file.exists()) {
			holder.coverImage.setImageURI(Uri.fromFile(file));
		} else {
			org.xutils.x.image().bind(holder.coverImage, row.getThumpURL());
		}

		// For example, 10 chapters to cache with 4 done gives "[10|4]Name", and the same two
		// numbers set the bar's max and progress.
		holder.titleText.setText("[" + row.getAllCacheCount() + "|" + row.getCompleteCount() + "]"   +row.getName());
		holder.downloadProgress.setMax(row.getAllCacheCount());
		holder.downloadProgress.setProgress(row.getCompleteCount());
		holder.subtitleText.setVisibility(View.VISIBLE);
		// 655: downloading, 96: pending, 891: stopped or finished
		switch (row.getDownloadStaus()) {
		// Page progress comes from the first entry of getaLLWillCacheChapter, which must be
		// non-empty in this state. For example, 20 pages with 7 done reads "[20|7] " followed by
		// the chapter name.
		case MangaInfo.DOWNLOAD_START:
			Chapter chapter = row.getaLLWillCacheChapter().get(0);
			holder.pageProgress.setVisibility(View.VISIBLE);
			holder.subtitleText.setVisibility(View.VISIBLE);

			holder.pageProgress.setIndeterminate(false);
			holder.pageProgress.setMax(chapter.getPageCount());
			holder.pageProgress.setProgress(chapter.getCompleteDownloadPageCount());
			holder.subtitleText.setText("[" + chapter.getPageCount() + "|" + chapter.getCompleteDownloadPageCount() + "] " + chapter.getChapterName());
			holder.controlButton.setImageResource(R.drawable.ic_pause_black_24dp);
			holder.finished = false;
			break;
		// Pending rows show an indeterminate page bar and the pause icon. finished is left as the
		// recycled holder had it.
		case MangaInfo.DOWNLOAD_PENDING:
			holder.controlButton.setVisibility(View.VISIBLE);
			holder.controlButton.setImageResource(R.drawable.ic_pause_black_24dp);
			holder.pageProgress.setVisibility(View.VISIBLE);
			holder.pageProgress.setIndeterminate(true);
			holder.subtitleText.setText("Pending.....");
			break;
		// The page bar is hidden. The subtitle reads All Complete only when getComplete() is true
		// and is hidden otherwise.
		case MangaInfo.DOWNLOAD_STOP_PAUSE:
			holder.finished = true;
			holder.pageProgress.setVisibility(View.GONE);
			if (row.getComplete()) {
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.subtitleText.setText("All Complete");

				holder.controlButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
			} else {
				holder.subtitleText.setVisibility(View.GONE);
				holder.controlButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
			}
			break;
		}
		// Applied after the switch and overriding it, so a complete row never shows the control
		// button.
		if (row.getComplete()) {
			holder.controlButton.setVisibility(View.GONE);
		} else {
			holder.controlButton.setVisibility(View.VISIBLE);
		}
		if (showCheckboxes) {
			holder.deleteCheck.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheck.setVisibility(View.GONE);
		}
		// SparseBooleanArray.get returns false for positions never stored.
		holder.deleteCheck.setChecked(checkedItems.get(position));
	}

	@Override
	public int getItemCount() {
		return  downloadBinder.getMangaInfos().size();
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public static interface DownloadListener {
		void onItemClick(View v, int i);
		void onButtonClick(View v, int i);
		void onItemLongClick(View v, int i);
		void onCheckedChange(View compoundBtn, int i);
	}

	public class DownloadHolder extends RecyclerView.ViewHolder{
		public Boolean expanded = false;
		public boolean paused = false;
		/**
		 * Set in onBindViewHolder: false for an active download and true when stopped.
		 */
		public boolean finished = true;
		public RatingView ratingView;
		public ImageView coverImage;
		public TextView titleText;
		public TextView subtitleText;
		public ImageButton controlButton;
		public ProgressBar downloadProgress;
		public ProgressBar pageProgress;
		public CheckBox deleteCheck;

		public DownloadHolder(View itemView) {
			super(itemView);

			ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
			coverImage = (ImageView) itemView.findViewById(R.id.imageView);
			titleText = (TextView) itemView.findViewById(R.id.textView_title);
			subtitleText = (TextView) itemView.findViewById(R.id.textView_subtitle);
			controlButton = (ImageButton) itemView.findViewById(R.id.controlButton);
			downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
			pageProgress = (ProgressBar) itemView.findViewById(R.id.page_progress);
			deleteCheck = (CheckBox) itemView.findViewById(R.id.deleteCheck);
		}
	}
}
