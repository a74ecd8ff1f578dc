/*
 * Lets the user edit which bookstore tags are chosen for one category, whose id comes from the
 * launching intent. loadData asks BookstorePresenter for the chosen and not-chosen tags, and
 * mTagView fills two four-column grids from the reply. Tapping an unchosen tag or removing a
 * chosen one moves it between the two adapters at once and sends the full chosen set back to the
 * presenter. A successful save sets RESULT_OK for the caller, while a failure reloads both grids
 * from the server.
 */
package com.alvavex.readerlib.modules.home;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.home.adapter.BookstoreTagAdapter;
import com.alvavex.readerlib.modules.home.bean.BookstoreTag;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ModifyCategoryActivity extends RBaseActivity implements View.OnClickListener {

    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout mHttpRequestLayout;
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private LinearLayout mHttpErrorLayout;
    private RelativeLayout mNoDataLayout;
    private Button mReloadBtn;

    private RecyclerView mSelectedRv;
    private BookstoreTagAdapter mTagSelectedAdapter;
    private RecyclerView mUnSelectedRv;
    private BookstoreTagAdapter mTagUnSelectedAdapter;

    private BookstorePresenter mBookstorePresenter;
    /**
     * Read from the INTENT_FLAG_ID extra, 0 when absent, and sent with every fetch and save.
     */
    private long tagCategoryId;

    /**
     * Handed to BookstorePresenter in init; every server reply for this screen arrives through
     * these methods.
     */
    BookstoreContract.ITagView mTagView = new BookstoreContract.ITagView() {

        @Override
        public void showTagList(BookstoreTagList bookstoreTagList) {
            // Dismisses the dialog opened by loadData; a null or empty list from the server leaves
            // that adapter holding whatever it already had.
            LoadingDialog.dismissDialog();
            if (bookstoreTagList != null) {
                if (bookstoreTagList.tagChoose != null && !bookstoreTagList.tagChoose.isEmpty()) {
                    mTagSelectedAdapter.clear();
                    mTagSelectedAdapter.addAll(bookstoreTagList.tagChoose);
                }

                if (bookstoreTagList.tagNotChoose != null && !bookstoreTagList.tagNotChoose.isEmpty()) {
                    mTagUnSelectedAdapter.clear();
                    mTagUnSelectedAdapter.addAll(bookstoreTagList.tagNotChoose);
                }
            }
        }

        @Override
        public void showTagBookList(BookstoreTagBookList bookstoreTagBookList) {

        }

        @Override
        public void chooseTagsResult(boolean result) {
            YLLog.d("chooseTags result: ", "" + result);
            // On success only the result code is set and the screen stays open; on failure
            // loadData refetches so both grids return to the server's state, undoing the move
            // chooseTags already made on screen.
            if(result){
                setResult(Activity.RESULT_OK);
            }else{
                loadData();
                ToastUtil.show(R.string.operation_failure, null);
            }
        }

        @Override
        public void onError() {
            // The error panel holds the reload button, which calls loadData again.
            LoadingDialog.dismissDialog();
            mNoDataLayout.setVisibility(View.GONE);
            mHttpErrorLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_modify_category;
    }

    @Override
    protected void configViews() {
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);

        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);

        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);

        mSelectedRv = (RecyclerView) findViewById(R.id.rv_selected_category);
        mUnSelectedRv = (RecyclerView) findViewById(R.id.rv_unselected_category);
    }

    @Override
    protected void init() {
        mTitleTv.setText(R.string.more_category);
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);

        mSelectedRv.setLayoutManager(new GridLayoutManager(this, 4));
        mUnSelectedRv.setLayoutManager(new GridLayoutManager(this, 4));

        mTagSelectedAdapter = new BookstoreTagAdapter(ModifyCategoryActivity.this, true);
        mSelectedRv.setAdapter(mTagSelectedAdapter);

        mTagUnSelectedAdapter = new BookstoreTagAdapter(ModifyCategoryActivity.this, false);
        mUnSelectedRv.setAdapter(mTagUnSelectedAdapter);

        mBookstorePresenter = new BookstorePresenter(mTagView);
        tagCategoryId = getIntent().getLongExtra("INTENT_FLAG_ID", 0l);
        // Removing a chosen tag and tapping an unchosen one both go through chooseTags, differing
        // only in isAdd.
        mTagSelectedAdapter.setOnRemoveTagClickListener(new BookstoreTagAdapter.OnRemoveTagClickListener() {
            @Override
            public void onRemoveTagClick(BookstoreTag bookstoreTag, int pos) {
                chooseTags(bookstoreTag, false);
            }
        });
        mTagUnSelectedAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<BookstoreTag>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, final BookstoreTag o, int position) {
                chooseTags(o, true);
            }
        });

    }

    /**
     * Moves the tag between the two adapters' data lists and redraws both before the server
     * replies, then sends the complete chosen set. Example: chosen [A, B] and tapping C gives [A,
     * B, C] and sends the ids of A, B and C.
     */
    private void chooseTags(BookstoreTag bookstoreTag, boolean isAdd) {
        List<BookstoreTag> chooseData = mTagSelectedAdapter.getData();
        List<BookstoreTag> notChooseData = mTagUnSelectedAdapter.getData();
        if (isAdd) {
            chooseData.add(bookstoreTag);
            notChooseData.remove(bookstoreTag);
        } else {
            chooseData.remove(bookstoreTag);
            notChooseData.add(bookstoreTag);
        }

        mTagSelectedAdapter.notifyDataSetChanged();
        mTagUnSelectedAdapter.notifyDataSetChanged();

        List<Long> tagIds = new ArrayList<>();
        for (BookstoreTag tag : chooseData) {
           tagIds.add(tag.tagId);
        }

        // The whole selection is sent, not just the changed tag; the reply comes back in
        // chooseTagsResult.
        mBookstorePresenter.chooseTags(tagCategoryId, tagIds);
    }

    @Override
    protected void loadData() {
        // Both status panels are hidden so a reload from the error state starts clean; the loading
        // dialog is dismissed in showTagList or onError.
        LoadingDialog.showDialog(ModifyCategoryActivity.this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mBookstorePresenter.getChooseTagList(tagCategoryId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        }  else if (id == R.id.reload) {
            loadData();
        }
	}
}
