package com.alvavex.readerlib.download;

import android.os.Handler;
import android.os.Looper;

import com.alvavex.readerlib.application.RApplication;

import rx.Subscriber;

/**
 * Subscriber of one download: keeps the DownloadInfo's state and lengths up to date, stores them,
 * and hands every event to the info's listener. Progress reaches the listener on the main thread.
 */
public class ProgressDownSubscriber extends Subscriber<DownloadInfo> implements DownloadProgressListener {

    private DownloadInfo downInfo;
    // The byte the RANGE request of this subscriber starts at.
    private final long startLength;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressDownSubscriber(DownloadInfo downInfo) {
        this.downInfo = downInfo;
        this.startLength = downInfo.getReadLength();
    }

    public void setDownInfo(DownloadInfo downInfo) {
        this.downInfo = downInfo;
    }

    @Override
    public void onStart() {
        downInfo.setState(DownloadState.START);
        downInfo.getListener().onStart();
    }

    @Override
    public void onNext(DownloadInfo info) {
        downInfo.setState(DownloadState.FINISH);
        RApplication.getLiteOrm().update(downInfo);
        downInfo.getListener().onNext(info);
    }

    @Override
    public void onCompleted() {
        DownloadModel.getInstance().remove(downInfo);
        downInfo.getListener().onComplete();
    }

    @Override
    public void onError(Throwable e) {
        downInfo.setState(DownloadState.ERROR);
        RApplication.getLiteOrm().update(downInfo);
        DownloadModel.getInstance().remove(downInfo);
        downInfo.getListener().onError(e);
    }

    /**
     * Runs on the io thread while the body is read. bytesRead and contentLength count from the
     * start of the range, so both are moved by startLength.
     */
    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        final DownloadInfo info = downInfo;
        if (contentLength > 0) {
            info.setCountLength(startLength + contentLength);
        }
        info.setReadLength(startLength + bytesRead);
        info.setState(done ? DownloadState.FINISH : DownloadState.DOWN);
        final long readLength = info.getReadLength();
        final long countLength = info.getCountLength();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUnsubscribed() && info.getState() != DownloadState.STOP && info.getState() != DownloadState.PAUSE) {
                    info.getListener().updateProgress(readLength, countLength);
                }
            }
        });
    }
}
