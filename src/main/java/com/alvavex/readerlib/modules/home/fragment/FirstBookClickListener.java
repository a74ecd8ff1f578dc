/*
 * Click handler that opens the details page for the first book of the row a holder currently
 * shows, passing a readType of -1.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.view.View;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.util.ReaderJumpManager;

class FirstBookClickListener extends ViewOnClickListener {
    final BookCityBaseAdapter adapter;
    final BookCityBaseAdapter.HorizontalViewHolder holder;

    FirstBookClickListener(BookCityBaseAdapter adapter, final BookCityBaseAdapter.HorizontalViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void avertRepeatOnClick(View v) {
        // mItem is read at click time, so the row last bound to the holder is used; its bookList
        // must hold at least one book.
        ReaderJumpManager.jumpToBookDetails(adapter.fragment.getActivity(), holder.mItem.bookList.get(0).bookId, -1);
    }
}
