/*
 * Lists topics in a RecyclerView, binding each Topic's cover image and name to a row and opening
 * the topic's web page when the row is tapped. The list is held by reference and not copied here,
 * so changes to it appear only after the caller notifies the adapter. A null list yields zero
 * rows.
 */
package com.alvavex.readerlib.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {

    /**
     * Cover target size; these are public instance fields, so a caller can change them before rows
     * are bound.
     */
    public int IMG_WIDTH = 160, IMG_HEIGHT = 86;
    private List<Topic> mList;
    private Activity mContext;

    public TopicListAdapter(List<Topic> list, Activity context) {
        super();
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_select_channel_topic_list, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Topic topic = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        FrescoUtil.ImageLoader(viewHolder.sdvImage, topic.topicCoverUrl, IMG_WIDTH, IMG_HEIGHT);
        viewHolder.tvTopicName.setText(topic.topicName);
        // The listener is replaced on every bind and captures this position's topic, so a recycled
        // row opens the topic it currently shows.
        viewHolder.lLItem.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                String url = topic.topicUrl;
                // A topic with an empty or null URL ignores the tap.
                if (!TextUtils.isEmpty(url)) {
                    ReaderJumpManager.jumpToTopicWeb(mContext, url, topic.topicName, topic);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdvImage;
        private TextView tvTopicName;
        private LinearLayout lLItem;


        public ViewHolder(View itemView) {
            super(itemView);
            lLItem = itemView.findViewById(R.id.topic_list_ll);
            sdvImage = itemView.findViewById(R.id.topic_list_sdv);
            tvTopicName = itemView.findViewById(R.id.topic_list_tv_name);
        }
    }
}
