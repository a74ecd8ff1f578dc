/*
 * Shows a book's table of contents, notes and bookmarks as three tabs, then closes when the back
 * label is tapped or a tab fragment reports an interaction. preCreate reads the book and bookmark
 * from the launching intent. It copies the rack info, current chapter and chapter list from the
 * shared FBReaderApp instance, and for eligible TXT books it asks a LoadingPresenter for remote
 * chapters. loadData builds the tabs and gives each fragment a bundle chosen by whether the book
 * is a TXT rack entry with a positive bookId. When remote chapters arrive, mLoadingView replaces
 * the shared chapter list and tells each tab fragment that exists to refresh.
 */
package com.alvavex.readerlib.modules.reader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.ui.fragment.BaseFragment;
import com.alvavex.readerlib.util.ObjectUitls;
import com.yotadevices.sdk.Epd;

import java.io.Serializable;
import java.util.List;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class CatalogActivity extends RBaseActivity implements
        ChapterFragment.OnFragmentInteractionListener,
        NotesFragment.OnFragmentInteractionListener, BookmarkFragment.OnFragmentInteractionListener {

    /**
     * The same collection resolves the book extra and is handed to the LoadingPresenter; it is
     * unbound in onDestroy.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private volatile Book myBook;
    private volatile Bookmark myBookmark;
    private LinearLayout rootView;
    private FragmentTabHost catalogTabHost;
    private TextView tvTitle, tvBack;

    private FBReaderApp myFBReader;
    /**
     * Starts as the FBReaderApp chapter list and is replaced when returnTxtChaterInfos receives a
     * non-empty result.
     */
    public List<ChapterInfo> mChapterInfos;
    private ChapterInfo mCurrentChapterInfo;
    private BookRackInfo mBookRackInfo;

    //LoadingPresenter
    private LoadingPresenter mLoadingPresenter;

    /**
     * Parallel to ind: the tab at index i shows fragment[i], and getString(ind[i]) is both its
     * title and its tag, which returnTxtChaterInfos uses to find the fragment again.
     */
    private Class[] fragment = {ChapterFragment.class,
            NotesFragment.class,
            BookmarkFragment.class};
    // tabhost的indicator所要显示的标题
    private int[] ind = new int[]{R.string.ind_dir,
            R.string.ind_note,
            R.string.ind_bookmark};

    @Override
    protected void preCreate() {
        super.preCreate();
        isChildPageUpdate = true;
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        myBook = FBReaderIntents.getBookExtra(getIntent(), myCollection);
        myBookmark = FBReaderIntents.getBookmarkExtra(getIntent());
        myFBReader = (FBReaderApp) FBReaderApp.Instance();
        mBookRackInfo = myFBReader.mBookRackInfo;
        mCurrentChapterInfo = myFBReader.mCurrentChapterInfo;
        mChapterInfos = myFBReader.mTotalChapterInfos;

        // mLoadingView is assigned by its field initializer when the activity is constructed, so
        // it is already set here even though it is declared further down.
        mLoadingPresenter = new LoadingPresenter(CatalogActivity.this, mLoadingView, myCollection);
        if (mBookRackInfo != null && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo);
            // Only non-gift books with source type 0 fetch chapters remotely; a gift book with
            // isGift 1, for example, keeps whatever chapter list FBReaderApp already held.
            if (bookInfo != null && bookInfo.isGift == 0 && bookInfo.bookSourceType == 0) {
                mLoadingPresenter.getRemoteChapterInfos(bookInfo);
            }
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_catalog;
    }

    @Override
    protected void configViews() {
        rootView = (LinearLayout) findViewById(R.id.catalog_layout);
        catalogTabHost = (FragmentTabHost) findViewById(R.id.catalog_tab_host);
        catalogTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Only in the com.alvavex.breader package is the EPD update mode set, 500 ms
                // after every tab switch, on the whole root layout.
                if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                    // The delay lets the newly selected tab's content be laid out before the
                    // update mode is applied to the root layout.
                    UIUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Epd.setUpdateMode(rootView, 0);
                        }
                    }, 500);
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.base_title_name);
        tvBack = (TextView) findViewById(R.id.base_title_back);
    }

    @Override
    protected void init() {
        setVerifySource(false);
        // TXT rack entries take their title from the rack info; every other case calls
        // myBook.getTitle(), so it relies on the intent having carried a book.
        if (mBookRackInfo != null && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            tvTitle.setText(mBookRackInfo.bookName);
        } else {
            tvTitle.setText(myBook.getTitle());
        }

        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // setup has to run before any addTab call, because it attaches the host to the fragment
        // manager and the content container.
        catalogTabHost.setup(this, getSupportFragmentManager(), R.id.catalog_content);
        catalogTabHost.getTabWidget().setDividerDrawable(R.color.my_transparent);

        // Each tab gets its own inflated indicator, because a view can have only one parent and
        // cannot be shared between tabs.
        View view1 = LinearLayout.inflate(CatalogActivity.this, R.layout.ind_text, null);
        TextView tv = (TextView) view1.findViewById(R.id.text);
        tv.setText(ind[0]);

        View view2 = LinearLayout.inflate(CatalogActivity.this, R.layout.ind_text, null);
        TextView tv2 = (TextView) view2.findViewById(R.id.text);
        tv2.setText(ind[1]);

        View view3 = LinearLayout.inflate(CatalogActivity.this, R.layout.ind_text, null);
        TextView tv3 = (TextView) view3.findViewById(R.id.text);
        tv3.setText(ind[2]);

        // 添加tab的时候，将相应的参数传递过去。
        // 对于其他格式
        Bundle chapterBundle = new Bundle();
        chapterBundle.putSerializable("INTENT_FLAG_OBJ", mBookRackInfo);
        FBReaderIntents.putBookExtra(chapterBundle, myBook);
        // 对于txt格式
        Bundle txtChapterBundle = new Bundle();
        txtChapterBundle.putSerializable("INTENT_FLAG_OBJ", mBookRackInfo);
        txtChapterBundle.putSerializable("INTENT_FLAG_CURRENT_CHAPTER", mCurrentChapterInfo);
        txtChapterBundle.putSerializable("INTENT_FLAG_OBJ_LIST", (Serializable) mChapterInfos);
        // This test is stricter than the one in preCreate because it also requires bookId > 0; a
        // TXT entry with bookId 0 therefore gets chapterBundle.
        if (mBookRackInfo != null
                && mBookRackInfo.bookId > 0
                && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(getString(ind[0]))
                            .setIndicator(view1), fragment[0], txtChapterBundle);
        } else {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(getString(ind[0]))
                            .setIndicator(view1), fragment[0], chapterBundle);
        }
        //notes and bookmarks
        // 对于txt格式
        Bundle txtBookmarks = new Bundle();
        txtBookmarks.putSerializable("INTENT_FLAG_OBJ", mBookRackInfo);
        txtBookmarks.putSerializable("INTENT_FLAG_OBJ_LIST", (Serializable) mChapterInfos);
        if (mBookRackInfo != null
                && mBookRackInfo.bookId > 0
                && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(
                            getString(ind[1]))
                            .setIndicator(view2), fragment[1], txtBookmarks);
        } else {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(
                            getString(ind[1]))
                            .setIndicator(view2), fragment[1], chapterBundle);
        }
        if (mBookRackInfo != null
                && mBookRackInfo.bookId > 0
                && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(getString(ind[2]))
                            .setIndicator(view3), fragment[2], txtBookmarks);
        } else {
            catalogTabHost.addTab(
                    catalogTabHost.newTabSpec(getString(ind[2]))
                            .setIndicator(view3), fragment[2], chapterBundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the library-service binding that myCollection uses for the book extra and the
        // presenter.
        myCollection.unbind();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        finish();
    }


    /**
     * Only returnTxtChaterInfos acts on the presenter's callbacks; errors, borrow results and
     * loading progress are ignored on this screen.
     */
    private LoadingContract.IView mLoadingView = new LoadingContract.IView() {
        @Override
        public void responeError(int code, String msg) {
        }

        @Override
        public void borrowResult(BookRackInfo bookRackInfo) {
        }

        @Override
        public void borrowInvalidate(int code, String msg) {
        }

        @Override
        public void loadingSuccess() {
        }

        @Override
        public void loadingFail() {
        }

        @Override
        public void loadingUpdate(int updateNum) {
        }

        @Override
        public void returnTxtChaterInfos(List<ChapterInfo> chapterInfos) {
            // A null or empty result leaves both FBReaderApp and mChapterInfos unchanged.
            if (chapterInfos != null && chapterInfos.size() > 0) {
                // Writing to FBReaderApp shares the new list and its count with other code that
                // reads this singleton, and mChapterInfos is then pointed at the same list.
                myFBReader.mTotalChapterInfos = chapterInfos;
                myFBReader.mTotalChapterCount = chapterInfos.size();
                mChapterInfos = myFBReader.mTotalChapterInfos;

                for (int i = 0; i < ind.length; i++) {
                    String tag = getString(ind[i]);
                    // FragmentTabHost registers each fragment under its tab tag and creates it
                    // only when that tab is first shown, so tabs that have not been opened yet
                    // return null and are skipped.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).notityDataChanged();
                    }
                }
            }
        }

        @Override
        public void chapterCompleted(ChapterInfo chapterInfo) {
        }
    };
}
