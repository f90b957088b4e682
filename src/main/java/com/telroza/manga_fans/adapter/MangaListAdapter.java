/*
 * Shows a list of MangaInfo entries as rows or grid cells, with an optional footer view as an
 * extra last item. View type 1 is a manga entry; type 2 is the footer, reported only for the last
 * position while a footer is set. Grid mode picks the layout when holders are created. Taps on
 * items and delete buttons go to an ItemClickListener, which can read the position from the view's
 * tag.
 */
package com.telroza.manga_fans.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.x;

public class MangaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Boolean showDeleteButton;
    private final Boolean editable;
    private ArrayList<MangaInfo> mangaList;
    private ItemClickListener listener;
    private Boolean isGridMode = false;
    private View footerView;

    /**
     * This constructor hides the delete button and turns editing off.
     */
    public MangaListAdapter(ArrayList<MangaInfo> mangaList) {
        this.mangaList = mangaList;
        showDeleteButton = false;
        editable = false;
    }

    public MangaListAdapter(ArrayList<MangaInfo> mangaList,Boolean showDeleteButton,Boolean editable) {
        this.mangaList = mangaList;
        this.showDeleteButton = showDeleteButton;
        this.editable = editable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the view given to showFooter; it is not inflated here.
        if (viewType == 2) {
            return new FooterViewHolder(footerView);
        } else {
            MangaViewHolder mvh = null;
            // The layout is chosen when the holder is created, so grid mode applies to holders
            // made after setGridMode.
            if (!isGridMode) {
                mvh = new MangaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list, parent, false));

            } else {
                mvh = new MangaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_grid, parent, false));
            }
            mvh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be absent, so taps are ignored until setItemClickListener
                    // is called.
                    if (listener != null) {
                        listener.onDeleteClick(v);
                    }
                }
            });
            mvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });

            return mvh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only manga rows are bound; the footer view keeps whatever state its owner gives it.
        if (getItemViewType(position) == 1) {
            MangaViewHolder mangaHolder = (MangaViewHolder) holder;
            mangaHolder.itemView.setTag(position);
            mangaHolder.deleteButton.setTag(position);
            MangaInfo manga = mangaList.get(position);
            String url = manga.getMangaURL();
            // The xUtils image loader fetches the thumbnail URL into the ImageView asynchronously.
            x.image().bind(mangaHolder.thumbnail, manga.getThumpURL());
            mangaHolder.nameText.setText(manga.getName());
            // listInfo must hold at least two entries, because entries 0 and 1 are always read.
            mangaHolder.info1Text.setText(manga.getListInfo().get(0));
            if(showDeleteButton)
            {
                mangaHolder.deleteButton.setVisibility(View.VISIBLE);
            }else
            {
                mangaHolder.deleteButton.setVisibility(View.GONE);
            }
            mangaHolder.info2Text.setText(manga.getListInfo().get(1));
            // With more than two entries, the third entry goes into info3 and a fourth into info4.
            if (manga.getListInfo().size() > 2) {
                mangaHolder.info3Text.setText(manga.getListInfo().get(2));
                if (manga.getListInfo().size() > 3) {
                    mangaHolder.info4Text.setText(manga.getListInfo().get(3));
                }
            } else {

                // With exactly two entries, entry 1 is shown again as HTML in info2 at text size
                // 10 with up to five lines. From Android N on, the mode-taking fromHtml overload
                // is used.
                Spanned htmlString;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    htmlString = Html.fromHtml(manga.getListInfo().get(1), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    htmlString = Html.fromHtml(manga.getListInfo().get(1));
                }
                mangaHolder.info2Text.setTextSize(10);
                mangaHolder.info2Text.setMaxLines(5);
                mangaHolder.info2Text.setText(htmlString);
            }
        } else if (getItemViewType(position) == 2) {

        }
    }

    @Override
    public int getItemCount() {
        // A set footer adds one slot, so 10 entries plus a footer give 11 items.
        int count = mangaList.size();
        if (footerView != null) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 10 of 11 with a footer set gives type 2; without a footer every position is
        // type 1.
        if (position == getItemCount() - 1 && footerView != null) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns true and redraws only when the mode actually changes.
     */
    public Boolean setGridMode(Boolean gridMode) {
        if (isGridMode != gridMode) {
            isGridMode = gridMode;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        this.listener=listener;
    }

    /**
     * Stores the footer and reports an insertion at the new last index, which is mangaList.size()
     * once the footer counts.
     */
    public void showFooter(View footer){
        footerView=footer;
        notifyItemInserted(getItemCount()-1);
    }
    /**
     * Only hides the footer view; it stays in the item count and keeps its slot.
     */
    public void hideFooter(){
        if(footerView!=null)footerView.setVisibility(View.GONE);
    }

    public interface ItemClickListener {
        void onDeleteClick(View v);
        void onItemClick(View view);
    }

    /**
     * Holds the widgets of one row or grid cell. Both layouts must provide every id looked up
     * here.
     */
    public class MangaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public ImageView deleteButton;
        public TextView info1Text;
        public TextView info2Text;
        public TextView info3Text;
        public TextView info4Text;
        public MangaViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumps);
            nameText = (TextView) itemView.findViewById(R.id.name);
            info1Text = (TextView) itemView.findViewById(R.id.info1);
            info2Text = (TextView) itemView.findViewById(R.id.info2);
            info3Text = (TextView) itemView.findViewById(R.id.info3);
            info4Text = (TextView) itemView.findViewById(R.id.info4);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteBtn);
        }



    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
