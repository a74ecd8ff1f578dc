/*
 * Browses local folders so the user can pick book files and add them to the book rack, with each
 * opened folder pushed as its own LocalBookFragment on the fragment back stack. mFragmentList and
 * mFileBeenList mirror that stack, the last entry being the visible folder, and the path bar
 * always shows that folder. The fragment reports folder taps, selection counts and chosen files
 * through LogicalBookFragmentListener; chosen files go to BookRackListPresenter.adds, and its
 * result refreshes the top fragment. The chain of open folders is saved as JSON in shared
 * preferences on pause and read back in preCreate, so the browser reopens at the same depth.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.ui.fragment.LocalBookFragment;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类作用：导入本地书籍
 */
public class ImportLocalBookActivity extends RBaseActivity implements LocalBookFragment.LogicalBookFragmentListener, BookRackListContract.IView{

    private TextView back;
    private TextView baseTitleName;
    private TextView tvPath;
    private ImageView ivBackNext;
    private ImageView ivHome;
    private ImageView ivSearch;
    private TextView tvDel;
    private TextView tvAdd;
    private TextView tvSelect;
    private FrameLayout mContent;
    /**
     * Folder chain restored from preferences; when it is null or empty, loadData starts at the SD
     * card folder instead.
     */
    private ArrayList<File> mLastFileList;

    /**
     * Counter used to give each pushed fragment its own tag.
     */
    private int i = 0;
    /**
     * Stack mirror of the pushed fragments; every button handler acts on the last element.
     */
    private List<LocalBookFragment> mFragmentList=new ArrayList<>();
    private boolean mIsSelect = false;
    /**
     * Separator written in place of each slash in the displayed path.
     */
    private String simple = " \u3009";
    /**
     * Prefix stripped from paths before they are shown.
     */
    private String head = "/storage/emulated/0";
    /**
     * Folders in the order they were opened; this is what onPause persists.
     */
    private ArrayList<File> mFileBeenList=new ArrayList<>();
    private BookRackListPresenter mBookRackListPresenter;

    /**
     * Preference key under which the folder chain is stored.
     */
    private String Key = "localfragments";

