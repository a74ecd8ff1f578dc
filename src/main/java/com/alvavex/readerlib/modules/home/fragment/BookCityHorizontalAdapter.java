/*
 * Binds a list of book-city entries into horizontal cells, each showing a cover loaded through
 * FrescoUtil and a book name, and forwards taps to the shared list-fragment listener. The adapter
 * keeps the caller's list by reference, so addAll and clear change that same list and then refresh
 * every cell with notifyDataSetChanged. Cell alignment follows the bound position, so the first
 * three cells line up left, centre and right across the row.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BookCityHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held without copying; getItemCount and onBindViewHolder read it directly, so it must not be
     * null once the adapter is attached.
     */
    private List<BookCityInfo.BookCityDetailInfo> mValues;
    private BookCityBaseAdapter.OnListFragmentInteractionListener mListener;

    public BookCityHorizontalAdapter(List<BookCityInfo.BookCityDetailInfo> bookCityDetailInfos, BookCityBaseAdapter.OnListFragmentInteractionListener listener) {
        mValues = bookCityDetailInfos;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_book_city_item_horizontal_item, parent, false);
        return new ItemHorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ItemHorizontalViewHolder, whatever
        // the viewType.
        final ItemHorizontalViewHolder viewHolder = (ItemHorizontalViewHolder) holder;
        viewHolder.mItem = mValues.get(position);

        FrescoUtil.ImageLoader(viewHolder.mItemImg,viewHolder.mItem.coverUrl);

        viewHolder.mItemName.setText(viewHolder.mItem.bookName);

        // 设置item容器方向：中间&末位，中间&末位容器方向为水平居中和右对齐
        switch (position) {
            case 1:
                viewHolder.mItemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                viewHolder.mItemContainer.setGravity(Gravity.RIGHT);
                break;
            // Position 0 and every position from 3 upward land here; gravity is set on every bind
            // because a recycled holder may still carry CENTER_HORIZONTAL or RIGHT from an earlier
            // position.
            default:
                viewHolder.mItemContainer.setGravity(Gravity.LEFT);
                break;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the holder when the tap happens, so after a rebind the
                // click reports the entry now shown; with a null listener taps do nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListClickListener(viewHolder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void addAll(List<BookCityInfo.BookCityDetailInfo> bookCityDetailInfos) {
        // A null list is ignored with no refresh, while an empty list still triggers a full
        // refresh.
        if (null != bookCityDetailInfos) {
            mValues.addAll(bookCityDetailInfos);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // Skips the refresh when the list is already empty.
        if (!mValues.isEmpty()) {
            mValues.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the container, cover and name views once per inflated cell; mItem is reassigned on
     * each bind and read again by the click listener.
     */
    public class ItemHorizontalViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout mItemContainer;
        public final SimpleDraweeView mItemImg;
        public final TextView mItemName;
        public BookCityInfo.BookCityDetailInfo mItem;

        public ItemHorizontalViewHolder(View itemView) {
            super(itemView);
            mItemContainer = (LinearLayout) itemView.findViewById(R.id.book_city_item_horizontal_item_container);
            mItemImg = (SimpleDraweeView) itemView.findViewById(R.id.book_city_item_horizontal_item_img);
            mItemName = (TextView) itemView.findViewById(R.id.book_city_item_horizontal_item_name);
        }
    }
}
