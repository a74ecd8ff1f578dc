/*
 * Shows recommended books in a RecyclerView from a list that the adapter owns and that starts
 * empty. Callers fill it with addAll and empty it with clear, and each call redraws every row.
 * Each bind copies the author, name, cover and a whitespace-stripped introduction into the row's
 * views. If a listener has been set, the bind also hooks a click that reports the holder, the item
 * and the position.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RecommendBooksAdapter extends RecyclerView.Adapter {

    /**
     * addAll copies the caller's items into this list, so later changes to the caller's list do
     * not reach it.
     */
    private List<GetUserResourceInfo> mListBeans = new ArrayList<>();
    private Context mContext;
    /** 加载图片的比例 */
    private final static int IMG_WIDTH = 100;
    private final static int IMG_HEIGHT = 150;
    private RecyclerOnItemClickListener mOnItemClickListener;

    public RecommendBooksAdapter(Context context) {
        mContext = context;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent creates no parent layout params for the row root.
        View view = View.inflate(mContext, R.layout.adapter_recommend_book_item, null);
        RecommendBookViewHolder viewHolder = new RecommendBookViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecommendBookViewHolder viewHolder = (RecommendBookViewHolder) holder;
        final GetUserResourceInfo getUserResourceInfo = mListBeans.get(position);
        if (getUserResourceInfo != null) {
            // Empty fields are cleared, so a recycled holder shows nothing from its previous item.
            if (!TextUtils.isEmpty(getUserResourceInfo.author)) {
                viewHolder.bookAuther.setText(getUserResourceInfo.author);
            } else {
                viewHolder.bookAuther.setText("");
            }

            if (!TextUtils.isEmpty(getUserResourceInfo.coverUrl)) {
                // The cover is loaded through FrescoUtil with the 100 by 150 pair declared above.
                FrescoUtil.ImageLoader(viewHolder.bookCover, getUserResourceInfo.coverUrl, IMG_WIDTH, IMG_HEIGHT);
            } else {
                // A null controller detaches any earlier image, so a recycled row without a cover
                // does not keep the last cover shown.
                viewHolder.bookCover.setController(null);
            }

            if (!TextUtils.isEmpty(getUserResourceInfo.bookName)) {
                viewHolder.bookName.setText(getUserResourceInfo.bookName);
            } else {
                viewHolder.bookName.setText("");
            }

            if (!TextUtils.isEmpty(getUserResourceInfo.briefIntroduction)) {
                // Tabs, carriage returns and newlines are removed rather than turned into spaces,
                // and then the ends are trimmed, so " Intro\nText\t" becomes "IntroText".
                viewHolder.bookInfo.setText(
                    getUserResourceInfo.briefIntroduction.replaceAll("\\t|\\r|\\n", "").trim());
            } else {
                viewHolder.bookInfo.setText("");
            }
        }

        // The listener is read at bind time. One set later only reaches rows bound after that, and
        // a row bound while it was null keeps whatever click listener it had before.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // position is the value captured at bind time, not the holder's current
                    // adapter position.
                    mOnItemClickListener.onItemClick(viewHolder, getUserResourceInfo, position);
                }
            });
        }
    }

    @Override public int getItemCount() {
        return mListBeans.size();
    }

    /**
     * 清空列表
     */
    public void clear() {
        this.mListBeans.clear();
        // Every row is redrawn because no finer change notice is sent.
        notifyDataSetChanged();
    }

    public void addAll(List<GetUserResourceInfo> listBeans) {
        // Items are appended after the existing ones, and a null list throws from
        // ArrayList.addAll.
        this.mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * 设置条目点击监听
     */
    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private static class RecommendBookViewHolder extends RecyclerView.ViewHolder {

        private TextView bookAuther, bookInfo, bookName;
        private SimpleDraweeView bookCover;

        public RecommendBookViewHolder(View view) {
            super(view);
            bookAuther = (TextView) view.findViewById(R.id.tv_shelf_author);
            bookInfo = (TextView) view.findViewById(R.id.tv_shelf_content);
            bookName = (TextView) view.findViewById(R.id.tv_shelf_bookname);
            bookCover = (SimpleDraweeView) view.findViewById(R.id.sdv_shelf_book_recom);
        }
    }
}
