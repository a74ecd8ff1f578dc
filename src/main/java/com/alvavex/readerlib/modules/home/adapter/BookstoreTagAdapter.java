/*
 * Shows tags in a RecyclerView in one of two modes fixed at construction. In choose mode each tag
 * has a remove icon, except when only one tag is left. In the other mode the remove icon is
 * hidden. Taps on a row go to the RecyclerOnItemClickListener, and taps on the remove icon go to
 * OnRemoveTagClickListener. Both listeners must be set before rows bind to reach those rows. The
 * list changes through clear(), addAll() and add(), and each of these rebinds every row.
 */
package com.alvavex.readerlib.modules.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.home.bean.BookstoreTag;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BookstoreTagAdapter extends RecyclerView.Adapter {
    private List<BookstoreTag> mListBeans = new ArrayList<>();
    private Context mContext;
    private RecyclerOnItemClickListener mOnItemClickListener;
    private OnRemoveTagClickListener mOnRemoveTagClickListener;
    /**
     * Set once in the constructor and read on every bind to choose between the choose-mode and
     * plain display.
     */
    private boolean isChooseTags;

    public BookstoreTagAdapter(Context context, boolean isChooseTags) {
        mContext = context;
        this.isChooseTags = isChooseTags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.adapter_bookstore_tag_item, null);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TagViewHolder viewHolder = (TagViewHolder) holder;
        // Each branch sets both the text colour and the icon visibility, because a reused holder
        // may still carry the disabled look from an earlier bind.
        if (isChooseTags) {
            viewHolder.tagName.setTextColor(UIUtils.getColor(R.color.bookstore_tag_color));
            viewHolder.removeTag.setVisibility(View.VISIBLE);
            // The only remaining chosen tag cannot be removed
            if (position == 0 && getItemCount() == 1) {
                viewHolder.removeTag.setVisibility(View.GONE);
                viewHolder.tagName.setTextColor(UIUtils.getColor(R.color.bookstore_tag_disable_color));
            }
        } else {
            viewHolder.tagName.setTextColor(UIUtils.getColor(R.color.bookstore_tag_color));
            viewHolder.removeTag.setVisibility(View.GONE);

        }
        // When the tag is null or its name is empty, the name view keeps whatever text it had from
        // an earlier bind.
        final BookstoreTag tag = mListBeans.get(position);
        if (tag != null && !TextUtils.isEmpty(tag.tagName)) {
            viewHolder.tagName.setText(tag.tagName);
        }
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder, tag, position);
                }
            });
        }
        // This listener is also attached when the icon is GONE, but a GONE view cannot be tapped.
        if (mOnRemoveTagClickListener != null) {
            viewHolder.removeTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the tag and position captured when this row was bound.
                    mOnRemoveTagClickListener.onRemoveTagClick(tag, position);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return mListBeans.size();
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagName;
        private ImageView removeTag;

        public TagViewHolder(View view) {
            super(view);
            tagName = (TextView) view.findViewById(R.id.adapter_bookstore_tag_name);
            removeTag = (ImageView) view.findViewById(R.id.adapter_bookstore_remove_tag);
        }
    }

    public void clear() {
        mListBeans.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<BookstoreTag> listBeans) {
        mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Rebinding every row also refreshes the first row: going from one tag to two makes its remove
     * icon visible again.
     */
    public void add(BookstoreTag bean) {
        mListBeans.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself; changes made through it need a notify call to show.
     */
    public List<BookstoreTag> getData() {
        return mListBeans;
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRemoveTagClickListener(OnRemoveTagClickListener listener) {
        mOnRemoveTagClickListener = listener;
    }


    /**
     * Called with the bound tag and position when its remove icon is tapped.
     */
    public interface OnRemoveTagClickListener {
        void onRemoveTagClick(BookstoreTag tag, int position);
    }
}
