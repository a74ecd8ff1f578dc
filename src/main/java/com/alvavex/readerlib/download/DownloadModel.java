/*
 * Runs resumable HTTP downloads from one shared instance and tracks each by its URL. startDown
 * builds a new Retrofit client for each download and registers a ProgressDownSubscriber for the
 * URL in subMap. It queues the DownloadInfo, listing it a second time when it saves under the font
 * folder, then streams the body to disk on an io thread and delivers results on the main thread.
 * pause and stopDown unsubscribe, drop the map entry and persist the info through LiteOrm, and the
 * bulk methods loop over these before rewriting the collections.
 */
package com.alvavex.readerlib.download;

import com.alvavex.lib.util.BaseSystem;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.http.ApiException;
import com.alvavex.readerlib.http.RetryWhenNetworkException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadModel {
    /**
     * Published through double-checked locking in getInstance; volatile lets a thread that skips
     * the lock see a fully built instance.
     */
    private volatile static DownloadModel INSTANCE;
    /**
     * stopDown and pause leave an info here, so only remove, stopAllDown and pauseAll take entries
     * out.
     */
    private volatile Set<DownloadInfo> downloadInfos;//下载队列
    /**
     * An entry means a transfer is subscribed for that URL; startDown treats its presence as
     * already running, and pause and stopDown remove it.
     */
    private volatile ConcurrentHashMap<String, ProgressDownSubscriber> subMap;//方便取subcriber 存储的时候使用url

    /**
     * Infos saved under the font folder; pauseFontAll pauses and empties this list, while pauseAll
     * and stopAllDown leave it alone.
     */
    private List<DownloadInfo> mFontDownloadInfos;

    private DownloadModel() {
        downloadInfos = new HashSet<>();
        subMap = new ConcurrentHashMap<>();
        mFontDownloadInfos = new ArrayList<>();
    }

    public static DownloadModel getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadModel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadModel();
                }
            }
        }
        return INSTANCE;
    }

    public void startDown(final DownloadInfo info) {
        synchronized (INSTANCE) {
            /*正在下载则只更新下载信息*/
            if (info == null || subMap.get(info.getUrl()) != null) {
                if (info != null) {
                    // The transfer keeps running and only the info its subscriber reports into is
                    // replaced, so a second call neither restarts nor duplicates the request.
                    subMap.get(info.getUrl()).setDownInfo(info);
                }
                return;
            }
            /*生成回调管理*/
            ProgressDownSubscriber subscriber = new ProgressDownSubscriber(info);
            /*加入 map*/
            subMap.put(info.getUrl(), subscriber);
            Observable observable;

            //手动创建一个OkHttpClient并设置超时时间
            DownloadService HttpService;
            // The interceptor is bound to this subscriber, so each start gets its own
            // client and its own progress reporting.
            DownloadInterceptor interceptor = new DownloadInterceptor(subscriber);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only the connect timeout comes from the info, in seconds; read and write timeouts
            // stay at OkHttp's defaults.
            builder.connectTimeout(info.getConnectonTime(), TimeUnit.SECONDS);
            builder.addNetworkInterceptor(interceptor);
            Retrofit retrofit = new Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(DownloadUtil.getBasUrl(info.getUrl()))
                    .build();
            HttpService = retrofit.create(DownloadService.class);
            info.setService(HttpService);
            // Set membership goes by DownloadInfo's equals and hashCode. An info already queued
            // keeps its place in the queues.
            if (!downloadInfos.contains(info)) {


                // Before the add, any entry with the same URL and user id is dropped, so
                // re-creating an info for the same font replaces the old one instead of stacking.
                if (info.getSavePath().startsWith(BaseSystem.getFontFolderPath())) {

                    ListIterator<DownloadInfo> iterator = mFontDownloadInfos.listIterator();
                    while (iterator.hasNext()) {
                        DownloadInfo next = iterator.next();
                        if (next.getUrl().equals(info.getUrl()) && next.getUserId() == info.getUserId()) {
                            iterator.remove();
                        }
                    }

                    mFontDownloadInfos.add(info);
                }

                // The main set is deduplicated the same way even though equals did not match: an
                // older info for URL U and user 7 is removed before the new U/7 info is added.
                Iterator<DownloadInfo> iterator = downloadInfos.iterator();
                while (iterator.hasNext()) {
                    DownloadInfo next = iterator.next();
                    if (next.getUrl().equals(info.getUrl()) && next.getUserId() == info.getUserId()) {
                        iterator.remove();
                    }
                }

                downloadInfos.add(info);
            }
            //得到rx对象-上一次下载的位置开始下载
            observable = HttpService.download("bytes=" + info.getReadLength() + "-", info.getUrl())
                    .subscribeOn(Schedulers.io()) //请求网络 在调度者的io线程
                    .unsubscribeOn(Schedulers.io())
                    .retryWhen(new RetryWhenNetworkException())
                    .map(new Func1<ResponseBody, DownloadInfo>() {
                        @Override
                        public DownloadInfo call(ResponseBody responseBody) {
                            try {
                                DownloadUtil.writeResponseBodyToDisk(responseBody, new File(info.getSavePath()), info);
                            } catch (Exception e) {
                                // retryWhen sits before this map, so a failed disk write is not
                                // retried; it reaches the subscriber's onError wrapped as
                                // ApiException.
                                throw new ApiException(e.getMessage());
                            }
                            return info;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()); //回调处理 在主线程

            /*开始RX的订阅*/
            observable.subscribe(subscriber);
        }
    }

    /**
     * Marks the info STOP, tells its listener, and unsubscribes and forgets any running subscriber
     * before saving the info; the info stays in downloadInfos, and a null info is ignored.
     */
    public void stopDown(DownloadInfo info) {
        synchronized (INSTANCE) {
            if (info == null) return;
            info.setState(DownloadState.STOP);
            info.getListener().onStop();
            if (subMap.containsKey(info.getUrl())) {
                ProgressDownSubscriber subscriber = subMap.get(info.getUrl());
                subscriber.unsubscribe();
                subMap.remove(info.getUrl());
            }
            RApplication.getLiteOrm().save(info);
        }
    }

    /**
     * Same steps as stopDown with PAUSE, but persists with update; a later startDown resumes from
     * getReadLength, so a read length of 2048 sends bytes=2048-.
     */
    public void pause(DownloadInfo info) {
        synchronized (INSTANCE) {
            if (info == null) return;
            info.setState(DownloadState.PAUSE);
            info.getListener().onPuase();
            if (subMap.containsKey(info.getUrl())) {
                ProgressDownSubscriber subscriber = subMap.get(info.getUrl());
                subscriber.unsubscribe();
                subMap.remove(info.getUrl());
            }

            RApplication.getLiteOrm().update(info);
        }
    }

    /**
     * Stops each queued info, then empties subMap and downloadInfos; mFontDownloadInfos keeps its
     * entries.
     */
    public void stopAllDown() {
        for (DownloadInfo info : downloadInfos) {
            stopDown(info);
        }
        subMap.clear();
        downloadInfos.clear();
    }

    /**
     * Pauses every download outside the font folder and lets font downloads continue: font infos
     * and their subscribers are set aside, both collections are cleared, and only the font entries
     * are put back.
     */
    public void pauseAll() {

        Iterator<DownloadInfo> iterator = downloadInfos.iterator();
        List<DownloadInfo> fontInfos = new ArrayList<>();
        ConcurrentHashMap<String, ProgressDownSubscriber> fontMap = new ConcurrentHashMap<>();

        while (iterator.hasNext()) {
            DownloadInfo next = iterator.next();
            if (next.getSavePath().startsWith(BaseSystem.getFontFolderPath())) {
                fontInfos.add(next);
            } else {
                pause(next);
            }
        }

        for (DownloadInfo info : fontInfos){
            // A font info with no subscriber goes back into the set but gets no map entry.
            if(subMap.containsKey(info.getUrl())) {
                ProgressDownSubscriber subscriber = subMap.get(info.getUrl());
                fontMap.put(info.getUrl(), subscriber);
            }
        }


        // pause already removed the paused URLs from subMap; this clear also drops any map entry
        // whose info was not in the set.
        subMap.clear();
        downloadInfos.clear();

        subMap.putAll(fontMap);
        downloadInfos.addAll(fontInfos);


    }


    /**
     * The paused infos remain in downloadInfos; only this list is emptied.
     */
    public void pauseFontAll() {
        if (mFontDownloadInfos != null){
            ListIterator<DownloadInfo> iterator = mFontDownloadInfos.listIterator();
            while (iterator.hasNext()) {
                pause(iterator.next());
            }

            mFontDownloadInfos.clear();
        }

    }


    /**
     * Returns the live set itself, so callers see later changes and can alter the queue.
     */
    public Set<DownloadInfo> getDownInfos() {
        return downloadInfos;
    }

    /**
     * Forgets the URL's subscriber and the queued info without calling unsubscribe or touching the
     * font list.
     */
    public void remove(DownloadInfo info) {
        synchronized (INSTANCE) {
            subMap.remove(info.getUrl());
            downloadInfos.remove(info);
        }
    }

    private HttpLoggingInterceptor providesHttpLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    }


    protected <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

}
