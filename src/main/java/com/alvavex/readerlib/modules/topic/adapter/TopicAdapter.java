/*
 * Shows Topic items as rows with a title and a cover image. The adapter owns its list: clear and
 * addAll change it and then redraw every row with notifyDataSetChanged. onBindViewHolder fills a
 * TopicViewHolder. When a listener is set, it also makes a row tap report the holder, the topic
 * and the position.
 */
package com.alvavex.readerlib.modules.topic.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class TopicAdapter extends RecyclerView.Adapter {

    /**
     * Every cover is requested from FrescoUtil.ImageLoader at this width and height.
     */
    private static final int IMG_WIDTH = 320;
    private static final int IMG_HEIGHT = 124;

    private Context mContext;
    private List<Topic> mListBeans = new ArrayList<>();
    private RecyclerOnItemClickListener mOnItemClickListener;

    public TopicAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is inflated without a parent, so the RecyclerView does not apply its
        // layout params at this point.
        View view = View.inflate(mContext, R.layout.adapter_topic_item, null);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicViewHolder viewHolder = (TopicViewHolder) holder;
        final Topic topic = mListBeans.get(position);
        // A null topic leaves the holder's old content in place. The click handler below is still
        // set and receives the null topic.
        if (topic != null) {
            // An empty title or cover URL clears what a recycled holder showed before.
            if (!TextUtils.isEmpty(topic.topicTitle)) {
                viewHolder.topicName.setText(topic.topicTitle);
            } else {
                viewHolder.topicName.setText("");
            }

            if (!TextUtils.isEmpty(topic.topicCoverUrl)) {
                FrescoUtil.ImageLoader(viewHolder.topicCover, topic.topicCoverUrl, IMG_WIDTH, IMG_HEIGHT);
            } else {
                viewHolder.topicCover.setImageURI((Uri) null);
            }
        }

        // Only rows bound after setOnItemClickListener respond to taps; rows bound earlier respond
        // once they are bound again.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time.
                    mOnItemClickListener.onItemClick(viewHolder, topic, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListBeans.size();
    }

    public void clear() {
        mListBeans.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Topic> listBeans) {
        // New topics are appended after the existing ones; clear must be called first to replace
        // the list.
        mListBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * The listener type is raw, so a listener of any element type is accepted. Onclick it receives
     * the Topic bound to the row.
     */
    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private static class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView topicName;
        private SimpleDraweeView topicCover;

        public TopicViewHolder(View view) {
            super(view);
            topicName = (TextView) view.findViewById(R.id.adapter_topic_item_name);
            topicCover = (SimpleDraweeView) view.findViewById(R.id.adapter_topic_item_cover);
        }
    }

}
