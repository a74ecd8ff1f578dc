/*
 * Holds the Topic list and activity that TopicListHolder reads on bind: the activity becomes the
 * grid's context and the navigation source, and the list goes to the topic adapter. Its type
 * method gets the view type from TypeFactory.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

public class TopicListModel implements Visitable {

    private List<Topic> list;
    private Activity activity;

    public TopicListModel(List<Topic> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public List<Topic> getTopicList() {
        return list;
    }

    public void setTopicList(List<Topic> list) {
        this.list = list;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
