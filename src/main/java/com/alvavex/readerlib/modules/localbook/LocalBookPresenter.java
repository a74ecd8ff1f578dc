package com.alvavex.readerlib.modules.localbook;

import android.text.TextUtils;

import com.alvavex.lib.mvp.BasePresenter;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.bean.FileBean;
import com.alvavex.readerlib.bean.FolderInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Local book files and folders. A presenter serves either the folder view (IView) or a file list
 * (IFileView). The files found by the SD card scan are kept, so searches by name filter them
 * without scanning again.
 */
public class LocalBookPresenter extends BasePresenter implements LocalBookContract.IPresenter {

    private static final String TAG = LocalBookPresenter.class.getSimpleName();

    private LocalBookContract.IView mView;
    private LocalBookContract.IFileView mFileView;
    private LocalBookModel mModel = new LocalBookModel();

    // Every book file of the last SD card scan; null until a scan has finished.
    private List<FileBean> mScanFileBeans;
    private String mSearchName;

    public LocalBookPresenter(LocalBookContract.IView view) {
        this.mView = view;
    }

    public LocalBookPresenter(LocalBookContract.IFileView fileView) {
        this.mFileView = fileView;
    }

    public int getFileCount() {
        return mModel.fileCount;
    }

    public int getAddCount() {
        return mModel.addCount;
    }

    /**
     * Scans the SD card. The result goes through the name search (all files when no name is set),
     * which also counts the files and those already on the shelf.
     */
    @Override
    public void getAllFileInSDFoder() {
        mModel.getAllFileInSDFoder(new Subscriber<List<FileBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e(TAG, "getAllFileInSDFoder: " + e);
            }

            @Override
            public void onNext(List<FileBean> fileBeans) {
                mScanFileBeans = fileBeans;
                mModel.searchFileByName(new FileBeanSubscriber(), mSearchName == null ? "" : mSearchName, fileBeans);
            }
        });
    }

    @Override
    public void getAddFileBeanList(List<FileBean> hasList, boolean isDelState) {
        mModel.getAddFileBeanList(new Subscriber<List<File>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e(TAG, "getAddFileBeanList: " + e);
            }

            @Override
            public void onNext(List<File> files) {
                mFileView.showFileList(files);
            }
        }, hasList, isDelState, mScanFileBeans);
    }

    @Override
    public void getAddFileBeanList(List<FileBean> tempFileBeans) {
        getAddFileBeanList(tempFileBeans, false);
    }

    @Override
    public void modifiedFileBeanList(List<FileBean> hasList, boolean isDelState, Map<File, FileBean> fileTempBeanMap) {
        mModel.modifiedFileBeanList(new FileBeanSubscriber(), hasList, isDelState, fileTempBeanMap);
    }

    @Override
    public void getFileBeanList(File file) {
        mModel.getFileBeanList(new FileBeanSubscriber(), file);
    }

    /**
     * Before the scan has finished the name is only kept; the scan applies it when it ends.
     */
    @Override
    public void searchFileByName(String bookName) {
        mSearchName = bookName;
        if (mScanFileBeans != null) {
            mModel.searchFileByName(new FileBeanSubscriber(), TextUtils.isEmpty(bookName) ? "" : bookName, mScanFileBeans);
        }
    }

    @Override
    public void getLocalFolder() {
        mModel.getLocalFolder(new Subscriber<List<FolderInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                YLLog.e(TAG, "getLocalFolder: " + e);
            }

            @Override
            public void onNext(List<FolderInfo> folderInfos) {
                mView.showLocalFolder(folderInfos);
            }
        });
    }

    @Override
    public void getFileBeanList(List<FileBean> tempFileBeans, Map<File, FileBean> map) {
        mModel.getFileBeanList(new FileBeanSubscriber(), tempFileBeans, map);
    }

    /**
     * Shows the stored folders again, after one was added, renamed or removed.
     */
    @Override
    public void setLocalFolder() {
        getLocalFolder();
    }

    private class FileBeanSubscriber extends Subscriber<List<FileBean>> {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            YLLog.e(TAG, "file list: " + e);
        }

        @Override
        public void onNext(List<FileBean> fileBeans) {
            mFileView.showFileBeanList(fileBeans);
        }
    }
}
