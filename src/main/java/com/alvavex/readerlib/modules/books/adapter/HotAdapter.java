/*
 * Lists hot search words in a RecyclerView, one text row per HotWordInfo, with a divider view
 * toggled by position and clicks forwarded to an optional listener. Words are appended with addAll
 * and removed with clear, each followed by a full rebind.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private RecyclerOnItemClickListener mOnItemClickListener;
    private List<HotWordInfo> mHotWordInfos = new ArrayList<>();

    public HotAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, and the RecyclerView adds the row.
        View v = View.inflate(mContext, R.layout.adapter_search_item, null);
        return new SearchHotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HotWordInfo hotWordInfo = mHotWordInfos.get(position);
        final SearchHotViewHolder h = (SearchHotViewHolder) holder;

        h.searchName.setText(hotWordInfo.word);
        // The divider is hidden on odd positions. Position 0 gives (0+1)%2 = 1 and stays visible,
        // and position 1 gives 2%2 = 0 and is hidden, so rows alternate visible and hidden.
        if ((position + 1) % 2 == 0) {
            h.searchDivide.setVisibility(View.GONE);
        } else {
            h.searchDivide.setVisibility(View.VISIBLE);
        }

        // The handler is attached only if a listener was set before binding, and it passes the
        // position captured at bind time.
        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(h, hotWordInfo, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        return mHotWordInfos.size();
    }

    /**
     * 清除数据源
     */
    public void clear() {
        mHotWordInfos.clear();
        notifyDataSetChanged();
    }


    /**
     * Appends to the current words, so clear() must come first to replace them.
     */
    public void addAll(List<HotWordInfo> hotWordInfos) {
        this.mHotWordInfos.addAll(hotWordInfos);
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    private static class SearchHotViewHolder extends RecyclerView.ViewHolder {
        private TextView searchName;
        private TextView searchDivide;

        public SearchHotViewHolder(View itemView) {
            super(itemView);
            searchName = (TextView) itemView.findViewById(R.id.adapter_search_item_name);
            searchDivide = (TextView) itemView.findViewById(R.id.adapter_search_type_item_right_divide);
        }
    }
}
