/*
 * Shows free books as a cover image plus a name, and opens the book's detail screen when a row is
 * tapped. Covers load through FrescoUtil.ImageLoader at the size held in IMG_WIDTH and IMG_HEIGHT.
 * Those fields are public and not final, so a caller can change the requested size before rows
 * bind.
 */
package com.alvavex.readerlib.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FreeBookAdapter extends RecyclerView.Adapter {
    //图片默认大小
    public int IMG_WIDTH = 90;
    public int IMG_HEIGHT = 120;
    private Activity mContext;
    private List<BookRackInfo> mList;

    /**
     * The list is kept as given, not copied, so changes to it show only after the caller notifies
     * the adapter.
     */
    public FreeBookAdapter(List<BookRackInfo> topicList, Activity context) {
        mList = topicList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_select_channel_free_book, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener created below can reach this row's book.
        final BookRackInfo bookRackInfo = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        FrescoUtil.ImageLoader(viewHolder.sdvImage, bookRackInfo.coverUrl, IMG_WIDTH, IMG_HEIGHT);
        viewHolder.mTvBookName.setText(bookRackInfo.bookName);


        // Each bind replaces the listener, so a recycled row opens the book it now shows. The
        // Activity, the book id and 11 are handed to ReaderJumpManager.jumpToBookDetails.
        viewHolder.lLItem.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToBookDetails(mContext, bookRackInfo.bookId, 11);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return mList != null ? mList.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout lLItem;
        private SimpleDraweeView sdvImage;
        private TextView mTvBookName;

        public ViewHolder(View itemView) {
            super(itemView);
            lLItem = (RelativeLayout) itemView.findViewById(R.id.free_book_ll);
            sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.book_cover_sec);
            mTvBookName = (TextView) itemView.findViewById(R.id.book_cover_tv_sec);
        }
    }

}
