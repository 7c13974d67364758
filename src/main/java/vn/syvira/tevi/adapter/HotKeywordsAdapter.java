/*
 * Shows top keywords in a RecyclerView, one row per TopKeywordEnt with its title, plus a numbered
 * rank image on the first five rows. The caller sets the list, and rows are bound by position. Row
 * taps come back through onClick. It turns the tapped view into an adapter position, using the
 * RecyclerView captured on attach, and hands the keyword at that position to the registered
 * listener.
 */
package vn.syvira.tevi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.viewholder.HotKeywordViewHolder;
import vn.syvira.tevi.model.TopKeywordEnt;

public class HotKeywordsAdapter extends RecyclerView.Adapter<HotKeywordViewHolder> implements View.OnClickListener {

    /**
     * Callback for a tapped row. It receives the keyword object itself rather than its position.
     */
    public interface OnHotKeywordClickedListener{
        void onHotKeywordClicked(TopKeywordEnt topKeyword);
    }

    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView. onClick needs
     * it to turn a view into a position.
     */
    private RecyclerView rvList;
    private List<TopKeywordEnt> hotKeywords;
    private OnHotKeywordClickedListener listener;



    public List<TopKeywordEnt> getHotKeywords() {
        return hotKeywords;
    }

    /**
     * Keeps the caller's list by reference and does not notify the adapter, so the caller must
     * call notifyDataSetChanged or a similar method afterwards.
     */
    public void setHotKeywords(List<TopKeywordEnt> hotKeywords) {
        this.hotKeywords = hotKeywords;
    }

    public void setHotKeywordClickedListener(OnHotKeywordClickedListener listener){
        this.listener = listener;
    }

    @Override
    public HotKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hot_keyword_item,parent,false);
        // The adapter itself is the listener for every row, so the position is looked up at click
        // time. A position captured here would go stale once the holder is recycled.
        view.setOnClickListener(this);
        return new HotKeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotKeywordViewHolder holder, int position) {
        TopKeywordEnt hotKeyword = hotKeywords.get(position);
        holder.tvKeyword.setText(hotKeyword.title);
        // Only positions 0 to 4 get a rank image. Later positions clear the one a recycled holder
        // may still show.
        switch (position){
            case 0:holder.ivOrdinal.setImageResource(R.drawable.ic_hot_keyword_1);
                break;
            case 1:holder.ivOrdinal.setImageResource(R.drawable.ic_hot_keyword_2);
                break;
            case 2:holder.ivOrdinal.setImageResource(R.drawable.ic_hot_keyword_3);
                break;
            case 3:holder.ivOrdinal.setImageResource(R.drawable.ic_hot_keyword_4);
                break;
            case 4:holder.ivOrdinal.setImageResource(R.drawable.ic_hot_keyword_5);
                break;
            default:holder.ivOrdinal.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set shows as empty instead of failing.
        return hotKeywords != null ? hotKeywords.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvList = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        rvList = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            int position = rvList.getChildAdapterPosition(v);
            // NO_POSITION (-1) comes back when the view is no longer bound to an item, and such
            // taps are dropped.
            if(position != RecyclerView.NO_POSITION){
                listener.onHotKeywordClicked(hotKeywords.get(position));
            }
        }
    }
}
