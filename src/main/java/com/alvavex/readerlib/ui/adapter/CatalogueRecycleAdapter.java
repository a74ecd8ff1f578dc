/*
 * Lists a book's chapters with name and page count, marks the chapter passed in as current, and
 * shows a lock icon with grey text for chapters whose isPay is 0. The listener is not attached to
 * any view; onBindViewHolder calls it directly, once per bound row. It gets null arguments for
 * chapters whose isPay is 0, and the row view and chapter otherwise. Because binding happens on
 * scroll and refresh, the listener can fire many times for the same chapter.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.ChapterInfo;

import java.util.List;

public class CatalogueRecycleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ChapterInfo> mChapterInfoList;
    private OnItemClickListener onItemClickListener;
    /**
     * The chapter shown as current, compared with each row through ChapterInfo.equals.
     */
    private ChapterInfo mChapterInfo;

    public CatalogueRecycleAdapter(Context context, List<ChapterInfo> catalogueTitleBeanList, ChapterInfo chapterInfo) {
        this.context = context;
        mChapterInfoList = catalogueTitleBeanList;
        mChapterInfo = chapterInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.catalogue_title, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ChapterInfo chapterInfo = mChapterInfoList.get(position);



        // INVISIBLE keeps the indicator's space, so titles line up whether or not the row is
        // current.
        if (chapterInfo.equals(mChapterInfo)) {
            viewHolder.chapterIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chapterIndicator.setVisibility(View.INVISIBLE);
        }
        viewHolder.title.setText(chapterInfo.chapterName);
        // Concatenating with an empty string turns the page count into text; an int passed alone
        // to setText would be read as a string resource id.
        viewHolder.page.setText(chapterInfo.chapterPageNum + "");

        // An isPay of 0 shows the lock and grey text; any other value hides the lock with GONE and
        // uses black text. Both branches set every color, so a recycled row never keeps the other
        // state's look.
        if (chapterInfo.isPay == 0){
            viewHolder.chapterLock.setVisibility(View.VISIBLE);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.chapter_and_time));
            viewHolder.page.setTextColor(context.getResources().getColor(R.color.chapter_and_time));
            if (onItemClickListener != null){
                onItemClickListener.onItemClick(null, null);
            }
        }else {
            viewHolder.chapterLock.setVisibility(View.GONE);
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.page.setTextColor(context.getResources().getColor(R.color.black));
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(viewHolder.itemView, chapterInfo);
        }

    }

    @Override
    public int getItemCount() {
        return mChapterInfoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ChapterInfo chapterInfo);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView page;
        public ImageView chapterIndicator;
        public ImageView chapterLock;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.book_title);
            page = (TextView) itemView.findViewById(R.id.book_title_page);
            chapterIndicator = (ImageView) itemView.findViewById(R.id.chapter_indicator);
            chapterLock = (ImageView) itemView.findViewById(R.id.chapter_lock);
        }
    }
}
