/*
 * Uploads a log file as a multipart request. logType, proType, sysVersion and upType go as
 * text/plain parts keyed by name. The file goes as a part named "file" with its own name as
 * filename, and token, imei, key and the timestamp are passed to putLogFile as separate arguments.
 */
package com.alvavex.readerlib.httprequest.systemLog;

import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class SystemLogModel extends ApiModel implements SystemLogContract.IModel {
    private Gson mGson = new Gson();

    @Override
    public void putFile(OnRequestCallback<String> subscriber, String token, File file, String imei, String key, int logType, String proType, String sysVersion, long timestamp, int upType) {
        Map<String, RequestBody> fileUpload = new HashMap<>();
        MediaType textType = MediaType.parse("text/plain");
        // Int values become text parts through string concatenation, so a logType of 3 is sent as
        // "3".
        RequestBody logType1 = RequestBody.create(textType, "" + logType);
        RequestBody proType1 = RequestBody.create(textType, proType);
        RequestBody sysVersion1 = RequestBody.create(textType, sysVersion);
        RequestBody upType1 = RequestBody.create(textType, "" + upType);
        fileUpload.put("logType", logType1);
        fileUpload.put("proType", proType1);
        fileUpload.put("sysVersion", sysVersion1);
        fileUpload.put("upType", upType1);

        // OkHttp reads the file's bytes only when the request body is written, so the file must
        // still exist and be readable then.
        RequestBody file1 = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), file1);
        Observable observable = providesApiServiceFile().putLogFile(token, imei, key, "" + timestamp, fileUpload, filePart);
        toSubscribe(observable, subscriber);
    }
}
