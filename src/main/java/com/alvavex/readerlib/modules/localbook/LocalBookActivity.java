/*
 * Shows locally imported books across pager pages of unfiled books and folders, and lets the user
 * select books to delete or to file into folders. Loading runs as a chain: onResume asks
 * LocalBookPresenter for folders, showLocalFolder stores them and requests the book list from
 * BookRackListPresenter, and showBookRackList splits that list before initSLBookMarks sizes the
 * pages and feeds LocalBookVPAdapter. A selection mode, held in isDelState and mirrored to
 * SharedPreferences under "isDelState", swaps the title bar for a selection bar;
 * refreshSelectState toggles it and reloads. Moving books and creating folders write BookRackInfo
 * and FolderInfo rows through the application's LiteOrm instance, while deletions go through the
 * presenter and finish in deletesResult.
 */
package com.alvavex.readerlib.modules.localbook;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.FolderInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.LoadingDialog;
import com.alvavex.readerlib.view.NoScrollViewPager;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

public class LocalBookActivity extends RBaseActivity implements BookRackListContract.IView, BookRackListContract.IDelView {
    private RelativeLayout selTitle, title;
    private NoScrollViewPager mViewPager;
    private ImageButton mIBBack;
    private ImageButton ibPre, ibNext;
    private ImageButton moveFolder;
    private ImageButton addBook;
    private ImageButton ibDelete;
    private ImageButton cancel;
    private ImageView mNoLocalBook;
    private TextView selBookCount;
    private ViewGroup localBookPageContainer;

