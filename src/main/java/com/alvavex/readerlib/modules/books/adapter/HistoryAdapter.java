/*
 * RecyclerView adapter showing a list of strings, each row a single-line TextView built in code.
 * The data changes only through addAll and clear, and each is followed by notifyDataSetChanged. A
 * tap on a row reports the holder, the word and the position to the RecyclerOnItemClickListener
 * that was set when the row was bound.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Words searched before, one per row. Rows accumulate across addAll calls until clear() is called.
 */
public class HistoryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private RecyclerOnItemClickListener mOnItemClickListener;
    private List<String> mHistories = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(mContext);
        // Sizes are converted from dp with ScreenUtils: 15 dp of side padding and a 44 dp row
        // height.
        int horizontal = ScreenUtils.dp2px(mContext, 15);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(mContext, 44)));
        name.setPadding(horizontal, 0, horizontal, 0);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        return new HistoryViewHolder(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // word and position are final, so the click handler reports the values of this binding.
        final String word = mHistories.get(position);
        final HistoryViewHolder h = (HistoryViewHolder) holder;
        h.name.setText(word);
        // Clearing the handler keeps a recycled row from firing an earlier handler, which would
        // call the now-null listener.
        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(h, word, position);
                }
            });
        } else {
            h.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mHistories.size();
    }

    public void clear() {
        mHistories.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends instead of replacing; call clear() first to show a fresh list.
     */
    public void addAll(List<String> histories) {
        // histories must not be null, because ArrayList.addAll throws NullPointerException on a
        // null collection.
        mHistories.addAll(histories);
        notifyDataSetChanged();
    }

    /**
     * This takes effect only for rows bound afterwards; rows already shown keep the handler of
     * their last binding.
     */
    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        HistoryViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
