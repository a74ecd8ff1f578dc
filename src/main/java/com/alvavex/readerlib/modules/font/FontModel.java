/*
 * Backs the font feature with the network and local storage. syncFontList posts the last sync time
 * as JSON to the font list API. download looks up or creates a saved DownloadInfo for the font's
 * URL, then hands it to the shared DownloadModel. Started downloads are kept in mTask so that
 * pause and the presenter can find them by URL, and clearTask drops that list. Existence checks
 * compare the file on disk with the stored total length, and a match marks the FontBean as present
 * in the database.
 */
package com.alvavex.readerlib.modules.font;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvavex.lib.util.BaseSystem;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BaseFont;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.DownloadState;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.http.ApiModel;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * FontModel
 */

public class FontModel extends ApiModel implements FontContract.IModel {

    /**
     * Holds the downloads started through this instance. The list is created on the first
     * download, set back to null by clearTask, and its entries are matched by URL.
     */
    private List<DownloadInfo> mTask;

    @Override
    public void syncFontList(long lastSyncTime, OnRequestCallback<BaseFont<FontBean>> subscriber) {
        Map<String, Object> params = new HashMap<>();
        params.put("lastSyncTime", lastSyncTime);
        String paramsJson = mGson.toJson(params);
        // The body is a small JSON object, for example {"lastSyncTime":0}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsJson);
        Observable observable = providesApiService().syncFontList(requestBody);
        toSubscribe(observable, subscriber);
    }

    @Override
    public void download(FontBean fontBean, DownloadOnNextListener<DownloadInfo> listener) {
        DownloadInfo downloadInfo = getDownloadInfo(fontBean);
        // A null DownloadInfo comes back when the file name contains a path separator, and in that
        // case no download starts.
        if (downloadInfo != null) {
            downloadInfo.setListener(listener);
            if (mTask == null) {
                mTask = new ArrayList<>();
            }
            // Starting the same font twice adds two entries. pause and the presenter's completion
            // handler each remove every entry with that URL.
            mTask.add(downloadInfo);
            //开始下载
            DownloadModel.getInstance().startDown(downloadInfo);
        }
    }

    /**
     * Reuses the first stored DownloadInfo whose url equals the font's filePath, or else creates
     * and saves a new one. For a reused record, the file on disk decides what happens. A size
     * equal to the total length marks the font present. A size equal to the bytes read so far is
     * left as it is. Any other size deletes the file and resets progress to zero, and a missing
     * file also resets progress.
     */
    @Nullable
    public DownloadInfo getDownloadInfo(final FontBean fontBean) {
        DownloadInfo downloadInfo;
        ArrayList<DownloadInfo> downloadInfos = RApplication.getLiteOrm().query(new QueryBuilder(DownloadInfo.class).whereEquals("url", fontBean.filePath));

        if (downloadInfos != null && downloadInfos.size() > 0) {
            downloadInfo = downloadInfos.get(0);
            if (!TextUtils.isEmpty(downloadInfo.getSavePath())) {
                File file = new File(downloadInfo.getSavePath());
                if (file.exists()) {
                    if (file.length() == downloadInfo.getCountLength()) {
                        fontBean.savePath = downloadInfo.getSavePath();
                        fontBean.isExist = true;
                        RApplication.getLiteOrm().update(fontBean);
                    } else if (file.length() != downloadInfo.getReadLength()) {
                        file.delete();
                        downloadInfo.setReadLength(0L);
                        RApplication.getLiteOrm().update(downloadInfo);
                    }
                } else {
                    downloadInfo.setReadLength(0L);
                    RApplication.getLiteOrm().update(downloadInfo);
                }
            }
        } else {
            // The name is fontId followed by fileFormat, so id 7 with ".otf" gives "7.otf".
            String fileName = fontBean.fontId + fontBean.fileFormat;
            // A separator in the name would put the file outside the flat font folder, so the
            // caller starts nothing.
            if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0) {
                return null;
            }
            downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(fontBean.filePath);
            // The new record is saved before startDown, so later queries by url find it.
            downloadInfo.setState(DownloadState.START);
            downloadInfo.setSavePath(BaseSystem.getFontFolderPath() + "/" + fileName);
            RApplication.getLiteOrm().save(downloadInfo);
        }
        return downloadInfo;
    }

    @Override
    public boolean isFontExist(final FontBean fontBean) {
        boolean isExist = false;
        ArrayList<DownloadInfo> downloadInfos = RApplication.getLiteOrm().query(new QueryBuilder(DownloadInfo.class).whereEquals("url", fontBean.filePath));

        if (downloadInfos != null && downloadInfos.size() > 0) {
            DownloadInfo downloadInfo = downloadInfos.get(0);
            if (!TextUtils.isEmpty(downloadInfo.getSavePath())) {
                File file = new File(downloadInfo.getSavePath());
                if (file.exists() && file.length() == downloadInfo.getCountLength()) {
                    fontBean.savePath = downloadInfo.getSavePath();
                    fontBean.isExist = true;
                    RApplication.getLiteOrm().update(fontBean);
                    isExist = true;
                }
            }
        }

        return isExist;
    }

    @Override
    public void pause(FontBean fontBean) {
        // Removing through the iterator lets matching entries be dropped during the walk. Every
        // entry with the font's URL is paused, not just the first.
        if (mTask != null) {
            Iterator<DownloadInfo> iterator = mTask.iterator();
            while (iterator.hasNext()) {
                DownloadInfo info = iterator.next();
                if (info.getUrl().equals(fontBean.filePath)) {
                    DownloadModel.getInstance().pause(info);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; it is null before the first download and after clearTask.
     * The presenter removes entries from it directly.
     */
    public List<DownloadInfo> getTask() {
        return mTask;
    }

    /**
     * Only forgets the tracked tasks; no pause call is made to DownloadModel.
     */
    public void clearTask() {

        if (mTask != null) {
            mTask.clear();
            mTask = null;
        }

    }
}