    /**
     * Page count for the pager: unfiled books plus folders, nine per page, rounded up, with a
     * floor of 1. The page listener and the next button read it to clamp navigation.
     */
    private int pages;
    /**
     * Holds the folder count after each load, and is overwritten with the id of a newly created
     * folder in noFolderDialog.
     */
    private int folderNumble;
    /**
     * True while the selection bar is shown. preCreate and refresh keep it in step with the
     * "isDelState" preference, and onResume reads it back.
     */
    private boolean isDelState = false;
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    /**
     * Folders from the last LocalBookPresenter load; null until showLocalFolder first runs.
     */
    private List<FolderInfo> mFolderInfos;
    private LocalBookPresenter mLocalBookPresenter;
    private LocalBookVPAdapter mLocalBookVPAdapter;
    private BookRackListPresenter mBookRackListPresenter;
    private LinearLayout mllContent;
    private TextView tvInd;
    private TextView delCountTv;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        // Writes false so that the first onResume, which reads this preference, starts outside
        // selection mode instead of picking up a value stored earlier.
        SharedPreferencesHelper.setSharedBoolean("isDelState", isDelState);
        setCustomBgRes(true);
    }

    @Override
    protected int setView() {
        return R.layout.activity_local_book;
    }

    @Override
    protected void configViews() {
        title = (RelativeLayout) findViewById(R.id.title);
        selTitle = (RelativeLayout) findViewById(R.id.select_title);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_slbook);
        mIBBack = (ImageButton) findViewById(R.id.local_book_back);
        ibPre = (ImageButton) findViewById(R.id.btn_pre);
        ibNext = (ImageButton) findViewById(R.id.btn_next);
        moveFolder = (ImageButton) findViewById(R.id.add_folder);
        cancel = (ImageButton) findViewById(R.id.cancel_button);
        tvInd = (TextView) findViewById(R.id.text_ind);
        ibDelete = (ImageButton) findViewById(R.id.ib_delete);
        addBook = (ImageButton) findViewById(R.id.add_local_book);
        delCountTv = (TextView) findViewById(R.id.delCountTv);
        selBookCount = (TextView) findViewById(R.id.select_book_count);
        mllContent = (LinearLayout) findViewById(R.id.content);
        mNoLocalBook = (ImageView) findViewById(R.id.no_local_book);
        localBookPageContainer = (ViewGroup) findViewById(R.id.local_book_page_container);
    }

    @Override
    protected void init() {
        setCustomBgRes(true);
        setRootViewBgRes(R.mipmap.home_background);
        // localBookView is a field initializer further down; it is already assigned here because
        // field initializers run before any lifecycle method.
        mLocalBookPresenter = new LocalBookPresenter(localBookView);
        // The activity is passed in three roles, so the list callback (showBookRackList) and the
        // delete callback (deletesResult) both land on this class.
        mBookRackListPresenter = new BookRackListPresenter(LocalBookActivity.this,LocalBookActivity.this,LocalBookActivity.this);
        // Bound here and unbound in onDestroy, so the binding lasts as long as the activity.
        mBookRackListPresenter.bindService(this, null);

        mIBBack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The zero animation ids suppress the exit transition; onBackPressed does the
                // same.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        addBook.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToImportLogicalBook(LocalBookActivity.this);
            }
        });

        cancel.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                refreshSelectState();
            }
        });

        moveFolder.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                showMoveFolderDialog();
            }
        });

        ibDelete.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Skips the dialog when nothing is selected; folderAndDelDis also makes this
                // button unclickable while the selection is empty.
                if (mLocalBookVPAdapter.getSelectInfos().size() > 0) {
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * Leaves or enters selection mode. It disables move and delete because the selection is
     * cleared, flips isDelState through refresh with the title bars redrawn, and pushes the new
     * state to the adapter. It then reloads folders and books. Cancel calls it, and so do the move
     * and create-folder dialogs when they finish.
     */
    public void refreshSelectState() {
        folderAndDelDis();
        mLocalBookVPAdapter.clearSelects();
        refresh(isDelState ? false : true, true);
        mLocalBookVPAdapter.setDelState(isDelState);
        mLocalBookPresenter.getLocalFolder();
        // On that package only, a full Epd update of the root view is requested after the redraw.
        if (com.alvavex.readerlib.util.RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//自动刷新
            Epd.fullUpdate(getRootView(this), true);
        }
    }

    @Override
    protected void loadData() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based. With 2 pages, position 0 shows "1/2" and disables the
                // previous button; position 1 shows "2/2" and disables next.
                int ind = position + 1;
                tvInd.setText(ind + "/" + pages);
                if (ind == 1) {
                    ibPre.setClickable(false);
                    ibPre.setBackgroundResource(R.mipmap.but_pre_do);
                } else {
                    ibPre.setClickable(true);
                    ibPre.setBackgroundResource(R.mipmap.but_pre_nor);
                }
                if (ind == pages) {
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
                // Explicit lower bound, in addition to the clickable flag that onPageSelected
                // sets.
                if (current - 1 >= 0) {
                    mViewPager.setCurrentItem(current - 1);
                }
            }
        });

        ibNext.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                int current = mViewPager.getCurrentItem();
                // Keeps setCurrentItem below pages, so the last index reached is pages - 1.
                if (current + 1 < pages) {
                    mViewPager.setCurrentItem(current + 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the mode stored by refresh. While selecting, the reload is skipped so the pages
        // holding the current selection are not rebuilt.
        isDelState = SharedPreferencesHelper.getSharedBoolean("isDelState", false);
        if (!isDelState) {
            mLocalBookPresenter.getLocalFolder();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, matching the bind in init.
        mBookRackListPresenter.unBindService();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The zero animation ids suppress the exit transition.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Callback for LocalBookPresenter.getLocalFolder. It only stores the folders and chains into
     * the book-list request, so the folder list is in place before showBookRackList pages the
     * books.
     */
    private LocalBookContract.IView localBookView = new LocalBookContract.IView() {
        @Override
        public void showLocalFolder(List<FolderInfo> folderInfos) {
            mFolderInfos = folderInfos;
            folderNumble = folderInfos.size();
            mBookRackListPresenter.getLocalImportBookRackList();
        }
    };

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        // With no imported books, the placeholder image replaces the page content and the pager is
        // left as it was.
        if (bookRackInfos.isEmpty()) {
            mNoLocalBook.setVisibility(View.VISIBLE);
            mllContent.setVisibility(View.GONE);
        } else {
            mNoLocalBook.setVisibility(View.GONE);
            mllContent.setVisibility(View.VISIBLE);
            List<BookRackInfo> localRackBook = new ArrayList<>();
            for (BookRackInfo bri : bookRackInfos) {
                // belongLocalFolder 0 marks an unfiled book. The folder ids created in
                // noFolderDialog start at 1, so they never equal it.
                switch (bri.belongLocalFolder) {
                    case 0//未分文件夹书籍
                            :
                        localRackBook.add(bri);
                        break;
                }
            }
            // removeAll mutates the received list, leaving only filed books in it. For example,
            // books in folders 0, 0 and 3 give two unfiled books and one filed book.
            bookRackInfos.removeAll(localRackBook);
            initSLBookMarks(localRackBook, bookRackInfos);
        }
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {
    }

    /**
     * The first argument holds the unfiled books and the second the books inside folders; the
     * adapter constructor and setData take them in the opposite order.
     */
    void initSLBookMarks(final List<BookRackInfo> bookRackInfos, final List<BookRackInfo> inFolderBookRackInfos) {
        if (com.alvavex.readerlib.util.RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            // Unfiled books and folders share page slots, nine per page, rounded up. 10 items give
            // 10 / 9 + 1 = 2 pages, and 18 items give 18 / 9 = 2. On other packages pages is not
            // recomputed here.
            int count = bookRackInfos.size() + mFolderInfos.size();
            if (count % 9 == 0) {
                pages = count / 9;
            } else {
                pages = count / 9 + 1;
            }
            localBookPageContainer.setVisibility(View.VISIBLE);
        }
        // Zero items would give zero pages; the floor of 1 keeps the indicator at "1/1".
        if (pages == 0) pages = 1;
        // Reads the pager's current item, so a reload keeps the indicator on the same page. The
        // previous button is only reset here when the pager is on page 1.
        int current_ind = mViewPager.getCurrentItem() + 1;
        tvInd.setText(current_ind + "/" + pages);
        if (current_ind >= pages) {
            ibNext.setClickable(false);
            ibNext.setBackgroundResource(R.mipmap.but_next_do);
        } else {
            ibNext.setClickable(true);
            ibNext.setBackgroundResource(R.mipmap.but_next_nor);
        }
        if (current_ind == 1) {
            ibPre.setClickable(false);
            ibPre.setBackgroundResource(R.mipmap.but_pre_do);
        }

        // The adapter is created once and afterwards refilled with setData, so the pager keeps the
        // same adapter across reloads.
        if (mLocalBookVPAdapter == null) {
            mLocalBookVPAdapter = new LocalBookVPAdapter(this, pages, inFolderBookRackInfos, bookRackInfos, mFolderInfos, isDelState);
            mViewPager.setAdapter(mLocalBookVPAdapter);
        } else {
            mLocalBookVPAdapter.setData(inFolderBookRackInfos, bookRackInfos, mFolderInfos, pages, isDelState);
        }
    }

    /**
     * 刷新删除状态
     */
    public void refresh(boolean isDelState, boolean isNeedRefreshUI) {
        // Stores the mode and its preference copy first, so onResume sees it. With isNeedRefreshUI
        // false, only the count text and button state change and the title bars are left as they
        // are.
        this.isDelState = isDelState;
        SharedPreferencesHelper.setSharedBoolean("isDelState",isDelState);
        if (isDelState) {
            if (isNeedRefreshUI) {
                selTitle.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
            }
            // The label is local_book_chose, then the selection size, then book; three selected
            // books put 3 between the two strings.
            selBookCount.setText(getString(R.string.local_book_chose) + mLocalBookVPAdapter.getSelectInfos().size() + getString(R.string.book));
            if (mLocalBookVPAdapter.getSelectInfos().isEmpty()) {
                // An empty selection greys out move and delete; this method never enables them,
                // that is left to folderAndDelEn.
                folderAndDelDis();
            }
        } else {
            if (isNeedRefreshUI) {
                selTitle.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.bookrack_delete_dialog, null);
        builder.setView(dialogView);
        TextView tvComfirm = (TextView) dialogView.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) dialogView.findViewById(R.id.dialog_cancle);
        final AlertDialog dialog = builder.create();
        //返回键不能取消
        dialog.setCancelable(false);
        //点击空白处不能取消
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        lp.y = screenHeight / 10;//底部距离屏幕10分之1的距离 // 新位置Y坐标

        dialogWindow.setAttributes(lp);
        dialog.show();
        tvComfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading dialog opened here is closed in deletesResult.
                LoadingDialog.showDialog(LocalBookActivity.this);
                // Passes the adapter's selection list as it is, with null as the second argument.
                mBookRackListPresenter.deletes(mLocalBookVPAdapter.getSelectInfos(), null);
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void deletesResult() {
        // Closes the loading dialog and returns to browse mode with the title bar restored. It
        // then tells the adapter and reloads the book list only; the folder list is not reloaded
        // here.
        LoadingDialog.dismissDialog();
        refresh(false, true);
        mLocalBookVPAdapter.setDelState(isDelState);
        mLocalBookVPAdapter.notifyDataSetChanged();
        mBookRackListPresenter.getLocalImportBookRackList();
    }

    private void showMoveFolderDialog() {
        // A loaded but empty folder list goes straight to creating a folder. A null list, before
        // any load, falls through to the chooser.
        if ((mFolderInfos != null) && mFolderInfos.isEmpty()) {
            noFolderDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.local_book_folder, null);
            builder.setView(dialogView);
            final ImageButton newFolder = (ImageButton) dialogView.findViewById(R.id.new_folder);
            final RecyclerView rvFolder = (RecyclerView) dialogView.findViewById(R.id.rv_local_folder);
            TextView tvCancle = (TextView) dialogView.findViewById(R.id.cancel);
            final AlertDialog dialog = builder.create();
            //返回键不能取消
            dialog.setCancelable(false);
            //点击空白处不能取消
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
            lp.y = screenHeight / 10;//底部距离屏幕10分之1的距离 // 新位置Y坐标

            dialogWindow.setAttributes(lp);
            dialog.show();

            LocalBookMoveAdapter localBookMoveAdapter = new LocalBookMoveAdapter(LocalBookActivity.this, mFolderInfos);
            rvFolder.setAdapter(localBookMoveAdapter);
            rvFolder.setLayoutManager(new LinearLayoutManager(LocalBookActivity.this));
            // onItemClick installs a click handler on the row view; the move itself runs when that
            // handler fires.
            localBookMoveAdapter.setOnItemClickListener(new LocalBookMoveAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    view.setOnClickListener(new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            List<BookRackInfo> bookRackInfos = mLocalBookVPAdapter.getSelectInfos();
                            if(!bookRackInfos.isEmpty()){
                                // position indexes mFolderInfos, the same list the move adapter
                                // was built from.
                                FolderInfo folderInfo = mFolderInfos.get(position);
                                for (BookRackInfo bri : bookRackInfos) {
                                    // Moving a book means rewriting belongLocalFolder to the
                                    // folder's bookBelongId and saving the rows; the next load
                                    // then files these books under that folder.
                                    bri.belongLocalFolder = folderInfo.bookBelongId;
                                }
                                RApplication.getLiteOrm().update(bookRackInfos);
                            }
                            // Runs even when nothing was selected, so the mode still toggles and
                            // the list reloads.
                            refreshSelectState();
                            dialog.dismiss();
                        }
                    });
                }
            });

            newFolder.setOnClickListener(new ViewOnClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    // Replaces the chooser with the create-folder dialog.
                    noFolderDialog();
                    dialog.dismiss();
                }
            });

            tvCancle.setOnClickListener(new ViewOnClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void noFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.local_book_no_folder, null);
        builder.setView(dialogView);
        final TextView tvComfirm = (TextView) dialogView.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) dialogView.findViewById(R.id.dialog_cancle);
        final TextView tvFolderExit = (TextView) dialogView.findViewById(R.id.tv_folder_exit);
        final EditText etFolderName = (EditText) dialogView.findViewById(R.id.ed_folder_name);
        final AlertDialog dialog = builder.create();
        //返回键不能取消
        dialog.setCancelable(false);
        //点击空白处不能取消
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        lp.y = screenHeight / 10;//底部距离屏幕10分之1的距离 // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        dialog.show();

        // setOnClickListener makes the view clickable. So before any typing the confirm button is
        // active, and an empty field falls back to the default name.
        tvComfirm.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                String folder_name = etFolderName.getText().toString().trim();
                FolderInfo folderInfo = new FolderInfo();
                if (TextUtils.isEmpty(folder_name)) {
                    String defult_folder_name = getString(R.string.defult_folder_name);
                    // Suffix for the default name: 0 means the bare name is free; any other value
                    // is appended to it.
                    int folderNum = caculateDefaultFolderNum(defult_folder_name);
                    if (folderNum == 0) {
                        folderInfo.folderName = defult_folder_name;
                    } else {
                        folderInfo.folderName = defult_folder_name + String.valueOf(folderNum);
                    }
                } else {
                    folderInfo.folderName = folder_name;
                }
                List<BookRackInfo> bookRackInfos = mLocalBookVPAdapter.getSelectInfos();
                // A folder is only inserted when books are selected. With no selection the dialog
                // just closes and the mode toggles.
                if(!bookRackInfos.isEmpty()){
                    // Folder ids come from a counter stored under "local_book_folder_num" with
                    // default 0. The first folder gets 1 and each later one the previous value
                    // plus 1; the counter is written back after the insert.
                    folderNumble = SharedPreferencesHelper.getSharedInt("local_book_folder_num", 0) + 1;
                    folderInfo.bookBelongId = folderNumble;
                    folderInfo.lastReadTime = System.currentTimeMillis();
                    RApplication.getLiteOrm().insert(folderInfo);
                    SharedPreferencesHelper.setSharedInt("local_book_folder_num", folderNumble);
                    for (BookRackInfo bri : bookRackInfos) {
                        bri.belongLocalFolder = folderNumble;
                    }
                    RApplication.getLiteOrm().update(bookRackInfos);
                }
                refreshSelectState();
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 16sp while the field is empty, where the hint shows, and 18sp once text is
                // typed.
                if (TextUtils.isEmpty(s)) {
                    etFolderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    etFolderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Without a loaded folder list the button state is left as it is. An empty
                    // list cannot clash, so the button is enabled.
                    if(mFolderInfos != null){
                        // Compares the trimmed text exactly with existing folder names. A match
                        // greys out confirm and shows tvFolderExit; no match restores both.
                        if (caculateName(s.toString().trim())) {
                            tvComfirm.setClickable(false);
                            tvComfirm.setTextColor(getResources().getColor(R.color.write_note));
                            tvFolderExit.setVisibility(View.VISIBLE);
                        } else {
                            tvComfirm.setClickable(true);
                            tvComfirm.setTextColor(getResources().getColor(R.color.black));
                            tvFolderExit.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // An emptied field greys out confirm and hides tvFolderExit.
                    tvComfirm.setClickable(false);
                    tvComfirm.setTextColor(getResources().getColor(R.color.write_note));
                    tvFolderExit.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Collects the numeric suffixes of folder names that contain the default name, using 0 for an
     * exact match. Without an exact match it returns 0. Otherwise it returns the value after the
     * first gap in the sorted list, or one past the largest. With default name N, the names N, N1
     * and N3 give [0,1,3] and return 2; the names N and N1 give [0,1] and also return 2.
     */
    private int caculateDefaultFolderNum(String defult_folder_name) {
        ArrayList<Integer> nums = new ArrayList<>();
        for (FolderInfo f : mFolderInfos) {
            if (f.folderName.contains(defult_folder_name)) {
                if (f.folderName.length() > defult_folder_name.length()) {
                    // Keeps the text after the default-name length only if it is an integer. A
                    // digit run too large for int makes Integer.valueOf throw
                    // NumberFormatException.
                    String str = f.folderName.substring(defult_folder_name.length(), f.folderName.length());
                    if (isInteger(str)) {
                        nums.add(Integer.valueOf(str));
                    }
                } else {
                    nums.add(0);
                }
            }
        }
        if (nums.size() != 0) {
            // Without an exact match the bare default name is free, whatever numbered names exist.
            if (nums.contains(0)) {
                Collections.sort(nums);
                for (int index = 0; index < nums.size(); index++) {
                    if (index != (nums.size() - 1)) {
                        // Duplicate numbers give a difference of 0 and are passed over, so [0,0,1]
                        // returns 2.
                        if (nums.get(index + 1) - nums.get(index) > 1) {
                            return nums.get(index) + 1;
                        }
                    }
                }
                return nums.get(nums.size() - 1) + 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private boolean isInteger(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // Accepts an optional leading + or -, then one or more digits; spaces or any other
        // characters fail the match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * True on an exact, case-sensitive match with any folder name. It needs mFolderInfos non-null,
     * which afterTextChanged checks before calling it.
     */
    private boolean caculateName(String s) {
        boolean isTheSameFolderName = false;
        for (FolderInfo f : mFolderInfos) {
            if (f.folderName.equals(s)) {
                isTheSameFolderName = true;
                break;
            }
        }
        return isTheSameFolderName;
    }

    /**
     * Kept in a field so the button handlers built inside the builder chain can dismiss it; each
     * call replaces it.
     */
    private CustomDialog build;

    public void showNoExistBookDialog(final BookRackInfo bookRackInfo) {
        // One tenth of the display height, the same bottom offset the other dialogs use.
        int yDistence = getWindowManager().getDefaultDisplay().getHeight() / 10;
        build = CustomDialog.getBuilder(this)
                .view(R.layout.local_book_no_exist)
                .cancelTouchout(false)
                .setGravity(Gravity.BOTTOM)
                .setIsUpdate(true)
                .yDistence(yDistence)
                .addViewOnClickListener(R.id.dialog_comfirm, new ViewOnClickListener() {

                    @Override
                    public void avertRepeatOnClick(View v) {
                        // Deletes only this book's record, through the same presenter call that
                        // batch deletion uses.
                        List<BookRackInfo> bookRackInfos = new ArrayList<BookRackInfo>();
                        bookRackInfos.add(bookRackInfo);
                        mBookRackListPresenter.deletes(bookRackInfos, null);
                        build.dismiss();
                    }
                })
                .addViewOnClickListener(R.id.dialog_cancle, new ViewOnClickListener() {

                    @Override
                    public void avertRepeatOnClick(View v) {
                        build.dismiss();
                    }
                }).build();
        build.show();
    }

    /**
     * Counterpart of folderAndDelDis: restores the active backgrounds and the clickability of the
     * move and delete buttons.
     */
    public void folderAndDelEn() {
        moveFolder.setBackgroundResource(R.drawable.btn_move_local_folder);
        ibDelete.setBackgroundResource(R.drawable.btn_local_delete);
        moveFolder.setClickable(true);
        ibDelete.setClickable(true);
    }

    /**
     * Greys out and disables both selection actions. It runs when selection mode toggles and when
     * refresh finds the selection empty.
     */
    public void folderAndDelDis() {
        moveFolder.setBackgroundResource(R.mipmap.btn_move_files_disabled);
        moveFolder.setClickable(false);
        ibDelete.setBackgroundResource(R.mipmap.btn_delete_disabled);
        ibDelete.setClickable(false);
    }
}
