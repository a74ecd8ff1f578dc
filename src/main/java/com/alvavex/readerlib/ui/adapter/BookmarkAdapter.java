/*
 * Shows a list of bookmarks as rows with a chapter title, the bookmarked text and the elapsed
 * time, and reports taps and long presses to listeners set by the caller, identified by adapter
 * position. The adapter keeps the caller's list as given, not a copy. remove() deletes from that
 * list and notifies RecyclerView. Rebinding the rows after the removed one keeps the position
 * captured in each row's listeners in line with the list. Both listeners are called without a null
 * check, so they must be set before any row can be tapped or long-pressed.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.util.CreateTimeUtils;

import java.util.List;
import java.util.Locale;

public class BookmarkAdapter extends RecyclerView.Adapter {

    private List<BookMarkInfo> bookmarkBeanList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Created on the first bind and reused for every later row.
     */
    private CreateTimeUtils mCreateTimeUtils;

    public BookmarkAdapter(Context context, List<BookMarkInfo> bookmarkBeanList) {
        mContext = context;
        this.bookmarkBeanList = bookmarkBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(android.view.View.inflate(mContext, R.layout
                .catalogue_bookmarks, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        BookMarkInfo bookmarkBean = bookmarkBeanList.get(position);

        // An empty or null marksContent clears the text, so a recycled row shows no stale excerpt
        // from its earlier bookmark.
        if (!TextUtils.isEmpty(bookmarkBean.marksContent)) {
            // Only when the default language is zh are tabs, carriage returns and line feeds
            // removed, so a multi-line excerpt shows as one line; other languages keep the text as
            // is.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                viewHolder.bookContent.setText(bookmarkBean.marksContent.replaceAll("\\t|\\r|\\n",
                        ""));
                viewHolder.title.setText("第" + bookmarkBean.chapterSerialNumber + "章");
            } else {
                viewHolder.bookContent.setText(bookmarkBean.marksContent);
                viewHolder.title.setText("Chapter " + bookmarkBean.chapterSerialNumber);
            }
        } else {
            viewHolder.bookContent.setText("");
        }

        // The title is set again here whatever the content, so this check decides what finally
        // shows. Only language zh with country CN gives '第N章'. For example, zh_TW yields language
        // 'zh' and country 'tw', stays 'zh', and shows 'Chapter N'.
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry().toLowerCase();
        if ("zh".equals(language) && "cn".equals(country)) {
            language = "zh-CN";
        }

        if (language.equals("zh-CN")) {
            viewHolder.title.setText("第" + bookmarkBean.chapterSerialNumber + "章");
        } else {
            viewHolder.title.setText("Chapter " + bookmarkBean.chapterSerialNumber);
        }

        if (mCreateTimeUtils == null) {
            mCreateTimeUtils = new CreateTimeUtils();
        }
        viewHolder.addTime.setText(mCreateTimeUtils.getTimeElapse(bookmarkBean.modifyTime));

        // The bookmark is stored on the row view, so code holding only the view can get back to
        // its bookmark.
        viewHolder.itemView.setTag(bookmarkBean);

        // position is fixed when the row binds, and it matches the list only while rows are
        // rebound after changes, which remove() ensures.
        viewHolder.itemView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClickListener.onItemLongClick(v, position);
                //返回 true 表示消耗了事件
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarkBeanList.size();
    }

    /**
     * Removes the bookmark at position from the shared list, then tells RecyclerView. For example,
     * with 5 items, remove(1) leaves 4 and rebinds positions 1 to 3, so their captured positions
     * shift down by one. The position must be from 0 to size-1, or List.remove throws before any
     * notification.
     */
    public void remove(int position) {
        bookmarkBeanList.remove(position);

        notifyItemRemoved(position);
        notifyItemRangeChanged(position, bookmarkBeanList.size() - position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView bookContent;
        private TextView addTime;

        public ViewHolder(View itemView) {
            super(itemView);
            bookContent = (TextView) itemView.findViewById(R.id.bookmark_book_content);
            title = (TextView) itemView.findViewById(R.id.bookmark_title);
            addTime = (TextView) itemView.findViewById(R.id.bookmark_add_time);
        }
    }
}
