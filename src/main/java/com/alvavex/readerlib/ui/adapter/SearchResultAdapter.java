/*
 * Shows the entries of one SearchResult as RecyclerView rows, one row per element of its list.
 * onCreateViewHolder inflates the search_result layout into a ViewHolder, which looks up the five
 * views once. onBindViewHolder then copies the author, cover, name, download count and
 * introduction of the entry at the given position into those views. Both the item count and each
 * bind read mSearchResult.list, so the SearchResult and its list must stay non-null for the
 * adapter's whole life.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class SearchResultAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private SearchResult mSearchResult;
    /**
     * Target size passed to FrescoUtil.ImageLoader for every cover.
     */
    private static final int IMG_WIDTH = 68, IMG_HEIGHT = 92;

    public SearchResultAdapter(Context context, SearchResult searchResults) {
        mContext = context;
        mSearchResult = searchResults;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params and
        // leaves attaching the row to RecyclerView.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_result, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SearchResult.ListBean listBean = mSearchResult.list.get(position);
        // A null entry leaves the recycled row showing whatever the previous item bound into it.
        if (listBean != null) {
            if (!TextUtils.isEmpty(listBean.author)) {
                viewHolder.searchbookauther.setText(listBean.author);
            } else {
                // Holders are recycled, so empty fields are reset explicitly; otherwise a row
                // would keep the previous item's author.
                viewHolder.searchbookauther.setText("");
            }
            if (!TextUtils.isEmpty(listBean.coverUrl)) {
                FrescoUtil.ImageLoader(viewHolder.searchbookcover, listBean.coverUrl, IMG_WIDTH, IMG_HEIGHT);
            } else {
                // The Uri cast picks the setImageURI overload, and passing null clears a cover
                // left from an earlier item.
                viewHolder.searchbookcover.setImageURI((Uri) null);
            }
            if (!TextUtils.isEmpty(listBean.bookName)) {
                viewHolder.searchbookname.setText(listBean.bookName);
            } else {
                viewHolder.searchbookname.setText("");
            }
            if (!TextUtils.isEmpty(listBean.download + "")) {
                viewHolder.searchbookscore.setText(listBean.download + mContext.getString(R.string.numble_reading));
            }

            if (!TextUtils.isEmpty(listBean.briefIntroduction)) {
                // Tabs, carriage returns and line feeds are deleted rather than replaced by
                // spaces, and outer spaces are then trimmed: "  Intro\tline\n" becomes
                // "Introline".
                viewHolder.searchbookinfo.setText(listBean.briefIntroduction.replaceAll("\\t|\\r|\\n", "").trim());
            } else {
                viewHolder.searchbookinfo.setText("");
            }
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(viewHolder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return mSearchResult.list.size();
    }

    private OnItemClickListener onItemClickListener;


    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView searchbookscore;
        private TextView searchbookauther;
        private TextView searchbookinfo;
        private TextView searchbookname;
        private SimpleDraweeView searchbookcover;


        public ViewHolder(View itemView) {
            super(itemView);
            searchbookscore = itemView.findViewById(R.id.search_book_score);
            searchbookauther = itemView.findViewById(R.id.search_book_auther);
            searchbookinfo = itemView.findViewById(R.id.search_book_info);
            searchbookname = itemView.findViewById(R.id.search_bookname);
            searchbookcover = itemView.findViewById(R.id.search_book_cover);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
