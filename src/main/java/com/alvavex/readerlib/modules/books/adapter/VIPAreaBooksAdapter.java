/*
 * Shows a list of BookRackInfo entries in a RecyclerView, each row with the book name and a cover
 * image loaded through FrescoUtil at a fixed 100 by 132 size. Callers replace the content with
 * clear followed by addAll, and each of those calls redraws the whole list. One optional click
 * listener receives the row's holder, its item and its position.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class VIPAreaBooksAdapter extends RecyclerView.Adapter {
    private static final int IMG_WIDTH = 100;
    private static final int IMG_HEIGHT = 132;
    private Context mContext;
    private List<BookRackInfo> mBookRackInfos = new ArrayList<>();
    private RecyclerOnItemClickListener mOnItemClickListener;

    public VIPAreaBooksAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent view and is not attached here; the RecyclerView
        // attaches it later.
        View v = View.inflate(mContext, R.layout.adapter_vip_area_books,null);
        return new AreaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookRackInfo bookRackInfo = mBookRackInfos.get(position);
        final AreaViewHolder h = (AreaViewHolder) holder;
        h.vipAreaBooksName.setText(bookRackInfo.bookName);
        FrescoUtil.ImageLoader(h.vipAreaBooksCover, bookRackInfo.coverUrl, IMG_WIDTH, IMG_HEIGHT);
        // The click handler is only set if a listener exists at bind time, so a listener
        // registered later reaches a row only when that row is bound again.
        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the one captured when the row was bound.
                    mOnItemClickListener.onItemClick(h, bookRackInfo, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBookRackInfos.size();
    }

    public void clear() {
        mBookRackInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and causes no redraw. Items are appended after the current ones, so
     * call clear first to replace the list.
     */
    public void addAll(List<BookRackInfo> bookRackInfos) {
        if (bookRackInfos != null) {
            mBookRackInfos.addAll(bookRackInfos);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Finds both child views once per inflated row, so binding only sets their values.
     */
    private static class AreaViewHolder extends RecyclerView.ViewHolder {
        private TextView vipAreaBooksName;
        private SimpleDraweeView vipAreaBooksCover;

        public AreaViewHolder(View itemView) {
            super(itemView);
            vipAreaBooksName = (TextView) itemView.findViewById(R.id.vip_area_books_name);
            vipAreaBooksCover = (SimpleDraweeView) itemView.findViewById(R.id.vip_area_books_cover);
        }
    }
}
