/*
 * Shows best-selling books with cover, name, author, short introduction and category, and opens
 * the detail screen of the tapped book. The context given to the constructor both inflates the
 * rows and is cast to Activity for that jump, so it must be an Activity.
 */
package com.alvavex.readerlib.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HotSellListAdapter extends RecyclerView.Adapter {
    //图片默认大小
    public int IMG_WIDTH = 49;
    public int IMG_HEIGHT = 73;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<HotSaleBook> mList;
    private Context mContext;

    public HotSellListAdapter(List<HotSaleBook> hotSaleBooks, Context context) {
        mList = hotSaleBooks;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_select_channel_hot_sell_list, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click handler keeps the book bound to this row.
        final HotSaleBook hotSaleBook = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        FrescoUtil.ImageLoader(viewHolder.sdvImage, hotSaleBook.coverUrl, IMG_WIDTH, IMG_HEIGHT);
        viewHolder.tvBookName.setText(hotSaleBook.bookName);
        viewHolder.tvBookAuthor.setText(hotSaleBook.authorName);
        viewHolder.tvBookIntroduction.setText(hotSaleBook.briefIntroduction);
        viewHolder.tvBookType.setText(hotSaleBook.categoryName);
        // Replaced on every bind, so a recycled row follows the book it currently shows.
        viewHolder.lLItem.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The cast throws ClassCastException at tap time if the adapter was built with a
                // non-Activity context, such as the application context.
                ReaderJumpManager.jumpToBookDetails((Activity) mContext, hotSaleBook.bookId, 5);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lLItem;
        private SimpleDraweeView sdvImage;
        private TextView tvBookType;
        private TextView tvBookName;
        private TextView tvBookIntroduction;
        private TextView tvBookAuthor;

        public ViewHolder(View itemView) {
            super(itemView);
            lLItem = (LinearLayout) itemView.findViewById(R.id.hot_sell_list_ll);
            sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.hot_sell_list_sdv);
            tvBookType = (TextView) itemView.findViewById(R.id.hot_sell_list_tv_book_type);
            tvBookName = (TextView) itemView.findViewById(R.id.hot_sell_list_tv_book_name);
            tvBookIntroduction = (TextView) itemView.findViewById(R.id.hot_sell_list_tv_introduction);
            tvBookAuthor = (TextView) itemView.findViewById(R.id.hot_sell_list_tv_author);
        }
    }
}