    /**
     * 搜索本地书籍
     */
    private static final int SEARCH_LOCAL = 10001;
    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        Gson gson = new Gson();
        String json = SharedPreferencesHelper.getSharedString(Key);
        mLastFileList = gson.fromJson(json, new TypeToken<List<File>>(){}.getType());
    }

    @Override
    protected int setView() {
        return R.layout.activity_logical_book;
    }

    @Override
    protected void configViews() {
        back = (TextView) findViewById(R.id.base_title_back);
        baseTitleName = (TextView) findViewById(R.id.base_title_name);
        tvPath = (TextView) findViewById(R.id.tv_logical_book_path);
        ivBackNext = (ImageView) findViewById(R.id.iv_logical_book_back);
        ivHome = (ImageView) findViewById(R.id.iv_logical_book_home);
        ivSearch = (ImageView) findViewById(R.id.iv_local_search);
        tvDel = (TextView) findViewById(R.id.tv_logical_book_del);
        tvAdd = (TextView) findViewById(R.id.tv_logical_book_addrack);
        tvSelect = (TextView) findViewById(R.id.tv_logical_book_all_select);
        mContent = (FrameLayout) findViewById(R.id.fl_logical_book_content);
        mBookRackListPresenter = new BookRackListPresenter(this, this);
        // The add and delete buttons stay disabled until the fragment reports a selected count
        // above zero.
        setCanNotOperate();
    }

    @Override
    protected void init() {
        baseTitleName.setText(R.string.import_book);
        back.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
            finish();
            }
        });
        /**
         * 搜索本地书籍
         */
        ivSearch.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToSearchLocalBook(ImportLocalBookActivity.this,
                        SEARCH_LOCAL);
            }
        });


        ivBackNext.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Pops only when a parent level exists, so the back arrow never closes the screen.
                if(mFragmentList.size()>1){
                    onBackPressed();
                }
            }
        });
        ivHome.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Each onBackPressed removes one level through setCurrentPath, so the loop stops
                // once only the root folder is left.
                while (mFragmentList.size()>1){
                    onBackPressed();
                }
            }
        });
        tvAdd.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                LoadingDialog.showDialog(ImportLocalBookActivity.this);
                // The top fragment answers asynchronously through onGetAddFile with the selected
                // files.
                mFragmentList.get(mFragmentList.size()-1).getAddFileList();
            }
        });
        tvDel.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                LoadingDialog.showDialog(ImportLocalBookActivity.this);
                mFragmentList.get(mFragmentList.size()-1).getDellFiles();
            }
        });
        tvSelect.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Flips the select-all state and pushes it to the visible folder only.
                mIsSelect = !mIsSelect;
                mFragmentList.get(mFragmentList.size()-1).setAllSelect(mIsSelect);
                tvSelect.setText(mIsSelect ? R.string.cancel : R.string.all_select);
            }
        });
        // setOnClickListener makes the views clickable again, so reapply the disabled state.
        setCanNotOperate();
    }

    @Override
    protected void loadData() {
        // Reopens the saved folders in stored order, rebuilding the stack root first, e.g. a saved
        // [root, root/Books] yields two fragments with Books on top.
        if(mLastFileList!=null && mLastFileList.size()>0){
            for(File f: mLastFileList){
                addFragment(f);
            }
        }else{
            addFragment(FileUtils.getSDCardFolder());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful local search may change the visible folder's contents, so it is reloaded.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case SEARCH_LOCAL:
                    mFragmentList.get(mFragmentList.size() - 1).refreshCurrentData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause so the current depth survives leaving the screen.
        Gson gson = new Gson();
        String json = gson.toJson(mFileBeenList);
        SharedPreferencesHelper.setSharedString(Key, json);
    }

    @Override
    public void onFileCallBack(File file) {
        addFragment(file);
    }

    @Override
    public void onAllSelectCallBack(boolean isSelect) {
        // Count of selected items in the visible folder; above zero enables add and delete,
        // otherwise both are disabled. The add label always ends with the count, e.g. 3 selected
        // gives the add text followed by "(3)".
        int currentCount = mFragmentList.get(mFragmentList.size()-1).getCurrentCount();
        if(currentCount > 0){
            tvAdd.setClickable(true);
            tvAdd.setTextColor(getResources().getColor(R.color.black));
            tvDel.setClickable(true);
            tvDel.setTextColor(getResources().getColor(R.color.black));
        }else{
            setCanNotOperate();
        }
        // Keeps the toggle state in line with what the fragment reports.
        mIsSelect = isSelect;
        tvSelect.setText(isSelect ? R.string.cancel : R.string.all_select);
        tvAdd.setText(getResources().getString(R.string.search_add_bookrack)+"("+currentCount+")");
    }

    /**
     * Greys out add and delete and resets the select-all toggle; the select-all button itself
     * stays clickable.
     */
    private void setCanNotOperate() {
        tvAdd.setClickable(false);
        tvAdd.setTextColor(getResources().getColor(R.color.sign_content));
        tvAdd.setText(R.string.search_local_add_bookrack);
        tvDel.setClickable(false);
        tvDel.setTextColor(getResources().getColor(R.color.sign_content));
        mIsSelect = false;
        tvSelect.setText(R.string.all_select);
    }

    @Override
    public void onAllSelectFinish(boolean isFinish) {
        // true disables all three buttons including select-all; false re-enables select-all and
        // disables the others again when nothing is selected.
        if(isFinish){
            tvDel.setClickable(false);
            tvAdd.setClickable(false);
            tvSelect.setClickable(false);
            tvSelect.setText(R.string.all_select);
            tvAdd.setText(R.string.search_local_add_bookrack);
            tvDel.setTextColor(getResources().getColor(R.color.sign_content));
            tvAdd.setTextColor(getResources().getColor(R.color.sign_content));
            tvSelect.setTextColor(getResources().getColor(R.color.sign_content));
        }else{
            tvSelect.setClickable(true);
            tvSelect.setTextColor(getResources().getColor(R.color.black));
            int currentCount = mFragmentList.get(mFragmentList.size()-1).getCurrentCount();
            if(currentCount ==0){
                setCanNotOperate();
            }
        }
    }

    @Override
    public void onGetAddFile(List<File> fileList) {
        // With an empty selection nothing is sent to the presenter, and the folder is just
        // reloaded.
        tvAdd.setText(R.string.search_local_add_bookrack);
        if(fileList.size() >0){
            mBookRackListPresenter.adds(fileList);
        }else{
            //刷新数据
            mFragmentList.get(mFragmentList.size()-1).refreshData();
        }
    }

    @Override
    public void onLoadDataIsNone(boolean isNone) {

    }

    /**
     * Appends to both mirror lists before committing, so the lists and the back stack grow
     * together. The fragment gets its folder through the "file" argument, and the back stack entry
     * lets super.onBackPressed pop it later.
     */
    private void addFragment(File file) {
        mFileBeenList.add(file); //添加当前文件对象
        LocalBookFragment localBookFragment = new LocalBookFragment();
        mFragmentList.add(localBookFragment);
        tvPath.setText(getPathName(file));
        localBookFragment.setLogicalBookFragmentListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file",file);
        localBookFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_logical_book_content,localBookFragment,String.valueOf(i++));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    private String getPathName(File file) {
        // Strips the storage prefix and swaps each slash for the separator, then appends one more,
        // e.g. "/storage/emulated/0/Books/Novel" becomes separator, "Books", separator, "Novel",
        // separator.
        return file.getPath().replaceAll(head,"").replaceAll("/", simple)+ simple;
    }

    @Override
    public void onBackPressed() {
        // With more than one level, the lists and path bar are rolled back before the fragment
        // back stack is popped; at the root the screen is closed instead.
        if(mFragmentList.size() >1){
            setCurrentPath();
            super.onBackPressed();
        }else{
            finish();
        }
    }

    private void setCurrentPath() {
        // Removes the top folder from mFileBeenList by equality, drops the top fragment, then
        // shows the new top folder's path and resets the select-all toggle.
        mFileBeenList.remove(mFragmentList.get(mFragmentList.size()-1).getFile());
        mFragmentList.remove(mFragmentList.size()-1);
        LocalBookFragment localBookFragment = mFragmentList.get(mFragmentList.size() - 1);
        tvPath.setText(getPathName(localBookFragment.getFile()));
        mIsSelect = false;
        tvSelect.setText(R.string.all_select);
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        // Called once the presenter has added the files: confirms with a toast and reloads the
        // visible folder.
        ToastUtil.show(R.string.success_add_to_rack, null);
        //刷新数据
        mFragmentList.get(mFragmentList.size()-1).refreshData();
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {
    }
}
