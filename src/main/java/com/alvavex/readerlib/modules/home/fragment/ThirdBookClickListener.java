/*
 * Click handler that opens the details page for the third book of the row a holder currently
 * shows, passing a readType of -1.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.view.View;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.util.ReaderJumpManager;

class ThirdBookClickListener extends ViewOnClickListener {
    final BookCityBaseAdapter adapter;
    final BookCityBaseAdapter.HorizontalViewHolder holder;

    ThirdBookClickListener(BookCityBaseAdapter adapter, BookCityBaseAdapter.HorizontalViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void avertRepeatOnClick(View v) {
        // mItem is read at click time, so the row last bound to the holder is used; its bookList
        // must hold at least three books.
        ReaderJumpManager.jumpToBookDetails(adapter.fragment.getActivity(), holder.mItem.bookList.get(2).bookId, -1);
    }
}
