/*
 * Binds a topic-list row: on each bind it takes the activity from the TopicListModel, looks up the
 * "more" text and the nested RecyclerView, gives the RecyclerView a two-column grid, makes the
 * text open past topics, and hands the model's topics to a new TopicListAdapter. mActivity must be
 * set before configView runs, because the grid layout manager is built with it as its context.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.ui.adapter.TopicListAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.TopicListModel;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.List;

public class TopicListHolder extends BaseViewHolder<TopicListModel> {

    private TextView mTvMore;
    private RecyclerView mRv;
    private Activity mActivity;

    public TopicListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(TopicListModel topicList, int position, MultiTypeAdapter adapter) {
        mActivity = topicList.getActivity();
        configView();
        init();
        loadData(topicList.getTopicList());
    }

    private void loadData(List<Topic> topicList) {
        // A fresh adapter is built on every bind, so a recycled holder never keeps the previous
        // row's topics.
        TopicListAdapter mAdapter = new TopicListAdapter(topicList, mActivity);
        mRv.setAdapter(mAdapter);
    }

    private void init() {
        mTvMore.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToPastTopic(mActivity);
            }
        });
    }

    private void configView() {
        mTvMore = ((TextView) getView(R.id.item_topic_tv_past_topic));
        mRv = ((RecyclerView) getView(R.id.item_topic_rv));
        // 两列网格布局
        mRv.setLayoutManager(new GridLayoutManager(mActivity, 2));
    }
}
