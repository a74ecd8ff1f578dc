/*
 * Binds the free-book section: the model's BookRackInfo list fills a three-column grid, and the
 * more link calls ReaderJumpManager.jumpToThisFreeBooksActivity. Every setUpView repeats the view
 * lookup, layout manager, listener and adapter setup for the current model.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.adapter.FreeBookAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.FreeBookModel;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.List;

public class FreeBookHolder extends BaseViewHolder<FreeBookModel> {
    private TextView mTvMore;
    private RecyclerView mRv;
    private Activity mActivity;

    public FreeBookHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(FreeBookModel model, int position, MultiTypeAdapter adapter) {
        // Assigned before the helpers because configView, init and loadData all read it.
        // configView must also run before init and loadData, which use the views it finds.
        mActivity = model.getActivity();

        configView();
        init();
        loadData(model.getFreeBooks());
    }

    private void loadData(List<BookRackInfo> freeBooks) {
        mRv.setAdapter(new FreeBookAdapter(freeBooks, mActivity));
    }

    private void init() {
        mTvMore.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToThisFreeBooksActivity(mActivity);
            }
        });
    }

    private void configView() {
        mTvMore = getView(R.id.item_free_tv_more);
        mRv = getView(R.id.item_free_rv);
        // With three columns, books fill rows left to right: seven books take three rows, and the
        // last row holds one.
        mRv.setLayoutManager(new GridLayoutManager(mActivity,3));
    }
}
