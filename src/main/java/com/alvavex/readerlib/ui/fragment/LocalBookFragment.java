/*
 * Lists local files the user can select, taken either from a File passed as the "file" argument or
 * from the SD folder, optionally searched by a "name" argument. Requests go to LocalBookPresenter,
 * which answers through localBookCallBack. showFileBeanList builds the adapter on the first result
 * and refills it afterwards, as isFirstLoadData decides, while showFileList hands files back to
 * the host. The listener from setLogicalBookFragmentListener is called without null checks, so it
 * must be set before any result arrives.
 */
package com.alvavex.readerlib.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.FileBean;
import com.alvavex.readerlib.modules.books.adapter.LocalBookAdapter;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.localbook.LocalBookContract;
import com.alvavex.readerlib.modules.localbook.LocalBookPresenter;
import com.alvavex.readerlib.view.LoadingDialog;

import java.io.File;
import java.util.List;

public class LocalBookFragment extends com.alvavex.lib.ui.BaseFragment {
    private static final String TAG = LocalBookFragment.class.getName();
    private RecyclerView mRVPath;
    private LocalBookAdapter mBookAdapter;
    private LocalBookPresenter mLocalBookPresenter;
    private String mName;
    private File mFile;
    /**
     * True makes the next showFileBeanList build a new adapter; false makes it refill the existing
     * one.
     */
    private boolean isFirstLoadData = true;

    private LogicalBookFragmentListener listener;


    @Override
    protected int setView() {
        return R.layout.fragment_logical_book;
    }

    @Override
    protected void configViews() {
        mRVPath = (RecyclerView) parentView.findViewById(R.id.rv_logical_book);
    }

    @Override
    protected void init() {
        mRVPath.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLocalBookPresenter = new LocalBookPresenter(localBookCallBack);
    }

    @Override
    protected void loadData() {
        // Requires arguments; without a "file" entry the fragment falls back to the folder scan
        // and name search.
        mFile = (File) getArguments().getSerializable("file");
        isFirstLoadData = true;
        if (mFile != null) {
            LoadingDialog.showDialog(getActivity());
            mLocalBookPresenter.getFileBeanList(mFile);
        } else {
            mName = getArguments().getString("name");
            // Without a non-empty name, only the whole-folder request is made.
            mLocalBookPresenter.getAllFileInSDFoder();
            if (!TextUtils.isEmpty(mName)) {
                mLocalBookPresenter.searchFileByName(mName);
            }
        }
    }

    public void setAllSelect(boolean isAllSelect) {
        if (mBookAdapter != null) {
            LoadingDialog.showDialog(getActivity());
            // Cleared so the presenter's answer refills the current adapter instead of building a
            // new one.
            isFirstLoadData = false;
            mLocalBookPresenter.modifiedFileBeanList(mBookAdapter.getFileBeanList(), isAllSelect, mBookAdapter.mFileBeanMap);
        }
    }

    public void refreshData() {
        isFirstLoadData = false;
        // Requires an adapter from an earlier result; mFileBeanMap is cleared even when there is
        // no file to reload.
        mBookAdapter.mFileBeanMap.clear();
        if (mFile != null) {
            mLocalBookPresenter.getFileBeanList(mFile);
        }
    }

    public void refreshCurrentData() {
        isFirstLoadData = false;
        // Skipped when the adapter holds no files.
        if (mBookAdapter.mFileBeanList.size() > 0)
            mLocalBookPresenter.getFileBeanList(mBookAdapter.mFileBeanList, mBookAdapter.mFileBeanMap);
    }

    public void refreshData(String name) {
        // With no adapter yet, the search result must build it, so the flag is set true.
        if (mBookAdapter == null) {
            isFirstLoadData = true;
        } else {
            mBookAdapter.mFileBeanMap.clear();
            isFirstLoadData = false;
        }
        mLocalBookPresenter.searchFileByName(name);

    }

