/*
 * Binds a list of News to a RecyclerView and chooses the layout by position, with the layout
 * resource id doubling as the view type that onCreateViewHolder inflates. A tap on a row hands the
 * row's News and its current adapter position to the listener, if one is set.
 */
package com.obvizo.senvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.senvideo.R;
import com.obvizo.senvideo.model.News;

import java.util.List;

//Shows the list's first item (the header) in a large view, then the others as rows
public class AdapterNewsListWithHeader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and read directly by callers; may be null, which getItemCount treats as an empty
     * list.
     */
    public List<News> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, News obj, int position);
    }

    public AdapterNewsListWithHeader(Context context, News header, List<News> items) {
        this.items = items;
    }

    /**
     * Swaps the reference only; redrawing needs a separate notify call on this adapter.
     */
    public void updateData(News header, List<News> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is returned as the view type, so onCreateViewHolder can inflate it with no
        // mapping.
        return position == 0 ? R.layout.item_news_header : R.layout.item_news;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; views are
        // looked up on itemView at bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final News news = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(news.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still gets taps;
                // getAdapterPosition gives the row's current position rather than the one it was
                // bound at.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, news, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
