/*
 * Binds a section that shows a list of HotSaleBook entries in a vertical RecyclerView, with a more
 * link that calls ReaderJumpManager.jumpToArticleChoiceness. Each setUpView looks the views up
 * again, sets a new layout manager and click listener, and gives the list a fresh adapter over the
 * model's books.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.ui.adapter.HotSellListAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.ArticleList;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.List;

public class ArticleListHolder extends BaseViewHolder<ArticleList> {
    private TextView mTvMore;
    private RecyclerView mRv;
    private Activity mActivity;

    public ArticleListHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void setUpView(ArticleList model, int position, MultiTypeAdapter adapter) {
        // Assigned before the helpers because configView, init and loadData all read it.
        // configView must also run before init and loadData, which use the views it finds.
        mActivity = model.getActivity();

        configView();
        init();
        loadData(model.getArticleList());

    }


    private void loadData(List<HotSaleBook> hotSellBeanList) {
        mRv.setAdapter(new HotSellListAdapter(hotSellBeanList, mActivity));
    }

    private void init() {
        mTvMore.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToArticleChoiceness(mActivity);
            }
        });
    }

    private void configView() {
        mTvMore = getView(R.id.multi_three_tv_more);
        mRv = getView(R.id.multi_three_rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
    }
}