    public void getAddFileList() {
        // With no adapter or a zero count, no request is made and only the loading dialog is
        // dismissed; otherwise the count is reset to 0 after the request.
        if (mBookAdapter == null || mBookAdapter.getCurrentCount() == 0) {
            LoadingDialog.dismissDialog();
        } else {
            mLocalBookPresenter.getAddFileBeanList(mBookAdapter.mFileBeanList);
            mBookAdapter.setCurrentCount(0);
        }
    }

    public void getDellFiles() {
        if (mBookAdapter == null || mBookAdapter.getCurrentCount() == 0) {
            LoadingDialog.dismissDialog();
        } else {
            // Same as getAddFileList, but passes true to the presenter's two-argument overload.
            mLocalBookPresenter.getAddFileBeanList(mBookAdapter.mFileBeanList, true);
            mBookAdapter.setCurrentCount(0);
        }
    }

    private void LoadAdapterData(List<FileBean> fileBeanList) {
        mBookAdapter = new LocalBookAdapter(getActivity(), mLocalBookPresenter.getAddCount(), mLocalBookPresenter.getFileCount());
        mBookAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object obj, int position) {
                listener.onFileCallBack((File) obj);
            }

        });
        mBookAdapter.setOnItemAllSelectListener(new LocalBookAdapter.OnItemAllSelectListener() {
            @Override
            public void onAllSelect(boolean isSelect) {
                // Select-all changes are forwarded only while the fragment is visible.
                if (isVisible()) {
                    listener.onAllSelectCallBack(isSelect);
                }
            }
        });
        mRVPath.setAdapter(mBookAdapter);
        mBookAdapter.clear();
        // The second argument is file count minus added count: 10 files with 3 already added give
        // 7.
        mBookAdapter.addAll(fileBeanList, mLocalBookPresenter.getFileCount() - mLocalBookPresenter.getAddCount());


    }

    private LocalBookContract.IFileView localBookCallBack = new LocalBookContract.IFileView() {
        @Override
        public void showFileBeanList(List<FileBean> fileBeanList) {
            // A null list would fail here, so the presenter must pass one.
            YLLog.i(TAG, "fileBeanList:" + fileBeanList.toString());
            LoadingDialog.dismissDialog();
            if (isFirstLoadData) {
                LoadAdapterData(fileBeanList);
                isFirstLoadData = false;
            } else {
                mBookAdapter.clear();
                mBookAdapter.addAll(fileBeanList, mLocalBookPresenter.getFileCount() - mLocalBookPresenter.getAddCount());
            }
            if (isVisible()) {
                // Reports finished when every file is already added or there are none: 5 files
                // with 5 added give true, and 5 with 2 added give false.
                if (mLocalBookPresenter.getFileCount() == mLocalBookPresenter.getAddCount() || mLocalBookPresenter.getFileCount() == 0) {
                    listener.onAllSelectFinish(true);
                } else {
                    listener.onAllSelectFinish(false);
                }
            }
            // Sent on every result, whether or not the fragment is visible.
            listener.onLoadDataIsNone(fileBeanList.size() == 0 ? true : false);
        }

        @Override
        public void showFileList(List<File> fileList) {
            listener.onGetAddFile(fileList);
        }
    };

    public void setLogicalBookFragmentListener(LogicalBookFragmentListener readerAddListener) {
        this.listener = readerAddListener;
    }


    public interface LogicalBookFragmentListener {
        void onFileCallBack(File file);

        void onAllSelectCallBack(boolean isAll);

        void onAllSelectFinish(boolean isSuccess);

        void onGetAddFile(List<File> file);

        void onLoadDataIsNone(boolean isNon);
    }


    public int getCurrentCount() {
        // Zero until the first result has built the adapter.
        return mBookAdapter != null ? mBookAdapter.getCurrentCount() : 0;
    }

    public File getFile() {
        return mFile;
    }
}
