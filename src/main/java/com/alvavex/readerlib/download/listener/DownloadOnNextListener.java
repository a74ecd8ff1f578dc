/*
 * Callback base for one download's lifecycle; subclasses must handle start, completion, progress
 * and the result, while the error, stop and pause hooks default to no-ops.
 */
package com.alvavex.readerlib.download.listener;

/**
 * Desction:回调
 *
 */
public abstract class DownloadOnNextListener<T> {

    /**
     * 订阅起始的时候调用
     */
    public abstract void onStart();

    /**
     * 完成的时候调用
     */
    public abstract void onComplete();

    /**
     * 更新下载进度
     *
     * @param readLength  已经下载文件长度
     * @param countLength 文件总大小
     */
    public abstract void updateProgress(long readLength, long countLength);


    public abstract void onNext(T t);

    public  void onError(Throwable e) {
    }

    public  void onStop() {
    }

    public  void onPuase() {
    }
}
