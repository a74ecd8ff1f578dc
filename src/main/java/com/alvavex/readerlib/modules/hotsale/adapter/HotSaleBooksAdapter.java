/*
 * Binds a list of HotSaleBook entries into RecyclerView rows that show author, title, a flattened
 * intro and a cover loaded through FrescoUtil at the 70 by 94 size. Callers fill the backing list
 * with addAll and empty it with clear, and each call triggers a full notifyDataSetChanged so every
 * visible row rebinds. When a click listener is set, each bound row forwards taps with its book
 * and position.
 */
package com.alvavex.readerlib.modules.hotsale.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HotSaleBooksAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; addAll copies the given list's elements in, so later changes to the
     * caller's list are not seen here.
     */
    private List<HotSaleBook> mListBeans = new ArrayList<>();

    private Context mContext;

    private static final int IMG_WIDTH = 70;
    private static final int IMG_HEIGHT = 94;

    public HotSaleBooksAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.adapter_hot_sale_book_item, null);
        return new HotSaleBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HotSaleBookViewHolder viewHolder = (HotSaleBookViewHolder) holder;
        final HotSaleBook hotSaleBook = mListBeans.get(position);

        // A null entry leaves the row blank. The click listener below is still attached and
        // receives null as the item.
        viewHolder.hotSaleBookAuther.setText("");
        // Holders are recycled, so every field is reset first; without this, a book with an empty
        // bookName would still show the title of the book the holder showed before.
        viewHolder.hotSaleBookName.setText("");
        viewHolder.hotSaleBookInfo.setText("");
        // Clearing the image URI removes a recycled holder's old cover when this book has no
        // coverUrl.
        viewHolder.hotSaleBookCover.setImageURI((Uri) null);
        if (hotSaleBook != null) {
            if (!TextUtils.isEmpty(hotSaleBook.authorName)){
                viewHolder.hotSaleBookAuther.setText(hotSaleBook.authorName);
            }

            if (!TextUtils.isEmpty(hotSaleBook.coverUrl)){
                FrescoUtil.ImageLoader(viewHolder.hotSaleBookCover,hotSaleBook.coverUrl
                        ,IMG_WIDTH,IMG_HEIGHT);
            }

            if (!TextUtils.isEmpty(hotSaleBook.bookName)) {
                viewHolder.hotSaleBookName.setText(hotSaleBook.bookName);
            }

            if (!TextUtils.isEmpty(hotSaleBook.briefIntroduction)) {
                // Every tab, carriage return and line feed is removed without inserting a space,
                // so "Part one\nPart two " becomes "Part onePart two".
                viewHolder.hotSaleBookInfo.setText(hotSaleBook.briefIntroduction.replaceAll("\\t|\\r|\\n", "").trim());
            }
        }

        // Only rows bound after a listener is set get a handler, and setting it to null later
        // leaves handlers already attached in place.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; because clear and addAll rebind every
                    // row, it stays in step with the list.
                    mOnItemClickListener.onItemClick(viewHolder, hotSaleBook, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mListBeans.size();
    }

    public void clear() {
        mListBeans.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<HotSaleBook> listBeans) {
        mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    private static class HotSaleBookViewHolder extends RecyclerView.ViewHolder {
        private TextView hotSaleBookAuther;
        private TextView hotSaleBookInfo;
        private TextView hotSaleBookName;
        private SimpleDraweeView hotSaleBookCover;

        public HotSaleBookViewHolder(View view) {
            super(view);
            hotSaleBookAuther = (TextView) view.findViewById(R.id.hot_sale_book_auther);
            hotSaleBookInfo = (TextView) view.findViewById(R.id.hot_sale_book_info);
            hotSaleBookName = (TextView) view.findViewById(R.id.hot_sale_book_name);
            hotSaleBookCover = (SimpleDraweeView) view.findViewById(R.id.hot_sale_book_cover);
        }
    }

    private RecyclerOnItemClickListener mOnItemClickListener;

    /**
     * Set this before data arrives so that every row gets its click handler when it binds.
     */
    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
