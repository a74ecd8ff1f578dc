/*
 * Holds the BookRackInfo list of recent new books and the activity for one row. The list can be
 * replaced through its setter, and type passes this object to the TypeFactory overload for
 * RecentNewBook, which returns the row's view type.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

/**
 * 最近新书
 */

public class RecentNewBook implements Visitable {

    private List<BookRackInfo> list;
    private Activity activity;

    public RecentNewBook(List<BookRackInfo> list, Activity activity) {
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
