/*
 * Shows HotSaleCategory names in a RecyclerView and draws one selected position in black and all
 * others in the category color. Data is replaced through clear and addAll, and selectCategory
 * moves the highlight, and each of these calls rebinds every row. A click only reports the
 * category and position to the listener; the highlight changes only when the caller then calls
 * selectCategory.
 */
package com.alvavex.readerlib.modules.hotsale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleCategory;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotSaleCategoryAdapter extends RecyclerView.Adapter {

    private List<HotSaleCategory> mHotSaleCategorys = new ArrayList<>();
    private Context mContext;


    /**
     * Starts at 0, so the first category is highlighted after the first load; a value outside the
     * list highlights nothing.
     */
    private int mSelectPosition = 0;

    public HotSaleCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.adapter_hot_sale_category_item, null);
        return new SearchHotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HotSaleCategory hotSaleCategory = mHotSaleCategorys.get(position);
        final SearchHotViewHolder h = (SearchHotViewHolder) holder;
        // Entries must not be null here, because categoryName is read without a check, unlike in
        // the book adapter.
        h.categoryName.setText(hotSaleCategory.categoryName);

        if (mSelectPosition == position) {
            h.categoryName.setTextColor(UIUtils.getColor(R.color.black));
        } else {
            h.categoryName.setTextColor(UIUtils.getColor(R.color.hot_sale_category_color));
        }

        // Hides the right divider on every fourth item: position 7 gives 8 % 4 == 0 and is hidden,
        // while position 5 gives 6 % 4 == 2 and stays visible.
        if ((position + 1) % 4 == 0) {
            h.rightDivide.setVisibility(View.GONE);
        } else {
            h.rightDivide.setVisibility(View.VISIBLE);
        }

        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(h, hotSaleCategory, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mHotSaleCategorys.size();
    }

    public void clear() {
        mHotSaleCategorys.clear();
        notifyDataSetChanged();
    }


    public void addAll(List<HotSaleCategory> hotSaleCategories) {
        mHotSaleCategorys.addAll(hotSaleCategories);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list rather than a copy; changes made through it reach the adapter
     * without any notify call.
     */
    public List<HotSaleCategory> getData() {
        return mHotSaleCategorys;
    }

    /**
     * No range check is done, and a full rebind is needed so the old row loses its black text and
     * the new row gains it.
     */
    public void selectCategory(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }


    private static class SearchHotViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private TextView rightDivide;

        public SearchHotViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.adapter_hot_sale_category_item_name);
            rightDivide = (TextView) itemView.findViewById(R.id.adapter_hot_sale_category_item_right_divide);
        }
    }

    private RecyclerOnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
