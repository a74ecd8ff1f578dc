/*
 * Shows hot search words as cells, each a label between a left and a right divider, and passes
 * taps to the listener with the HotWordInfo. Divider visibility depends on position modulo 3, so
 * the middle position in each group of three hides its dividers and relies on its neighbours'
 * dividers. Content changes only through clear and addAll, and each triggers a full refresh.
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

/**
 * 搜索界面的热词adapter
 */
public class SearchTypeAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private List<HotWordInfo> mHotWordInfos = new ArrayList<>();

    private RecyclerOnItemClickListener mOnItemClickListener;

    public SearchTypeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = View.inflate(mContext, R.layout.adapter_search_type_item, null);

        RecyclerView.ViewHolder viewHolder = new SearchTypeViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //布局设置
        final HotWordInfo hotWordInfo = mHotWordInfos.get(position);
        final SearchTypeViewHolder h = (SearchTypeViewHolder) holder;
        h.adapterSearchTypeItemName.setText(hotWordInfo.word);
        //分割线设置
        if ((position + 1) % 3 == 2) {
            // Positions 1, 4, 7 and so on hide the left divider, and also the right one unless
            // they are last. For example, with 5 words, position 4 is last and keeps its right
            // divider. All other positions show both.
            h.adapterSearchTypeItemLeftDivide.setVisibility(View.GONE);
            if (position + 1 == mHotWordInfos.size()) {
                h.adapterSearchTypeItemRightDivide.setVisibility(View.VISIBLE);
            } else {
                h.adapterSearchTypeItemRightDivide.setVisibility(View.GONE);
            }
        } else {
            h.adapterSearchTypeItemLeftDivide.setVisibility(View.VISIBLE);
            h.adapterSearchTypeItemRightDivide.setVisibility(View.VISIBLE);
        }

        // The handler captures this bind's word and position, and it is attached only if a
        // listener was set beforehand.
        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(h, hotWordInfo, position);
                }
            });
        }
    }

    /**
     * Holds the label and both divider views of adapter_search_type_item.
     */
    private static class SearchTypeViewHolder extends RecyclerView.ViewHolder {

        private View adapterSearchTypeItemLeftDivide;
        private TextView adapterSearchTypeItemName;
        private View adapterSearchTypeItemRightDivide;

        public SearchTypeViewHolder(View itemView) {
            super(itemView);
            adapterSearchTypeItemLeftDivide = itemView.findViewById(R.id.adapter_search_type_item_left_divide);
            adapterSearchTypeItemName = (TextView) itemView.findViewById(R.id.adapter_search_type_item_name);
            adapterSearchTypeItemRightDivide = itemView.findViewById(R.id.adapter_search_type_item_right_divide);
        }
    }

    @Override
    public int getItemCount() {
        return mHotWordInfos.size();
    }

    public void clear() {
        mHotWordInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing words and requires a non-null list.
     */
    public void addAll(List<HotWordInfo> hotWordInfos) {
        mHotWordInfos.addAll(hotWordInfos);
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
