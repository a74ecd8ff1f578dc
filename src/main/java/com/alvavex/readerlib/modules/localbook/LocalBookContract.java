/*
 * Declares the MVP contract for the local book screens. The model scans files, searches by name
 * and loads folders, and it delivers each result through an RxJava Subscriber. Two view interfaces
 * receive either folders or file lists. The presenter methods take the same data arguments as the
 * model methods, minus the Subscriber.
 */
package com.alvavex.readerlib.modules.localbook;

import com.alvavex.lib.mvp.IBaseModel;
import com.alvavex.lib.mvp.IBaseView;
import com.alvavex.readerlib.bean.FileBean;
import com.alvavex.readerlib.bean.FolderInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class LocalBookContract {
    /**
     * Every model method returns void and reports its result only through the Subscriber argument.
     */
    public interface IModel extends IBaseModel{

        void getAllFileInSDFoder(Subscriber<List<FileBean>> subscriberOnNext);

        void getAddFileBeanList(Subscriber<List<File>> subscriberOnNext, List<FileBean> hasList, boolean isDelState, List<FileBean> tempFileBeans) ;

        void modifiedFileBeanList(Subscriber<List<FileBean>> subscriberOnNext, List<FileBean> hasList, boolean isDelState, Map<File, FileBean> tempFileBeans);

        void getFileBeanList(Subscriber<List<FileBean>> subscriberOnNext, File file);

        // 模糊查询
        void searchFileByName(Subscriber<List<FileBean>> subscriberOnNext, String bookName, List<FileBean> tempFileBeans);

        void getFileBeanList(Subscriber<List<FileBean>> subscriberOnNext,List<FileBean> tempFileBeans,Map<File,FileBean> map);

        void getLocalFolder(Subscriber<List<FolderInfo>> subscriberOnNext);
    }

    /**
     * Receives the loaded folder list.
     */
    public interface IView extends IBaseView{

        void showLocalFolder(List<FolderInfo> folderInfos);

    }

    /**
     * Receives file results both in partial batches and as the completed list.
     */
    public interface IFileView extends IBaseView{

        // 每查询出分份文件，则刷新一次
        void showFileList(List<File> files);
        // 查询全部文件完成
        void showFileBeanList(List<FileBean> fileBeans);
    }

    /**
     * Presenter methods take no Subscriber and return nothing; getAddFileBeanList and
     * getFileBeanList each have two overloads with different inputs.
     */
    public interface IPresenter{
        void getAllFileInSDFoder();

        void getAddFileBeanList(List<FileBean> hasList,boolean isDelState) ;

        void getAddFileBeanList(List<FileBean> tempFileBeans) ;

        void modifiedFileBeanList(List<FileBean> hasList,boolean isDelState,Map<File, FileBean> fileTempBeanMap);

        void getFileBeanList(File file);

        // 模糊查询
        void searchFileByName(String bookName);

        void getLocalFolder();

        void getFileBeanList(List<FileBean> tempFileBeans,Map<File,FileBean> map);

        void setLocalFolder();
    }
}
