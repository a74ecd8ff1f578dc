/*
 * Lists book search results, one row per SearchResult.ListBean, showing author, cover, read count,
 * a cleaned introduction and a free or VIP badge. Rows are appended through addAll or updateList
 * and removed only by clear. updateList also stores the hasMore flag. A click listener set before
 * binding receives the bound bean and its position.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果界面Adapter
 */
public class SearchBooksAdapter extends RecyclerView.Adapter {

    private List<SearchResult.ListBean> mListBeans = new ArrayList<>();

    private RecyclerOnItemClickListener mOnItemClickListener;

    private Context mContext;

    private boolean hasMore = true;

    private boolean fadeTips = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Size passed with the cover URL to FrescoUtil.ImageLoader for books whose bookType is not 1.
     */
    private static final int IMG_WIDTH = 70;
    private static final int IMG_HEIGHT = 94;

    public SearchBooksAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = View.inflate(mContext, R.layout.search_result, null);
        return new SearchBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SearchBookViewHolder viewHolder = (SearchBookViewHolder) holder;
        final SearchResult.ListBean listBean;
        listBean = mListBeans.get(position);

        // A null bean leaves the recycled row's previous content in place. The click listener is
        // still attached and receives null.
        if (listBean != null) {

            // Each text view is set on every bind, even to "", so no text carries over from the
            // row the holder showed before.
            if (!TextUtils.isEmpty(listBean.author)) {
                viewHolder.searchbookauther.setText(listBean.author);
            } else {
                viewHolder.searchbookauther.setText("");
            }

            // bookType 1 shows the paper-book mark and loads the cover through getCutImg. Other
            // types use the fixed IMG_WIDTH by IMG_HEIGHT size. An empty URL clears the image with
            // a null Uri in both cases.
            if (listBean.bookType == 1) {
                viewHolder.searchPaperBookMark.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(listBean.coverUrl)) {
                    FrescoUtil.getCutImg(viewHolder.searchbookcover, listBean.coverUrl, 50, 0);
                } else {
                    viewHolder.searchbookcover.setImageURI((Uri) null);
                }
            } else {
                viewHolder.searchPaperBookMark.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(listBean.coverUrl)) {
                    FrescoUtil.ImageLoader(viewHolder.searchbookcover, listBean.coverUrl, IMG_WIDTH, IMG_HEIGHT);
                } else {
                    viewHolder.searchbookcover.setImageURI((Uri) null);
                }
            }

            if (!TextUtils.isEmpty(listBean.bookName)) {
                viewHolder.searchbookname.setText(listBean.bookName);
            } else {
                viewHolder.searchbookname.setText("");
            }

            // A download count of 0 hides the line. Otherwise it shows the number followed by the
            // numble_reading string.
            if (listBean.download != 0) {
                viewHolder.searchbookscore.setVisibility(View.VISIBLE);
                viewHolder.searchbookscore.setText(listBean.download + mContext.getString(R.string.numble_reading));
            } else {
                viewHolder.searchbookscore.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(listBean.briefIntroduction)) {
                // Tabs, carriage returns and newlines are removed rather than turned into spaces,
                // so "a\nb" becomes "ab". Outer whitespace is then trimmed.
                viewHolder.searchbookinfo.setText(listBean.briefIntroduction.replaceAll("\\t|\\r|\\n", "").trim());
            } else {
                viewHolder.searchbookinfo.setText("");
            }

            // isFree takes priority: a book with both isFree and isVipFree set to 1 shows the free
            // badge. A book with neither set hides the badge.
            if (listBean.isFree == 1) { //1 免费阅读
                viewHolder.typeImg.setVisibility(View.VISIBLE);
                viewHolder.typeImg.setImageResource(R.mipmap.search_free);
            } else {
                if (listBean.isVipFree == 1) { //1 vip免费
                    viewHolder.typeImg.setVisibility(View.VISIBLE);
                    viewHolder.typeImg.setImageResource(R.mipmap.search_vip);
                } else { //收费
                    viewHolder.typeImg.setVisibility(View.GONE);
                }
            }
        }
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder, listBean, position);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return mListBeans.size();
    }

    /**
     * 搜索结果class
     */
    private static class SearchBookViewHolder extends RecyclerView.ViewHolder {
        private TextView searchbookscore;
        private TextView searchbookauther;
        private TextView searchbookinfo;
        private TextView searchbookname;
        private SimpleDraweeView searchbookcover;
        private ImageView searchPaperBookMark;//纸质书标签
        private ImageView typeImg;
        private TextView openTv;

        public SearchBookViewHolder(View view) {
            super(view);
            searchbookscore = (TextView) view.findViewById(R.id.search_book_score);
            searchbookauther = (TextView) view.findViewById(R.id.search_book_auther);
            searchbookinfo = (TextView) view.findViewById(R.id.search_book_info);
            searchbookname = (TextView) view.findViewById(R.id.search_bookname);
            searchbookcover = (SimpleDraweeView) view.findViewById(R.id.search_book_cover);
            searchPaperBookMark = (ImageView) view.findViewById(R.id.search_paper_book_mark);
            typeImg = (ImageView) view.findViewById(R.id.typeImg);
            openTv = (TextView) view.findViewById(R.id.openTv);
        }
    }


    public boolean isFadeTips() {
        return fadeTips;
    }

    public void clear() {
        mListBeans.clear();
        notifyDataSetChanged();
    }

    /**
     * Requires a non-null list, unlike updateList.
     */
    public void addAll(List<SearchResult.ListBean> listBeans) {
        mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Accepts a null list and still records hasMore and refreshes. New rows are appended after the
     * existing ones.
     */
    public void updateList(List<SearchResult.ListBean> listBeans, boolean hasMore) {
        if (listBeans != null) {
            mListBeans.addAll(listBeans);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
