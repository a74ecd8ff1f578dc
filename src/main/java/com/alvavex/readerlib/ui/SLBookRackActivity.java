/*
 * Shows the user's book rack in a ViewPager with previous and next buttons, a "current/total" page
 * indicator and a delete mode for removing selected books after confirmation.
 * BookRackListPresenter loads the local rack list, and showBookRackList filters it and hands it to
 * SLBookRackVPAdapter through initSLBookMarks. The delete-mode flag is mirrored in
 * SharedPreferences under "isDelState", written by preCreate and refresh and read back in
 * onResume. A broadcast with the modify-time action makes the activity reload its list, and the
 * activity sends that same broadcast after a deletion finishes.
 */
package com.alvavex.readerlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.ui.adapter.SLBookRackAdapter;
import com.alvavex.readerlib.ui.adapter.SLBookRackVPAdapter;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

public class SLBookRackActivity extends RBaseActivity implements BookRackListContract.IView,BookRackListContract.IDelView{

    private ViewPager mViewPager;

    /**
     * 收藏栏返回键
     */
    private ImageButton mIBBack;

    private ImageButton ibDelete;

    private TextView tvInd, delCountTv;

    private ImageButton ibPre, ibNext;


    private BookRackListPresenter mBookRackListPresenter;
    /**
     * 是否处于删除状态
     */
    private boolean isDelState = false;

    private SLBookRackVPAdapter mSLBookRackVPAdapter;

    /**
     * Page count used by the indicator, the next button and the adapter; initSLBookMarks raises 0
     * to 1 before using it.
     */
    private int pages;

    /**
     * Handed to the presenter with each delete request.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        // Stores the initial false so the value onResume reads back starts from a non-delete
        // state.
        SharedPreferencesHelper.setSharedBoolean("isDelState",isDelState);
        this.setCustomBgRes(true);
    }

    @Override
    protected int setView() {
        return R.layout.activity_slbook_rack;
    }

    @Override
    protected void configViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_slbook);
        mIBBack = (ImageButton) findViewById(R.id.slbookrack_back);
        ibPre = (ImageButton) findViewById(R.id.btn_pre);
        ibNext = (ImageButton) findViewById(R.id.btn_next);
        tvInd = (TextView) findViewById(R.id.text_ind);

        ibDelete = (ImageButton) findViewById(R.id.ib_delete);
        delCountTv = (TextView) findViewById(R.id.delCountTv);
    }

    @Override
    protected void init() {
        this.setRootViewBgRes(R.mipmap.home_background);

        mBookRackListPresenter = new BookRackListPresenter(this, this,this);
        // The service bound here is released by unBindService in onDestroy.
        mBookRackListPresenter.bindService(this,null);

        mIBBack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Outside delete mode the button closes the screen without a transition; in delete
                // mode it clears selections, leaves delete mode and reloads the rack instead of
                // closing.
                if (!isDelState) {
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    mSLBookRackVPAdapter.clearSelects();
                    // In this branch isDelState is true, so this always passes false and exits
                    // delete mode.
                    refresh(!isDelState ? true : false);
                    mSLBookRackVPAdapter.setDelState(isDelState);
                    mBookRackListPresenter.getLocalBookRackList();
                }
            }
        });

        ibDelete.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The confirmation dialog opens only when at least one book is selected.
                if (mSLBookRackVPAdapter.getSelectInfos().size()>0)
                    showDeleteDialog();
            }
        });
    }

    @Override
    protected void loadData() {
        mBookRackListPresenter.getLocalBookRackList();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager positions start at 0 and the indicator at 1: position 0 with 3 pages
                // shows "1/3". The previous button is disabled on the first page and the next
                // button on the last.
                tvInd.setText((position + 1) + "/" + pages);
                if (position + 1 == 1) {
                    ibPre.setClickable(false);
                    ibPre.setBackgroundResource(R.mipmap.but_pre_do);
                } else {
                    ibPre.setClickable(true);
                    ibPre.setBackgroundResource(R.mipmap.but_pre_nor);
                }

                if (position + 1 == pages) {
                    ibNext.setClickable(false);
                    ibNext.setBackgroundResource(R.mipmap.but_next_do);
                } else {
                    ibNext.setClickable(true);
                    ibNext.setBackgroundResource(R.mipmap.but_next_nor);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ibPre.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                int current = mViewPager.getCurrentItem();
                if (current - 1 >= 0) {
                    mViewPager.setCurrentItem(current - 1);
                }
            }
        });

        ibNext.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                int current = mViewPager.getCurrentItem();
                if (current + 1 <= pages) {
                    mViewPager.setCurrentItem(current + 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the flag written by refresh or preCreate so the field matches the stored state.
        isDelState = SharedPreferencesHelper.getSharedBoolean("isDelState", false);
        // Registered in each onResume and unregistered in onDestroy; while registered, the
        // modify-time broadcast reloads the local rack.
        registerReceiver(mReceiver, new IntentFilter("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
        if (mSLBookRackVPAdapter != null) {
            try {
                ((SLBookRackAdapter) mSLBookRackVPAdapter.getSlBookRackAdapters().get(0)).notifyItemChanged(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME".equals(action)) {
                mBookRackListPresenter.getLocalBookRackList();
            }
        }

    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        mBookRackListPresenter.unBindService();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        // A null list leaves the rack as it is.
        if (bookRackInfos != null) {
            List<BookRackInfo> bris = new ArrayList<BookRackInfo>();
            for (BookRackInfo bri : bookRackInfos) {
                // Gift books and entries with bookId 0 are left off the rack, so 4 entries with
                // one gift show 3. If none remain, the rack shows only the local entry.
                if (bri.isGift == 1 || bri.bookId == 0) {
                    continue;
                }
                bris.add(bri);
            }
            initSLBookMarks(bris);
        }
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    /**
     * 设置 ViewPager
     */
    void initSLBookMarks(List<BookRackInfo> bookRackInfos) {
        if (pages == 0) pages = 1;
        // Builds the indicator from the pager's current item, e.g. item 0 of 1 page shows "1/1"
        // with both arrows disabled.
        int current_ind = mViewPager.getCurrentItem() + 1;
        tvInd.setText(current_ind + "/" + pages);
        if (pages == 1) {
            ibNext.setClickable(false);
            ibNext.setBackgroundResource(R.mipmap.but_next_do);
        }
        if (current_ind == 1) {
            ibPre.setClickable(false);
            ibPre.setBackgroundResource(R.mipmap.but_pre_do);
        }
        // The adapter is created on the first load; later loads pass new data, page count and
        // delete state to the same adapter.
        if (mSLBookRackVPAdapter == null) {
            mSLBookRackVPAdapter = new SLBookRackVPAdapter(this, pages, bookRackInfos, isDelState);
            mViewPager.setAdapter(mSLBookRackVPAdapter);
        } else {
            mSLBookRackVPAdapter.setData(bookRackInfos, pages, isDelState);
        }
    }

