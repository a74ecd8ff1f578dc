/*
 * Retrofit interface for a streamed GET of an absolute URL, taking a caller-built Range header and
 * returning an RxJava Observable.
 */
package com.alvavex.readerlib.download;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Desction:下载接口
 *
 */

public interface DownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("RANGE") String start, @Url String url);
}
