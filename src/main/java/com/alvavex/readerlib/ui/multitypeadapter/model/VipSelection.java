/*
 * Holds the BookRackInfo list and activity that VipSelectionHolder reads. The list fills up to
 * three cover slots, and the activity sends the change-batch broadcast and opens book details. Its
 * type method asks TypeFactory for the view type.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

/**
 * Vip 精选
 */

public class VipSelection implements Visitable {

    private List<BookRackInfo> list;
    private Activity activity;

    public VipSelection(List<BookRackInfo> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public List<BookRackInfo> getBookRackInfoList() {
        return list;
    }

    public void setBookRackInfoList(List<BookRackInfo> list) {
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
