/*
 * Holds a BookRackInfo list of free books and the activity for one row. The list can be swapped
 * through the setter, and type calls the TypeFactory overload for FreeBookModel to obtain the
 * row's view type.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

public class FreeBookModel implements Visitable {

    private List<BookRackInfo> list;
    private Activity activity;


    public FreeBookModel(List<BookRackInfo> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public List<BookRackInfo> getFreeBooks() {
        return list;
    }

    public void setFreeBooks(List<BookRackInfo> list) {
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
