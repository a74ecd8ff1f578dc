/*
 * Binds the newest-books section. The first book of the model's list fills a featured header with
 * cover, name, author and introduction, and books 1 to 3 fill three small covers with titles.
 * setUpView must call configView first, since init and loadData use the views it finds. init
 * attaches clicks to the more link and to each cover, which open the matching book's details, and
 * loadData fills the views; both read the list from the model at bind time.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.modules.books.BooksJumpManager;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.RecentNewBook;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 最新上架图书  ViewHolder
 */
public class RecentNewBookHolder extends BaseViewHolder<RecentNewBook> {
    private LinearLayout mLlHead;

    private TextView mTvMore;
    private SimpleDraweeView mSdvHead;
    private TextView mTvBookName;
    private TextView mTvAuthor;
    private TextView mTvIntroduction;

    private SimpleDraweeView mSdvFir;
    private SimpleDraweeView mSdvSec;
    private SimpleDraweeView mSdvThr;
    private TextView mTvFir;
    private TextView mTvSec;
    private TextView mTvThr;

    public RecentNewBookHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(RecentNewBook model, int position, MultiTypeAdapter adapter) {
        configView();
        init(model);
        loadData(model);
    }

    private void loadData(RecentNewBook model) {
        try {
            List<BookRackInfo> bookRackInfoList = model.getBookRackInfoList();
            // With a null or empty list no view is updated, and the cover clicks set up in init
            // find nothing to open.
            if (bookRackInfoList != null && bookRackInfoList.size() > 0) {
                // The header cover loads only when the first book's coverUrl is non-empty.
                // Otherwise the header gets a null image URI, which clears any image a recycled
                // view still holds.
                if(!TextUtils.isEmpty(bookRackInfoList.get(0).coverUrl) && bookRackInfoList.get(0).coverUrl!=null){
                    FrescoUtil.ImageLoader(mSdvHead, bookRackInfoList.get(0).coverUrl,
                            IMG_WIDTH, IMG_HEIGHT);
                } else {
                    mSdvHead.setImageURI((String) null);
                }
                mTvBookName.setText(bookRackInfoList.get(0).bookName);
                mTvAuthor.setText(bookRackInfoList.get(0).author);
                mTvIntroduction.setText(bookRackInfoList.get(0).briefIntroduction);

                // Slots 1 to 3 map to the three small covers. With two books, index 1 fills the
                // first slot, while indices 2 and 3 fail the size check and clear the second and
                // third slots.
                bindCover(bookRackInfoList, 1, mSdvFir, mTvFir);
                bindCover(bookRackInfoList, 2, mSdvSec, mTvSec);
                bindCover(bookRackInfoList, 3, mSdvThr, mTvThr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindCover(List<BookRackInfo> list, int index, SimpleDraweeView sdv, TextView tv) {
        // The index must be below the list size. A missing slot gets a null image URI and null
        // text, so stale content from a recycled view is cleared.
        if (list.size() > index) {
            FrescoUtil.ImageLoader(sdv, list.get(index).coverUrl,
                    IMG_WIDTH, IMG_HEIGHT);
            tv.setText(list.get(index).bookName);
        } else {
            sdv.setImageURI((String) null);
            tv.setText(null);
        }
    }

    private void init(final RecentNewBook model) {
        // The list is captured once, so the click handlers act on the books of this bind. Each
        // handler checks the list size before using its index, so a tap on an empty slot does
        // nothing.
        final List<BookRackInfo> bookRackInfoList = model.getBookRackInfoList();
        mTvMore.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                BooksJumpManager.jumpToNewBook(model.getActivity());
            }
        });
        mLlHead.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (bookRackInfoList != null && bookRackInfoList.size() > 0) {
                    BookRackInfo info = bookRackInfoList.get(0);
                    // Every detail jump in this holder passes 4 as its last argument.
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(),bookRackInfoList.get(0).bookId,
                            4);
                }
            }
        });
        mSdvFir.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (bookRackInfoList != null && bookRackInfoList.size() > 1) {
                    BookRackInfo info = bookRackInfoList.get(1);
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(),bookRackInfoList.get(1).bookId,
                            4);
                }
            }
        });
        mSdvSec.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (bookRackInfoList != null && bookRackInfoList.size() > 2) {
                    BookRackInfo info = bookRackInfoList.get(2);
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(), bookRackInfoList.get(2).bookId,
                            4);
                }
            }
        });
        mSdvThr.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (bookRackInfoList != null && bookRackInfoList.size() > 3) {
                    BookRackInfo info = bookRackInfoList.get(3);
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(),bookRackInfoList.get(3).bookId,
                            4);
                }
            }
        });

    }

    /**
     * Finds the header row, the featured-book views and the three cover and title pairs; init and
     * loadData depend on these fields being set.
     */
    private void configView() {
        mLlHead = (LinearLayout) getView(R.id.multi_two_ll_head);
        mTvMore = getView(R.id.multi_two_tv_more);
        mSdvHead = getView(R.id.multi_two_sdv);
        mTvBookName = getView(R.id.multi_two_tv_book_name);
        mTvAuthor = getView(R.id.multi_two_tv_author);
        mTvIntroduction = getView(R.id.multi_two_tv_introduction);

        mSdvFir = getView(R.id.book_cover_fir);
        mSdvSec = getView(R.id.book_cover_sec);
        mSdvThr = getView(R.id.book_cover_thr);
        mTvFir = getView(R.id.book_cover_tv_fir);
        mTvSec = getView(R.id.book_cover_tv_sec);
        mTvThr = getView(R.id.book_cover_tv_thr);

    }
}
