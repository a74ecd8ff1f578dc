/*
 * Shows Msg rows in a RecyclerView, building each row's views in code rather than from a layout.
 * onCreateViewHolder makes the row (dot, bold title, time and an optional content line) and keeps
 * the pieces in MsgViewHolder. onBindViewHolder fills them and attaches click and long-click
 * listeners that report the row's current adapter position. Clicking an unread row sets status 1
 * on the shared Msg object and redraws that row. The host adds pages with addAll, takes out one
 * row with remove and empties the list with clear.
 */
package com.alvavex.readerlib.modules.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.message.bean.Msg;
import com.alvavex.readerlib.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list: title, time and a dot for an unread message (status 0); a text message (type
 * 5) also shows the start of its text. Rows accumulate across addAll calls until clear().
 */
public class MsgListAdapter extends RecyclerView.Adapter {

    private static final int MSG_TYPE_TEXT = 5;

    /**
     * Every row view is created in this context, and dp conversion uses it too.
     */
    private Context mContext;
    private List<Msg> mMsgs = new ArrayList<>();
    private RecyclerOnItemClickListener<Msg> mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, Msg msg, int position);
    }

    public MsgListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener<Msg> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void addAll(List<Msg> msgs) {
        // msgs must not be null, because ArrayList.addAll throws on a null list;
        // notifyDataSetChanged then redraws every row, not just the new ones.
        mMsgs.addAll(msgs);
        notifyDataSetChanged();
    }

    public void clear() {
        mMsgs.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Out-of-range positions are ignored instead of throwing, for example a stale index after
        // clear.
        if (position < 0 || position >= mMsgs.size()) {
            return;
        }
        mMsgs.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one shift up by one and are rebound; removing 2 of 10 rebinds
        // the 7 rows now at positions 2 to 8.
        notifyItemRangeChanged(position, mMsgs.size() - position);
    }

    @Override
    public int getItemCount() {
        return mMsgs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = dp(15);
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(padding, dp(12), padding, dp(12));
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout top = new LinearLayout(mContext);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);

        View dot = new View(mContext);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.RED);
        dot.setBackgroundDrawable(oval);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(8), dp(8));
        dotParams.rightMargin = dp(6);
        top.addView(dot, dotParams);

        TextView title = new TextView(mContext);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title only the space left by the dot and the time, so a
        // long title ends in an ellipsis instead of pushing the time off the row.
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView time = new TextView(mContext);
        time.setTextColor(0xFF888888);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.leftMargin = dp(10);
        top.addView(time, timeParams);

        item.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(mContext);
        content.setTextColor(0xFF666666);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setMaxLines(2);
        content.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(6);
        item.addView(content, contentParams);

        return new MsgViewHolder(item, dot, title, time, content);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MsgViewHolder h = (MsgViewHolder) holder;
        final Msg msg = mMsgs.get(position);
        h.title.setText(msg.title);
        // A createTime of 0 or less shows no time instead of a formatted zero.
        h.time.setText(msg.createTime > 0 ? TimeUtils.getTimeStateNew(msg.createTime) : "");
        // INVISIBLE keeps the dot's space, so the titles of read and unread rows stay aligned.
        h.dot.setVisibility(msg.status == 0 ? View.VISIBLE : View.INVISIBLE);
        // Other types, and text messages with empty content, hide the line with GONE so the row
        // shrinks; the else is needed because a recycled holder may still show an earlier
        // message's content.
        if (msg.msgType == MSG_TYPE_TEXT && !TextUtils.isEmpty(msg.content)) {
            h.content.setText(msg.content);
            h.content.setVisibility(View.VISIBLE);
        } else {
            h.content.setVisibility(View.GONE);
        }

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the one from binding goes stale after
                // remove; NO_POSITION means the row is leaving the list or the list is mid-update.
                int current = h.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    // The listener runs before the status changes, so it still sees status 0 for
                    // an unread message.
                    mOnItemClickListener.onItemClick(h, msg, current);
                }
                // Opened once means read: the dot goes.
                if (msg.status == 0) {
                    msg.status = 1;
                    notifyItemChanged(current);
                }
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int current = h.getAdapterPosition();
                if (mOnItemLongClickListener == null || current == RecyclerView.NO_POSITION) {
                    // With no listener the long press is left unconsumed.
                    return false;
                }
                mOnItemLongClickListener.onItemLongClick(v, msg, current);
                return true;
            }
        });
    }

    private int dp(float value) {
        return ScreenUtils.dp2px(mContext, value);
    }

    private static class MsgViewHolder extends RecyclerView.ViewHolder {
        private View dot;
        private TextView title;
        private TextView time;
        private TextView content;

        MsgViewHolder(View itemView, View dot, TextView title, TextView time, TextView content) {
            super(itemView);
            this.dot = dot;
            this.title = title;
            this.time = time;
            this.content = content;
        }
    }
}
