/*
 * Binds the VIP selection row, which shows up to three books as a cover image with a title under
 * each. Each bind looks up the views and collects them into parallel image and title lists,
 * attaches click handlers, then fills the slots from the model's BookRackInfo list. The cover
 * handlers read the bookRackInfoList field when clicked, not when attached, so they open the books
 * that the latest loadData stored. The change-batch area instead sends a broadcast through the
 * model's activity.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.VipSelection;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * vip 精选 三本书
 */

public class VipSelectionHolder extends BaseViewHolder<VipSelection> {

    private LinearLayout mLlChangeBatch;
    private SimpleDraweeView mSdvFir;
    private SimpleDraweeView mSdvSec;
    private SimpleDraweeView mSdvThr;
    private TextView mTvFir;
    private TextView mTvSec;
    private TextView mTvThr;

    private int position = 0;


    /**
     * Cover views in slot order; index i here pairs with index i of textViews and of
     * bookRackInfoList.
     */
    private List<SimpleDraweeView> images;
    private List<TextView> textViews;
    /**
     * Set by loadData and read by the cover click handlers; it becomes null whenever the model's
     * list is null.
     */
    List<BookRackInfo> bookRackInfoList = new ArrayList<>();


    public VipSelectionHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(final VipSelection model, int position, MultiTypeAdapter adapter) {
        // Order matters: configView fills the view fields and slot lists that init and loadData
        // use.
        configView();
        init(model);
        loadData(model);
    }

    private void loadData(VipSelection model) {
        // The field is replaced before the check, so with a null or empty list the cover clicks do
        // nothing and loadThreeBookData is not called.
        bookRackInfoList = model.getBookRackInfoList();
        if (null != bookRackInfoList && bookRackInfoList.size() > 0) {
            YLLog.i("loadData","bookRackInfoList.size() = " + bookRackInfoList.size() );
            loadThreeBookData(bookRackInfoList);
        }
    }

    private void loadThreeBookData(List<BookRackInfo> bookRackInfoList) {

        // Fills only as many slots as both lists allow; with two books, the first two of three
        // slots are set and the third is cleared.
        int count = Math.min(bookRackInfoList.size(), images.size());
        for (int i = 0; i < count; i++) {
            FrescoUtil.ImageLoader(images.get(i), bookRackInfoList.get(i).coverUrl, IMG_WIDTH, IMG_HEIGHT);
            textViews.get(i).setText(bookRackInfoList.get(i).bookName);
        }
        // Clearing the remaining slots keeps a reused holder from showing covers and titles left
        // over from an earlier, longer list.
        for (int i = count; i < images.size(); i++) {
            images.get(i).setImageURI((String) null);
            textViews.get(i).setText("");
        }


    }

    private void init(final VipSelection model) {

        mLlChangeBatch.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {


                // The intent carries only an action, with no extras, and goes out through the
                // model's activity rather than the view's context.
                Intent intent = new Intent();
                intent.setAction(RConstant.ACTION_UPDATE_VIP_BOOK_MODIFYTIME);
                model.getActivity().sendBroadcast(intent);
            }
        });

        mSdvFir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cover checks the list length at click time, so a slot with no book behind
                // it does nothing: the second cover needs at least two entries, the third at least
                // three.
                if (null != bookRackInfoList && bookRackInfoList.size() > 0) {
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(), bookRackInfoList.get(0).bookId,
                            3);
                }
            }
        });
        mSdvSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bookRackInfoList && bookRackInfoList.size() > 1) {
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(), bookRackInfoList.get(1).bookId,
                            3);
                }
            }
        });
        mSdvThr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bookRackInfoList && bookRackInfoList.size() > 2) {
                    ReaderJumpManager.jumpToBookDetails(model.getActivity(), bookRackInfoList.get(2).bookId,
                            3);
                }
            }
        });

    }


    /**
     * 获取要显示的是那三本书，如果position位置后面超过三本书，则显示后面的三本，如果不够三本，则从头开始显示三本
     * rookRackInfoList 服务端返回的要显示的所有数据
     * @return 最后要显示的三本数据
     */
    private List<BookRackInfo> getThreeBookData(List<BookRackInfo> rookRackInfoList) {

        List<BookRackInfo> threeReadInfoList = new ArrayList<>();
        getCurrentThreeBooks(rookRackInfoList, threeReadInfoList);

        if (threeReadInfoList.size() < 3) {
            position = 0;
            getCurrentThreeBooks(rookRackInfoList, threeReadInfoList);
        }
        return threeReadInfoList;
    }

    private void getCurrentThreeBooks(List<BookRackInfo> rookRackInfoList, List<BookRackInfo> threeReadInfoList) {
        for (int i = position; i < rookRackInfoList.size(); i++) {
            threeReadInfoList.add(rookRackInfoList.get(i));
            if (threeReadInfoList.size() == 3) {
                position = i;
                break;
            }
        }
    }

    private void configView() {
        // The lookups run on every bind, so the fields and slot lists are rebuilt for this
        // holder's current item view each time.
        mLlChangeBatch = (LinearLayout) getView(R.id.multi_one_ll_change_batch);
        mSdvFir = ((SimpleDraweeView) getView(R.id.book_cover_fir));
        mSdvSec = ((SimpleDraweeView) getView(R.id.book_cover_sec));
        mSdvThr = ((SimpleDraweeView) getView(R.id.book_cover_thr));

        mTvFir = ((TextView) getView(R.id.book_cover_tv_fir));
        mTvSec = ((TextView) getView(R.id.book_cover_tv_sec));
        mTvThr = ((TextView) getView(R.id.book_cover_tv_thr));

        // The add order fixes the slot order: index 0 is the first cover and title, up to index 2
        // for the third.
        images = new ArrayList<>();
        images.add(mSdvFir);
        images.add(mSdvSec);
        images.add(mSdvThr);
        textViews = new ArrayList<>();
        textViews.add(mTvFir);
        textViews.add(mTvSec);
        textViews.add(mTvThr);
    }
}