    /**
     * Sets and persists the delete flag, then switches the toolbar icons. In delete mode with 2
     * books selected the badge shows "2" beside the active delete icon; with none selected the
     * badge hides. The adapter must exist before this is called with true.
     */
    public void refresh(boolean isDelState) {
        this.isDelState = isDelState;
        SharedPreferencesHelper.setSharedBoolean("isDelState",isDelState);
        if (isDelState) {
            ibDelete.setVisibility(View.VISIBLE);
            mIBBack.setBackgroundResource(R.mipmap.cancel_white);

            if (mSLBookRackVPAdapter.getSelectInfos().size()>0) {
                ibDelete.setBackgroundResource(R.mipmap.delete_white);
                delCountTv.setVisibility(View.VISIBLE);
                delCountTv.setText("" + mSLBookRackVPAdapter.getSelectInfos().size());
            } else {
                delCountTv.setVisibility(View.GONE);
                ibDelete.setBackgroundResource(R.mipmap.delete_white_nosel);
            }
        } else {
            ibDelete.setVisibility(View.GONE);
            delCountTv.setVisibility(View.GONE);
            ibDelete.setBackgroundResource(R.mipmap.delete_white_nosel);
            mIBBack.setBackgroundResource(R.drawable.btn_bookrack_back);
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.bookrack_delete_dialog, null);
        builder.setView(layout);
        TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final AlertDialog dialog = builder.create();
        // The dialog can be closed only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // The dialog is anchored to the bottom and lifted by a tenth of the screen height, e.g.
        // 192 px on a 1920 px screen.
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();

        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog stays up until deletesResult dismisses it.
                LoadingDialog.showDialog(SLBookRackActivity.this);
                mBookRackListPresenter.deletes(mSLBookRackVPAdapter.getSelectInfos(),myCollection);
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void deletesResult() {
        LoadingDialog.dismissDialog();
        refresh(false);
        mSLBookRackVPAdapter.setDelState(isDelState);
        mSLBookRackVPAdapter.notifyDataSetChanged();
        mBookRackListPresenter.getLocalBookRackList();
        sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
    }
}
