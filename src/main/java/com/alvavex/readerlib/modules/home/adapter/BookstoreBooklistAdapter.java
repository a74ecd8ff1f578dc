/*
 * Shows a list of books in a RecyclerView, one row per book with a cover image, name, author and
 * short introduction. The rows come from mListBeans, which changes only through clear() and
 * addAll() or through the live list that getData() returns. clear() and addAll() each call
 * notifyDataSetChanged(), so every visible row is bound again. onBindViewHolder blanks all four
 * views before it fills them. Set the click listener before rows bind, because rows that are
 * already bound get it only when they are bound again.
 */
package com.alvavex.readerlib.modules.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBook;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BookstoreBooklistAdapter extends RecyclerView.Adapter {
    private ArrayList<BookstoreTagBook> mListBeans = new ArrayList<>();
    private Context mContext;
    /**
     * Width and height passed with the cover URL to FrescoUtil.ImageLoader for every row.
     */
    private static final int IMG_WIDTH = 70;
    private static final int IMG_HEIGHT = 94;
    private RecyclerOnItemClickListener mOnItemClickListener;

    public BookstoreBooklistAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not resolved
        // against the RecyclerView.
        View view = View.inflate(mContext, R.layout.adapter_hot_sale_book_item, null);
        return new BooklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BooklistViewHolder viewHolder = (BooklistViewHolder) holder;
        // position indexes mListBeans directly. A null entry leaves all fields blank but still
        // gets the click listener, which then receives null.
        final BookstoreTagBook hotSaleBook = mListBeans.get(position);
        // Holders are reused, so blanking first matters: without it, a book with no author or
        // cover would show the previous book's values.
        viewHolder.auther.setText("");
        viewHolder.bookCover.setImageURI((Uri) null);
        viewHolder.bookName.setText("");
        viewHolder.bookInfo.setText("");
        if (hotSaleBook != null) {
            if (!TextUtils.isEmpty(hotSaleBook.author)) {
                viewHolder.auther.setText(hotSaleBook.author);
            }
            if (!TextUtils.isEmpty(hotSaleBook.coverUrl)) {
                FrescoUtil.ImageLoader(viewHolder.bookCover, hotSaleBook.coverUrl, IMG_WIDTH, IMG_HEIGHT);
            }
            if (!TextUtils.isEmpty(hotSaleBook.bookName)) {
                viewHolder.bookName.setText(hotSaleBook.bookName);
            }
            if (!TextUtils.isEmpty(hotSaleBook.briefIntroduction)) {
                // Tabs, carriage returns and newlines are deleted, not turned into spaces, and
                // then the ends are trimmed; for example "\tShort\r\nstory " becomes "Shortstory".
                viewHolder.bookInfo.setText(hotSaleBook.briefIntroduction.replaceAll("\\t|\\r|\\n", "").trim());
            }
        }
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book and position are the ones captured when this row was bound.
                    mOnItemClickListener.onItemClick(viewHolder, hotSaleBook, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListBeans.size();
    }

    private static class BooklistViewHolder extends RecyclerView.ViewHolder {
        private TextView auther;
        private TextView bookInfo;
        private TextView bookName;
        private SimpleDraweeView bookCover;

        public BooklistViewHolder(View view) {
            super(view);
            auther = (TextView) view.findViewById(R.id.hot_sale_book_auther);
            bookInfo = (TextView) view.findViewById(R.id.hot_sale_book_info);
            bookName = (TextView) view.findViewById(R.id.hot_sale_book_name);
            bookCover = (SimpleDraweeView) view.findViewById(R.id.hot_sale_book_cover);
        }
    }

    public void clear() {
        mListBeans.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<BookstoreTagBook> listBeans) {
        // Appends after the current entries; call clear() first to replace the list. Passing null
        // makes ArrayList.addAll throw.
        mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself; changes made through it show only after the adapter is
     * notified.
     */
    public ArrayList<BookstoreTagBook> getData() {
        return mListBeans;
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

}
