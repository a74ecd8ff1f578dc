/*
 * Shows the books of one local folder as a paged grid and lets the user rename that folder, move
 * selected books into another or a new folder, and delete them. Loading runs as a chain: onResume
 * asks LocalBookPresenter for folders, localBookView stores them with a "local book" entry in
 * front and then asks BookRackListPresenter for imported books, showBookRackList keeps those whose
 * belongLocalFolder matches the open folder, and initSLBookMarks computes pages and feeds the
 * pager adapter. Selection mode lives both in isDelState and in the shared preference
 * "isDelState", written by preCreate and refresh and read back in onResume. Moves, renames and new
 * folders are written straight to the LiteOrm store, and the chain is then run again.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.alvavex.readerlib.util.SoftInputUtil;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.LoadingDialog;
import com.alvavex.readerlib.view.NoScrollViewPager;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

/**
 * 本地书籍文件夹页面
 */
public class LocalBookFolderActivity extends RBaseActivity implements BookRackListContract.IDelView, BookRackListContract.IView {
    private TextView folderName;
    private ImageButton moveFolder, cancel, ibRename;
    private RelativeLayout title, selTitle;
    private ImageButton mIBBack;
    private LocalBookFolderVPAdapter mLocalBookFolderVPAdapter;
    private TextView tvInd, delCountTv, selBookCount;
    private ImageButton ibDelete, ibPre, ibNext;
    private NoScrollViewPager mViewPager;
    /**
     * pages is the pager's page count, at least 1 once initSLBookMarks has run; folderNumble holds
     * the last id taken from the "local_book_folder_num" counter when a folder is created.
     */
    private int pages, folderNumble;
    /**
     * True while the page is in selection (delete/move) mode; refresh keeps it in step with the
     * "isDelState" preference, and onResume reloads it from there.
     */
    private boolean isDelState = false;
    /**
     * The folder being shown, read from the launching intent in loadData; its bookBelongId picks
     * the books to show, and rename and empty-folder deletion act on this object.
     */
    private FolderInfo mCurrentFolderInfo;
    private BookRackListPresenter mBookRackListPresenter;
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private EditText etRename;
    private LocalBookPresenter mLocalBookPresenter;
    /**
     * Every folder from LocalBookPresenter plus the "local book" entry at index 0; null until the
     * first folder load, and used both for duplicate-name checks and as the list of move targets.
     */
    private List<FolderInfo> mFolderInfos;
    /**
     * Receives the folder list; the book list is requested only after the folders are stored, so
     * mFolderInfos is ready by the time books are shown and selected.
     */
    private LocalBookContract.IView localBookView = new LocalBookContract.IView() {
        @Override
        public void showLocalFolder(List<FolderInfo> folderInfos) {
            // Only the name of this entry is set, so moving books to it assigns the bookBelongId
            // that a new FolderInfo starts with.
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.folderName = getString(R.string.local_book);
            folderInfos.add(0, folderInfo);
            mFolderInfos = folderInfos;
            mBookRackListPresenter.getLocalImportBookRackList();
        }
    };

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        // Resets the stored mode to false, the field's initial value, before the activity shows,
        // so the read in onResume starts outside selection mode.
        SharedPreferencesHelper.setSharedBoolean("isDelState", isDelState);
        setCustomBgRes(true);
    }

    @Override
    protected int setView() {
        return R.layout.activity_local_book_folder;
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
        ibRename = (ImageButton) findViewById(R.id.cancel);
        delCountTv = (TextView) findViewById(R.id.delCountTv);
        selBookCount = (TextView) findViewById(R.id.select_book_count);
        folderName = (TextView) findViewById(R.id.current_folder_name);
        etRename = (EditText) findViewById(R.id.edit_folder_name);
    }

    @Override
    protected void init() {
        setRootViewBgRes(R.mipmap.home_background);

        mLocalBookPresenter = new LocalBookPresenter(localBookView);

        mBookRackListPresenter = new BookRackListPresenter(this, this, this);
        // Paired with unBindService in onDestroy.
        mBookRackListPresenter.bindService(this, null);

        // Tapping the name swaps the label for an edit field prefilled with the current name, with
        // the cursor at its end, and opens the keyboard; ibRename then confirms the edit.
        folderName.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                folderName.setVisibility(View.GONE);
                etRename.setVisibility(View.VISIBLE);
                ibRename.setVisibility(View.VISIBLE);
                etRename.setText(folderName.getText());
                etRename.setSelection(folderName.getText().length());
                etRename.requestFocus();
                SoftInputUtil.show(LocalBookFolderActivity.this);
            }
        });
        mIBBack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // Acts as a toggle for selection mode, not only a cancel: it disables move and delete,
        // drops any selection, flips isDelState through refresh, passes the new mode to the
        // adapter and reloads the books. It relies on the adapter that the first initSLBookMarks
        // creates.
        cancel.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                folderAndDelDis();
                mLocalBookFolderVPAdapter.clearSelects();
                // refresh assigns the field before it returns, so the next line hands the adapter
                // the flipped value.
                refresh(!isDelState, true);
                mLocalBookFolderVPAdapter.setDelState(isDelState);
                mBookRackListPresenter.getLocalImportBookRackList();

                // The full e-paper refresh runs only when the app package is
                // com.alvavex.breader.
                if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
                    Epd.fullUpdate(getRootView(LocalBookFolderActivity.this), true);
                }
            }
        });
        // Confirms a rename. It hides the keyboard and goes back to the label whatever the
        // outcome, then saves only a non-empty, trimmed name that no loaded folder already has. A
        // blank or duplicate name puts the stored name back, and a duplicate also shows a toast.
        // For example, "  Novels " is saved as "Novels" unless a folder named exactly "Novels"
        // exists.
        ibRename.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                SoftInputUtil.hint(LocalBookFolderActivity.this, etRename);
                String newName = etRename.getText().toString().trim();
                folderName.setVisibility(View.VISIBLE);
                etRename.setVisibility(View.GONE);
                ibRename.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(newName)) {
                    if (!caculateName(newName)) {
                        folderName.setText(newName);
                        mCurrentFolderInfo.folderName = newName;
                        // The open folder's row is updated in place, so the new name persists
                        // without reloading the list.
                        RApplication.getLiteOrm().update(mCurrentFolderInfo);
                    } else {
                        folderName.setText(mCurrentFolderInfo.folderName);
                        ToastUtil.show(R.string.folder_exit, null);
                    }
                } else {
                    folderName.setText(mCurrentFolderInfo.folderName);
                }
            }
        });
        moveFolder.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Move and delete do nothing with an empty selection, even when their buttons are
                // clickable.
                if (!mLocalBookFolderVPAdapter.getSelectInfos().isEmpty()) {
                    showMoveFolderDialog();
                }
            }
        });
        ibDelete.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (mLocalBookFolderVPAdapter.getSelectInfos().size() > 0) {
                    showDeleteDialog();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The launching intent must carry the FolderInfo under this key; both the name label and
        // the filter in showBookRackList read it.
        mCurrentFolderInfo = (FolderInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ12");
        folderName.setText(mCurrentFolderInfo.folderName);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is one-based: with 3 pages, selecting position 2 shows "3/3",
                // greys out Next and leaves Pre active.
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
                // Steps back only while a lower page exists; onPageSelected also makes Pre
                // unclickable on the first page.
                if (current - 1 >= 0) {
                    mViewPager.setCurrentItem(current - 1);
                }
            }
        });
        ibNext.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                int current = mViewPager.getCurrentItem();
                // onPageSelected and initSLBookMarks also make Next unclickable on the last page.
                if (current + 1 <= pages) {
                    mViewPager.setCurrentItem(current + 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the mode back so that, when the activity resumes while still in selection mode,
        // the folder and book lists are left as they are.
        isDelState = SharedPreferencesHelper.getSharedBoolean("isDelState", false);
        if (!isDelState) {
            mLocalBookPresenter.getLocalFolder();
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the service bound in init before the base class tears down.
        mBookRackListPresenter.unBindService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation ids drop the exit transition, as the back button in the title does.
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the mode and, when isNeedRefreshUI is true, swaps the normal title for the selection
     * bar or back again. In selection mode it also rewrites the count text from the adapter's
     * selection, and with nothing selected it disables move and delete. Callers depend on the
     * field being set when it returns.
     */
    public void refresh(boolean isDelState, boolean isNeedRefreshUI) {
        this.isDelState = isDelState;
        SharedPreferencesHelper.setSharedBoolean("isDelState", isDelState);
        if (isDelState) { // 删除状态
            if (isNeedRefreshUI) {
                selTitle.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
            }
            if (mLocalBookFolderVPAdapter.getSelectInfos().size() > 0) {
                // Both branches write the same text, the chose string, then the selected count
                // such as 0, then the book string.
                selBookCount.setText(getString(R.string.local_book_chose) + mLocalBookFolderVPAdapter.getSelectInfos().size() + getString(R.string.book));
            } else {
                selBookCount.setText(getString(R.string.local_book_chose) + mLocalBookFolderVPAdapter.getSelectInfos().size() + getString(R.string.book));
                folderAndDelDis();
            }
        } else {
            if (isNeedRefreshUI) {
                selTitle.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the user to confirm deleting the selected books, in a dialog that cannot be cancelled
     * and is pinned to the bottom. Confirm shows the loading dialog and passes the selection to
     * the presenter; deletesResult later closes the loading dialog and reloads.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.bookrack_delete_dialog, null);
        builder.setView(layout);
        TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());

        // Lifts the dialog a tenth of the screen height above the bottom edge, e.g. 192 px on a
        // screen 1920 px high.
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.showDialog(LocalBookFolderActivity.this);
                mBookRackListPresenter.deletes(mLocalBookFolderVPAdapter.getSelectInfos(), null);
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

    private void showMoveFolderDialog() {
        // Opens the create-folder dialog only when the list is non-null and empty; a null list
        // takes the else branch. After any folder load the list holds at least the local book
        // entry.
        if (!(mFolderInfos == null || !mFolderInfos.isEmpty())) {
            noFolderDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View layout = getLayoutInflater().inflate(R.layout.local_book_folder, null);
            builder.setView(layout);
            ImageButton newFolder = (ImageButton) layout.findViewById(R.id.new_folder);
            final RecyclerView rvFolder = (RecyclerView) layout.findViewById(R.id.rv_local_folder);
            TextView tvCancle = (TextView) layout.findViewById(R.id.cancel);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
            lp.y = screenHeight / 10;
            dialogWindow.setAttributes(lp);
            dialog.show();

            // Lists every loaded folder as a target, including the local book entry and the open
            // folder itself.
            LocalBookMoveAdapter localBookMoveAdapter = new LocalBookMoveAdapter(this, mFolderInfos);

            rvFolder.setAdapter(localBookMoveAdapter);
            rvFolder.setLayoutManager(new LinearLayoutManager(this));

            // The move runs from a click listener set on the item view when onItemClick is called,
            // not in onItemClick itself.
            localBookMoveAdapter.setOnItemClickListener(new LocalBookMoveAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    view.setOnClickListener(new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            List<BookRackInfo> bookRackInfos = mLocalBookFolderVPAdapter.getSelectInfos();
                            // Every selected book gets the target folder's bookBelongId, and all
                            // are written in one update; refreshSelectState then flips the mode
                            // and reloads.
                            FolderInfo folderInfo = mFolderInfos.get(position);
                            for (BookRackInfo bri : bookRackInfos) {
                                bri.belongLocalFolder = folderInfo.bookBelongId;
                            }
                            RApplication.getLiteOrm().update(bookRackInfos);
                            refreshSelectState();
                            dialog.dismiss();
                        }
                    });
                }
            });
            // Switches to the create-folder dialog; the selection is kept, so the new folder
            // receives those books.
            newFolder.setOnClickListener(new ViewOnClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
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

    /**
     * Creates a folder from a typed name and moves the selected books into it. The confirm button
     * is greyed out and unclickable while the typed name matches a loaded folder.
     */
    private void noFolderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.local_book_no_folder, null);
        builder.setView(layout);
        final TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final TextView tvFolderExit = (TextView) layout.findViewById(R.id.tv_folder_exit);
        final EditText etFolderName = (EditText) layout.findViewById(R.id.ed_folder_name);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();
        tvComfirm.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                String folder_name = etFolderName.getText().toString().trim();
                FolderInfo folderInfo = new FolderInfo();
                // A blank or whitespace-only entry gets the default folder name.
                if (TextUtils.isEmpty(folder_name)) {
                    folderInfo.folderName = getString(R.string.defult_folder_name);
                } else {
                    folderInfo.folderName = folder_name;
                }
                List<BookRackInfo> bookRackInfos = mLocalBookFolderVPAdapter.getSelectInfos();
                // A folder is created only when books are selected; with none, confirm just closes
                // the dialog and refreshSelectState still runs.
                if (!bookRackInfos.isEmpty()) {
                    // Folder ids come from a counter in shared preferences: a stored 3 gives id 4
                    // to the folder and its books, and 4 is written back after the insert. A
                    // missing counter starts at 0, so the first folder gets 1.
                    folderNumble = SharedPreferencesHelper.getSharedInt("local_book_folder_num", 0);
                    folderNumble++;
                    folderInfo.bookBelongId = folderNumble;
                    folderInfo.lastReadTime = System.currentTimeMillis();
                    RApplication.getLiteOrm().insert(folderInfo);
                    SharedPreferencesHelper.setSharedInt("local_book_folder_num", folderNumble);
                    for (BookRackInfo bri : bookRackInfos) {
                        bri.belongLocalFolder = folderNumble;
                    }
                    RApplication.getLiteOrm().update(bookRackInfos);
                }
                // Runs whether or not a folder was made, flipping the selection mode and reloading
                // the folders.
                refreshSelectState();
                dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        etFolderName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field uses 16sp and any text uses 18sp.
                if (TextUtils.isEmpty(s)) {
                    etFolderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    etFolderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The duplicate check is skipped for empty text and when no folders are loaded, so
                // clearing the field keeps whatever enabled state the last check left.
                if (!(TextUtils.isEmpty(s) || mFolderInfos == null || mFolderInfos.isEmpty())) {
                    if (caculateName(s.toString().trim())) {
                        // setClickable(false) is applied after the confirm listener was set, so a
                        // taken name blocks confirm until the text changes to a free one.
                        tvComfirm.setClickable(false);
                        tvComfirm.setTextColor(getResources().getColor(R.color.write_note));
                        tvFolderExit.setVisibility(View.VISIBLE);
                    } else {
                        tvComfirm.setClickable(true);
                        tvComfirm.setTextColor(getResources().getColor(R.color.black));
                        tvFolderExit.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Returns true when any loaded folder, including the local book entry, has exactly this name;
     * the match is case-sensitive and stops at the first hit.
     */
    private boolean caculateName(String name) {
        boolean found = false;
        for (FolderInfo f : mFolderInfos) {
            if (f.folderName.equals(name)) {
                found = true;
                break;
            }
        }
        return found;
    }

    // 刷新选择状态
    public void refreshSelectState() {
        // Clears the selection, flips the mode through refresh, applies it to the adapter, then
        // reloads the folders, which in turn reloads the books; it runs after a move and after
        // folder creation.
        mLocalBookFolderVPAdapter.clearSelects();
        refresh(!isDelState, true);
        mLocalBookFolderVPAdapter.setDelState(isDelState);
        mLocalBookPresenter.getLocalFolder();
    }

    /**
     * Delete callback: closes the loading dialog, forces selection mode off rather than toggling
     * it, and reloads only the book list, not the folders.
     */
    @Override
    public void deletesResult() {
        LoadingDialog.dismissDialog();
        refresh(false, true);
        mLocalBookFolderVPAdapter.setDelState(isDelState);
        mLocalBookFolderVPAdapter.notifyDataSetChanged();
        mBookRackListPresenter.getLocalImportBookRackList();
    }

    /**
     * Keeps only books whose belongLocalFolder equals the open folder's bookBelongId, collecting
     * them into a new list so the list passed in is left unchanged.
     */
    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        List<BookRackInfo> bRackInfos = new ArrayList<BookRackInfo>();
        for (BookRackInfo bri : bookRackInfos) {
            if (bri.belongLocalFolder == mCurrentFolderInfo.bookBelongId) {
                bRackInfos.add(bri);
            }
        }
        initSLBookMarks(bRackInfos);
    }

    void initSLBookMarks(List<BookRackInfo> bookRackInfos) {
        // 空文件夹则删除，再计算有几页
        if (bookRackInfos.isEmpty()) {
            // The folder row is removed as soon as a load finds no books in it; the screen still
            // shows a single empty page.
            RApplication.getLiteOrm().delete(mCurrentFolderInfo);
        }
        // Ceiling of size/9: 9 books give 1 page, 10 give 2, 18 give 2, 19 give 3.
        if (bookRackInfos.size() % 9 == 0) {
            pages = bookRackInfos.size() / 9;
        } else {
            pages = bookRackInfos.size() / 9 + 1;
        }
        // An empty list yields 0 above, which is raised to 1 so the indicator reads "1/1".
        if (pages == 0) {
            pages = 1;
        }
        // Uses the pager's current position, so a reload keeps the page the user was on.
        int current_ind = mViewPager.getCurrentItem() + 1;
        tvInd.setText(current_ind + "/" + pages);

        // Here the buttons are only disabled; onPageSelected enables them again.
        if (pages == 1 || current_ind >= pages) {
            ibNext.setClickable(false);
            ibNext.setBackgroundResource(R.mipmap.but_next_do);
        }
        if (current_ind == 1) {
            ibPre.setClickable(false);
            ibPre.setBackgroundResource(R.mipmap.but_pre_do);
        }
        // The adapter is created on the first load and reused afterwards through setData, carrying
        // the current mode.
        if (mLocalBookFolderVPAdapter == null) {
            mLocalBookFolderVPAdapter = new LocalBookFolderVPAdapter(LocalBookFolderActivity.this, pages, bookRackInfos, isDelState);
            mViewPager.setAdapter(mLocalBookFolderVPAdapter);
        } else {
            mLocalBookFolderVPAdapter.setData(bookRackInfos, pages, isDelState);
        }
    }

    /**
     * Required by the implemented view interface; this page has nothing to show for it.
     */
    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }

    /**
     * Kept in a field because the button listeners are created while the dialog is being built and
     * must reach it to dismiss it.
     */
    private CustomDialog build;

    /**
     * Offers to delete a single book given by the caller, in a bottom dialog raised a tenth of the
     * display height; confirm sends a one-element list to the presenter, whose result arrives in
     * deletesResult.
     */
    public void showNoExistBookDialog(final BookRackInfo bookRackInfo) {
        int yDistence = getWindowManager().getDefaultDisplay().getHeight() / 10;
        build = CustomDialog.getBuilder(this).view(R.layout.local_book_no_exist).cancelTouchout(false).setGravity(Gravity.BOTTOM).
                setIsUpdate(true).yDistence(yDistence).addViewOnClickListener(R.id.dialog_comfirm, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        List<BookRackInfo> bookRackInfos = new ArrayList<BookRackInfo>();
                        bookRackInfos.add(bookRackInfo);
                        mBookRackListPresenter.deletes(bookRackInfos, null);
                        build.dismiss();
                    }
                }).addViewOnClickListener(R.id.dialog_cancle, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        build.dismiss();
                    }
                }).build();
        build.show();
    }

    /**
     * Enables move and delete with their active images; folderAndDelDis undoes it.
     */
    public void folderAndDelEn() {
        moveFolder.setBackgroundResource(R.drawable.btn_move_local_folder);
        ibDelete.setBackgroundResource(R.drawable.btn_local_delete);
        moveFolder.setClickable(true);
        ibDelete.setClickable(true);
    }

    /**
     * Disables both buttons with greyed images; refresh calls it when nothing is selected, and the
     * cancel button calls it before toggling the mode.
     */
    public void folderAndDelDis() {
        moveFolder.setBackgroundResource(R.mipmap.btn_move_files_disabled);
        moveFolder.setClickable(false);
        ibDelete.setBackgroundResource(R.mipmap.btn_delete_disabled);
        ibDelete.setClickable(false);
    }
}
