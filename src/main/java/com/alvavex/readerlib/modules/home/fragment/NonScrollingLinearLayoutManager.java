/*
 * A LinearLayoutManager that reports it cannot scroll horizontally, so horizontal scroll gestures
 * are not handled; it keeps the adapter it was built with.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

class NonScrollingLinearLayoutManager extends LinearLayoutManager {
    final BookCityBaseAdapter adapter;

    NonScrollingLinearLayoutManager(BookCityBaseAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
