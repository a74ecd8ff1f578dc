/*
 * Loads data for the local-book browser: reading folders from the ORM store, directory listings, a
 * depth-limited scan of the SD card folder, search results, and selection and delete changes. Each
 * operation is wrapped in an Observable that emits one list and completes, and is passed to
 * toSubscribe. Every file row is a FileBean whose isAdd flag comes from queryFileIsAdd, which
 * looks for a live bookshelf record with the same save path. Most operations reset and recount the
 * public fileCount and addCount fields while building their list, so callers should read these
 * counters after the list is delivered.
 */
package com.alvavex.readerlib.modules.localbook;

import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.FileBean;
import com.alvavex.readerlib.bean.FolderInfo;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.util.LocalBookFileFilter;
import com.alvavex.readerlib.util.PinyinUtils;
import com.alvavex.readerlib.util.TimeUtils;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class LocalBookModel extends ApiModel implements LocalBookContract.IModel {
    private static final String TAG = LocalBookModel.class.getName();
    /**
     * Number of plain files (not folders) in the last list built. It is recounted from zero by
     * each listing, refresh, select-all and search call, and lowered by one for each file deleted
     * in getAddFileBeanList.
     */
    public int fileCount;
    /**
     * How many counted beans are already on the bookshelf according to queryFileIsAdd; it is
     * recounted alongside fileCount.
     */
    public int addCount;

    @Override
    public void getLocalFolder(Subscriber<List<FolderInfo>> subscriber) {
        // The query runs only when the Observable is subscribed, not when getLocalFolder is
        // called. The whole FolderInfo table is emitted, latest lastReadTime first.
        Observable<List<FolderInfo>> observable = Observable.create(new Observable.OnSubscribe<List<FolderInfo>>() {
            @Override
            public void call(Subscriber<? super List<FolderInfo>> subscriber) {
                //查询所有文件夹并按最近阅读时间排序
                List<FolderInfo> liteEories = RApplication.getLiteOrm().query(new QueryBuilder(FolderInfo.class).appendOrderDescBy("lastReadTime"));
                subscriber.onNext(liteEories);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void getFileBeanList(Subscriber<List<FileBean>> subscriber, final File file) {
        Observable<List<FileBean>> observable = Observable.create(new Observable.OnSubscribe<List<FileBean>>() {
            @Override
            public void call(Subscriber<? super List<FileBean>> subscriber) {
                List<FileBean> fileBeanList = new ArrayList<>();
                // listFiles returns null when file is not a readable directory; the null check
                // below turns that into an empty array, so an empty list is emitted instead of an
                // exception.
                File[] files = file.listFiles(new LocalBookFileFilter());
                // The counters are reset only when the Observable runs, so they describe this
                // directory once the list arrives.
                addCount = 0;
                fileCount = 0;
                List<File> softFileList = sortFileList(files != null ? files : new File[0]);
                for (File f : softFileList) {
                    FileBean fileBean = new FileBean();
                    fileBean.file = f;
                    fileBean.isAdd = queryFileIsAdd(f);
                    // Folders still get an isAdd lookup but are never counted. Example: 3 files (1
                    // on the shelf) and 2 folders give fileCount 3, addCount 1 and a list of 5
                    // beans.
                    if (fileBean.file.isFile()) {
                        fileCount++;
                        if (fileBean.isAdd) {
                            addCount++;
                        }
                    }
                    fileBean.isSelect = false;
                    fileBean.isFile = f.isFile();
                    fileBeanList.add(fileBean);
                }
                subscriber.onNext(fileBeanList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    /**
     * 将文件列表分类排序<BR>
     * 规则：文件在前，文件夹在后<BR>
     * 文件夹：带中文的在前，纯英文在后<BR>
     * 文件：带中文的在前，纯英文在后
     *
     * @param files
     * @return
     */
    private List<File> sortFileList(File[] files) {
        // Four buckets, keyed by whether StringUtils.isContainsCN matches the name and whether the
        // entry is a file. Anything that is not a file, including a path that no longer exists,
        // lands in a folder bucket.
        List<File> CNList = new ArrayList<>();
        List<File> CNFileList = new ArrayList<>();
        List<File> ENList = new ArrayList<>();
        List<File> ENFileList = new ArrayList<>();
        List<File> softList = new ArrayList<>();
        //按中英文及文件/文件夹分类
        for (File f : files) {
            //如果当前文件名带中文
            if (StringUtils.isContainsCN(f.getName())) {
                //如果是文件
                if (f.isFile()) {
                    CNFileList.add(f);
                } else {
                    //如果是文件夹
                    CNList.add(f);
                }
            } else {
                //如果纯英文
                if (f.isFile()) {
                    //如果是文件
                    ENFileList.add(f);
                } else {
                    //如果是文件夹
                    ENList.add(f);
                }
            }
        }
        //将各列表按文件名排序
        softByFileName(CNList, true);
        softByFileName(CNFileList, true);
        softByFileName(ENList, false);
        softByFileName(ENFileList, false);
        //按文件在前、文件夹在后合并
        softList.addAll(CNFileList);
        // The merge order is fixed. Example: [b.txt, 书.txt, dir, 目录] comes out as [书.txt, b.txt,
        // 目录, dir].
        softList.addAll(ENFileList);
        softList.addAll(CNList);
        softList.addAll(ENList);
        return softList;
    }

    /**
     * 文件名排序
     *
     * @param list    文件列表
     * @param isCN true > 中文    false > 英文
     */
    private void softByFileName(List<File> list, final boolean isCN) {
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Chinese-named lists compare the pinyin strings from PinyinUtils, ignoring case,
                // so they sort by pronunciation rather than by character code. Other lists compare
                // raw names, ignoring case. The PinyinUtils instance is fetched for each side of
                // every comparison.
                return isCN ?
                        PinyinUtils.getInstance(RApplication.getInstance().getApplicationContext()).getPinyin(o1.getName()).compareToIgnoreCase(PinyinUtils.getInstance(RApplication.getInstance().getApplicationContext()).getPinyin(o2.getName())) :
                        o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    /**
     * Rechecks an existing listing against the disk and the shelf without listing the directory
     * again. It edits the caller's fileBeanList and fileBeanMap in place and also emits a copy.
     */
    @Override
    public void getFileBeanList(Subscriber<List<FileBean>> subscriber, final List<FileBean> fileBeanList, final Map<File, FileBean> fileBeanMap) {
        Observable<List<FileBean>> observable = Observable.create(new Observable.OnSubscribe<List<FileBean>>() {
            @Override
            public void call(Subscriber<? super List<FileBean>> subscriber) {
                addCount = 0;
                fileCount = 0;
                List<FileBean> newFileBeanList = new ArrayList<>();
                //更新文件状态，并判断该文件是否被删除
                for (FileBean fileBean : fileBeanList) {
                    if (fileBean.file.exists()) {
                        // Existing folders are kept but are neither counted nor re-queried; only
                        // existing files refresh isAdd.
                        if (fileBean.file.isFile()) {
                            fileCount++;
                            fileBean.isAdd = queryFileIsAdd(fileBean.file);
                            if (fileBean.isAdd) {
                                addCount++;
                            }
                            // The selection map may hold its own bean for this file, so the fresh
                            // isAdd is copied to it. removeValue then uses that flag to drop files
                            // that are now on the shelf.
                            if (fileBeanMap.get(fileBean.file) != null) {
                                fileBeanMap.get(fileBean.file).isAdd = fileBean.isAdd;
                            }
                        }
                    } else {
                        //如果文件已被删除则将该文件从源数据中删除
                        newFileBeanList.add(fileBean);
                    }
                }
                // newFileBeanList first collects the vanished beans and is used to strip them from
                // the caller's list. It is then cleared and refilled with the survivors, so the
                // emitted list is a separate copy of the updated fileBeanList.
                fileBeanList.removeAll(newFileBeanList);
                newFileBeanList.clear();
                newFileBeanList.addAll(fileBeanList);
                //从fileBeanMap中移除已被删除或已加入书架的文件
                removeValue(fileBeanMap);
                subscriber.onNext(newFileBeanList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    private void removeValue(Map<File, FileBean> fileBeanMap) {
        // Keys are gathered first and removed after the loop, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        List<File> list = new ArrayList<>();
        for (Map.Entry<File, FileBean> entry : fileBeanMap.entrySet()) {
            FileBean value = entry.getValue();
            //对entry进行操作
            if ((value.file.exists()) && !value.isAdd) {
            } else {
                // An entry is dropped when its file is gone from disk or is already on the shelf.
                // Removal goes by the value's file, which equals the key for entries put by
                // modifiedFileBeanList.
                list.add(value.file);
            }
        }
        for (File f : list) {
            fileBeanMap.remove(f);
        }
    }

    /**
     * One selection pass serves two actions, and only beans that are selected, are files and are
     * not yet on the shelf take part. With isNeedDelete, each such file is deleted from disk and
     * an empty list is emitted; otherwise the files are emitted for adding and the lists are left
     * unchanged.
     */
    @Override
    public void getAddFileBeanList(Subscriber<List<File>> subscriber, final List<FileBean> fileBeanList, final boolean isNeedDelete, final List<FileBean> allFileBeanList) {
        Observable<List<File>> observable = Observable.create(new Observable.OnSubscribe<List<File>>() {
            @Override
            public void call(Subscriber<? super List<File>> subscriber) {
                List<File> fileList = new ArrayList<File>();
                List<FileBean> newFileBeanList = new ArrayList<FileBean>();
                for (FileBean fileBean : fileBeanList) {
                    //获取所有被选择且为文件、在书架中不存在的
                    if (fileBean.isSelect && fileBean.isFile && !fileBean.isAdd) {
                        if (isNeedDelete) {
                            // Example: 3 eligible beans with isNeedDelete true delete 3 files,
                            // leave allFileBeanList at once and fileBeanList after the loop, and
                            // lower fileCount by 3. addCount is untouched because only unadded
                            // files qualify.
                            FileUtils.deleteFile(fileBean.file);
                            newFileBeanList.add(fileBean);
                            if (allFileBeanList != null && allFileBeanList.size() > 0) {
                                allFileBeanList.remove(fileBean);
                            }
                            fileCount--;
                        } else {
                            fileList.add(fileBean.file);
                        }
                    }
                }
                // Removal waits until after the loop because fileBeanList is being iterated.
                fileBeanList.removeAll(newFileBeanList);
                subscriber.onNext(fileList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void modifiedFileBeanList(Subscriber<List<FileBean>> subscriber, final List<FileBean> fileBeanList, final boolean isAllSelect, final Map<File, FileBean> fileBeanMap) {
        Observable<List<FileBean>> observable = Observable.create(new Observable.OnSubscribe<List<FileBean>>() {
            @Override
            public void call(Subscriber<? super List<FileBean>> subscriber) {
                List<FileBean> newFileBeanList = new ArrayList<FileBean>();
                // Applies select-all or deselect-all to every bean and recounts as it goes.
                // Selecting all puts each file not yet on the shelf into fileBeanMap, keyed by its
                // File. Deselecting clears the whole map after the loop. addCount here counts any
                // bean whose isAdd is set.
                fileCount = 0;
                addCount = 0;
                for (FileBean fileBean : fileBeanList) {
                    fileBean.isSelect = isAllSelect;
                    if (fileBean.isFile) {
                        fileCount++;
                        if (isAllSelect && !fileBean.isAdd) {
                            fileBeanMap.put(fileBean.file, fileBean);
                        }
                    }
                    if (fileBean.isAdd) {
                        addCount++;
                    }
                    newFileBeanList.add(fileBean);
                }
                if (!isAllSelect) {
                    fileBeanMap.clear();
                }
                subscriber.onNext(newFileBeanList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    @Override
    public void searchFileByName(Subscriber<List<FileBean>> subscriber, String name, List<FileBean> fileBeanList) {
        Observable<List<FileBean>> observable = Observable.create(new Observable.OnSubscribe<List<FileBean>>() {
            @Override
            public void call(Subscriber<? super List<FileBean>> subscriber) {
                List<FileBean> newFileBeanList = new ArrayList<>();
                addCount = 0;
                fileCount = 0;
                YLLog.i(TAG, "name:" + name);
                // Only the beans already in fileBeanList are searched, not the disk. A bean
                // matches if its lowercased name contains the lowercased query; failing that, it
                // matches if the pinyin of its name contains the query lowercased with apostrophes
                // removed.
                for (FileBean f : fileBeanList) {
                    //如果文件名中包含小写后的搜索内容
                    if (f.file.getName().toLowerCase().contains(name.toLowerCase())) {
                        addSearchResult(newFileBeanList, f);
                    } else {
                        //如果中文转换为拼音后再包含搜索内容，则添加进去
                        if (PinyinUtils.getInstance(RApplication.getInstance().getApplicationContext()).getPinyin(f.file.getName()).contains(name.toLowerCase().replaceAll("'", ""))) {
                            addSearchResult(newFileBeanList, f);
                        }
                    }
                }
                YLLog.i(TAG, "newFileBeanList:" + newFileBeanList.toString());
                subscriber.onNext(newFileBeanList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    private void addSearchResult(List<FileBean> newFileBeanList, FileBean f) {
        // Each match is reset to unselected and its shelf state re-queried, so the counters
        // describe only the search results. The beans are the caller's objects and are changed in
        // place.
        fileCount++;
        f.isSelect = false;
        f.isAdd = queryFileIsAdd(f.file);
        if (f.isAdd) {
            addCount++;
        }
        newFileBeanList.add(f);
    }

    @Override
    public void getAllFileInSDFoder(Subscriber<List<FileBean>> subscriber) {
        Observable<List<FileBean>> observable = Observable.create(new Observable.OnSubscribe<List<FileBean>>() {
            @Override
            public void call(Subscriber<? super List<FileBean>> subscriber) {
                // Times the whole recursive scan starting at FileUtils.getSDCardFolder() and logs
                // the duration and the result.
                long start = TimeUtils.getCurrentTimeInLong();
                List<FileBean> fileBeanList = new ArrayList<>();
                searchDietory(FileUtils.getSDCardFolder(), fileBeanList);
                long end = TimeUtils.getCurrentTimeInLong();
                YLLog.i(TAG, "time:" + (end - start));
                YLLog.i(TAG, "fileBeanList.size:" + fileBeanList.size() + ",fileBeanList:" + fileBeanList.toString());
                subscriber.onNext(fileBeanList);
                subscriber.onCompleted();
            }
        });
        toSubscribe(observable, subscriber);
    }

    private void searchDietory(File file, List<FileBean> fileBeanList) {
        // Walks depth-first and appends matching files in listing order, unsorted. Folders are
        // entered only if they are not hidden and caculateFileFolder allows their depth.
        File[] files = file.listFiles(new LocalBookFileFilter(10 * 1024L, true));
        // A directory is skipped when listFiles returns null (not a directory, or unreadable) or
        // when its length() reports 0.
        if (files != null && file.length() != 0) {
            for (File f : files) {
                if (f.isFile() && !f.isHidden() && f.exists()) {
                    FileBean fileBean = new FileBean();
                    fileBean.isAdd = queryFileIsAdd(f);
                    fileBean.isFile = true;
                    fileBean.isSelect = false;
                    fileBean.file = f;
                    fileBeanList.add(fileBean);
                } else if (f.isDirectory() && caculateFileFolder(f) && !f.isHidden()) {
                    searchDietory(f, fileBeanList);
                }
            }
        }
    }

    private boolean caculateFileFolder(File f) {
        // Limits depth by counting '/' characters in the absolute path; fewer than 7 allows
        // descent. Example: "/a/b/c/d/e/f" has 6 and is entered, but "/a/b/c/d/e/f/g" has 7 and is
        // not.
        String absolutePath = f.getAbsolutePath();
        int index = 0;
        for (int i = 0; i < absolutePath.length(); i++) {
            if (absolutePath.charAt(i) == '/') {
                index = index + 1;
            }
        }
        if (index < 7) {
            return true;
        }
        return false;
    }

    private boolean queryFileIsAdd(File file) {
        // True only when the ORM finds at least one BookRackInfo with bookSourceType 1, isDel 0
        // and savePath equal to file.getPath(); a null or empty result gives false. Paths are
        // compared as strings, and each call runs one query, so every listed entry costs a query.
        boolean isAdd = true;
        ArrayList<BookRackInfo> bookRackInfoList = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class).whereEquals("bookSourceType", 1)
                .whereAppendAnd().whereEquals("isDel", 0).whereAppendAnd().whereEquals("savePath", file.getPath()));
        if (bookRackInfoList != null) {
            if (bookRackInfoList.size() <= 0) {
                isAdd = false;
            }
        } else {
            isAdd = false;
        }
        return isAdd;
    }
}
