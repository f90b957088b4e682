package com.telroza.manga_fans.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.x;

/**
 * Search results of several sources, each source's results under its own header. The result list
 * is shared with the owner, which appends to it and then notifies. View type 1 is a result; each
 * header has its own type from 2 up, because its holder wraps that header's own view.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MangaInfo> infos;
    private ResultClickListener listener;
    private boolean isGrid = false;
    private ArrayList<View> headers = new ArrayList<>();
    // Header i stands before the result at headerOffsets.get(i) in infos.
    private ArrayList<Integer> headerOffsets = new ArrayList<>();

    public ResultAdapter(ArrayList<MangaInfo> infos) {
        this.infos = infos;
    }

    public void setListener(ResultClickListener listener) {
        this.listener = listener;
    }

    /**
     * The header, an item_source_view, goes before the results added from now on.
     */
    public void addSourceHeader(View header, String sourceName) {
        ((TextView) header.findViewById(R.id.source_name)).setText(sourceName);
        headerOffsets.add(infos.size());
        headers.add(header);
        notifyItemInserted(infos.size() + headers.size() - 1);
    }

    /**
     * Grid rows when grid is true, list rows otherwise. Returns true only when that changes.
     */
    public boolean switchViewType(Boolean grid) {
        if (isGrid != grid) {
            isGrid = grid;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    // The number of headers at or before the position.
    private int headersUpTo(int position) {
        int count = 0;
        while (count < headers.size() && headerOffsets.get(count) + count <= position) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int count = headersUpTo(position);
        if (count > 0 && headerOffsets.get(count - 1) + count - 1 == position) {
            return count + 1;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return infos.size() + headers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return new HeaderViewHolder(headers.get(viewType - 2));
        }
        ResultViewHolder holder = new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(isGrid ? R.layout.item_main_grid : R.layout.item_main_list, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResultItemClick(v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            return;
        }
        ResultViewHolder resultHolder = (ResultViewHolder) holder;
        // The row carries its index in infos, which the headers shift away from the position.
        int index = position - headersUpTo(position);
        resultHolder.itemView.setTag(index);
        MangaInfo manga = infos.get(index);
        x.image().bind(resultHolder.thumbnail, manga.getThumpURL());
        resultHolder.nameText.setText(manga.getName());
        // Results may carry fewer than two info lines.
        ArrayList<String> listInfo = manga.getListInfo();
        resultHolder.info1Text.setText(listInfo.size() > 0 ? listInfo.get(0) : "");
        resultHolder.info2Text.setText(listInfo.size() > 1 ? listInfo.get(1) : "");
    }

    public interface ResultClickListener {
        void onResultItemClick(View v);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView info1Text;
        public TextView info2Text;

        public ResultViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumps);
            nameText = (TextView) itemView.findViewById(R.id.name);
            info1Text = (TextView) itemView.findViewById(R.id.info1);
            info2Text = (TextView) itemView.findViewById(R.id.info2);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
