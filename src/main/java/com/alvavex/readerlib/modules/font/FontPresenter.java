/*
 * Coordinates the font list and font downloads between the view, FontModel, the local database and
 * broadcasts. syncFontList first shows the built-in fonts followed by the stored ones. It then
 * requests changes since lastSyncTime, merges them into the database and the list, and shows the
 * list again. showFontList drops fonts with status 2, works out which fonts have files and which
 * one is selected, and passes the list to the view. download reports each state change and
 * progress step as an ACTION_DOWNLOAD_FONT broadcast carrying the FontBean, and stops FontService
 * when no tracked downloads remain.
 */
package com.alvavex.readerlib.modules.font;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BaseFont;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ToastUtil;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.geometerplus.zlibrary.ui.android.view.AndroidFontUtil;

/**
 * FontPresenter
 */

public class FontPresenter implements FontContract.IPresenter {
    private final String TAG = FontPresenter.class.getName();

    /**
     * This SharedPreferences key stores the lastSyncTime returned by the server, and it is written
     * on each successful sync.
     */
    public static final String FONT_LAST_SYNC_TIME = "fontLastSyncTime";
    /**
     * This SharedPreferences key stores the selected font id; reading it gives 0 when nothing is
     * stored.
     */
    public static final String CHECKED_FONT_ID = "CHECKED_FONT_ID";
    /**
     * The broadcast action is sent for every download state change and progress step, and the
     * CURRENT_DOWNLOAD_FONT extra carries the FontBean.
     */
    public static final String ACTION_DOWNLOAD_FONT = "ACTION_DOWNLOAD_FONT";
    public static final String CURRENT_DOWNLOAD_FONT = "CURRENT_DOWNLOAD_FONT";

    private FontContract.IView mFontView;
    private FontModel mFontModel;
    /**
     * This one list is rebuilt by loadLocalFontList and changed in place by the sync merge, so the
     * view receives the same instance every time.
     */
    private final List<FontBean> mFontBeanList;
    private Context mContext;

    public FontPresenter(Context context, FontContract.IView fontView) {
        this.mFontView = fontView;
        this.mContext = context;
        this.mFontModel = new FontModel();
        mFontBeanList = new ArrayList<>();
    }

    @Override
    public void syncFontList(long lastSyncTime) {

        //本地字体列表
        loadLocalFontList();

        // Only a successful response changes the list. Exceptions and failures are only logged,
        // and the locally loaded list stays on screen.
        mFontModel.syncFontList(lastSyncTime, new OnRequestCallback<BaseFont<FontBean>>() {
            @Override
            public void onSuccess(BaseFont<FontBean> baseFont) {
                //字体列表加载数据
                loadAioFontList(baseFont);
                YLLog.d(TAG, baseFont.toString());
            }

            @Override
            public void onException(Throwable e) {
                YLLog.d(TAG, e.getMessage());
            }

            @Override
            public void onFailed(int code, String msg) {
                YLLog.d(TAG, "code：" + code + " msg：" + msg);
            }

            @Override
            public void onFinish() {
                YLLog.d(TAG, "getFontList finish");
            }
        });
    }

    /**
     * Built-in fonts come first, then every stored FontBean in sortValue order. The list is shown
     * at once, before any network response arrives.
     */
    public void loadLocalFontList() {
        List<FontBean> fontBeans = loadLocalFont();
        mFontBeanList.clear();
        mFontBeanList.addAll(fontBeans);
        ArrayList<FontBean> localFonts = RApplication.getLiteOrm().query(new QueryBuilder(FontBean.class).appendOrderAscBy("sortValue"));
        mFontBeanList.addAll(localFonts);
        showFontList();

    }

    private void loadAioFontList(BaseFont<FontBean> baseFont) {
        if (baseFont != null) {
            // The new sync time is stored even when the response's list is null.
            SharedPreferencesHelper.setSharedLong(FONT_LAST_SYNC_TIME, baseFont.lastSyncTime);
            if (baseFont.list != null) {
                for (FontBean font : baseFont.list) {

                    // 本地数据库中是否存在
                    ArrayList<FontBean> beans = RApplication.getLiteOrm()
                            .query(new QueryBuilder(FontBean.class)
                                    .whereEquals("fontId", font.fontId));

                    // indexOf relies on FontBean.equals. The old entry is removed and the merged
                    // one is appended at the end, so synced fonts move after the others.
                    int index = mFontBeanList.indexOf(font);
                    if (index > -1) {
                        mFontBeanList.remove(index);
                    }

                    // New fonts are saved exactly as received. Known fonts keep their stored
                    // savePath, downloadState and sortValue, and only their file and display
                    // fields are replaced from the server.
                    if (beans == null || beans.isEmpty()) {
                        //不存在添加
                        RApplication.getLiteOrm().save(font);
                        mFontBeanList.add(font);
                    } else {
                        //存在，更新字体
                        FontBean fontBean = beans.get(0);
                        fontBean.fileFormat = font.fileFormat;
                        fontBean.filePath = font.filePath;
                        fontBean.fileSize = font.fileSize;
                        fontBean.fontName = font.fontName;
                        fontBean.logoPath = font.logoPath;
                        fontBean.status = font.status;
                        RApplication.getLiteOrm().update(fontBean);
                        mFontBeanList.add(fontBean);
                    }
                }
            }
        }
        showFontList();
    }

    private void showFontList() {
        // Zero means no selection is stored. For the one package checked here, the default becomes
        // font 1, the first built-in font that loadLocalFont adds for it.
        long fontId = SharedPreferencesHelper.getSharedLong(CHECKED_FONT_ID, 0);
        if (fontId == 0 && "com.alvavex.breader".equals(RConstant.APP_PACKAGE_NAME)) {
            fontId = 1L;
        }
        ListIterator<FontBean> iterator = mFontBeanList.listIterator();
        while (iterator.hasNext()) {
            FontBean fontBean = iterator.next();
            // status 2 drops the font from the list and deletes its file. If it was selected, the
            // selection moves to the first entry and is saved.
            if (fontBean.status == 2) {
                if (fontBean.fontId == fontId) {
                    // fontId changes to the first entry's id, so later entries in this pass are
                    // compared against that id instead.
                    FontBean first = mFontBeanList.get(0);
                    fontId = first.fontId;
                    first.isChecked = true;
                    SharedPreferencesHelper.setSharedLong(CHECKED_FONT_ID, fontId);
                }
                // Removing through the ListIterator keeps the loop valid while the list shrinks.
                iterator.remove();
                //删除本地文件
                if (!TextUtils.isEmpty(fontBean.savePath)) {
                    File file = new File(fontBean.savePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else {
                // Ids 0, 1 and 2 are the built-in fonts from loadLocalFont. They have no download
                // record and count as present.
                if (fontBean.fontId == 0 || fontBean.fontId == 1 || fontBean.fontId == 2) {
                    fontBean.isExist = true;
                } else {
                    //判断本地文件是否存在
                    if (isFontExidt(fontBean)) {
                        fontBean.isExist = true;
                    } else {
                        fontBean.isExist = false;
                        // A font still marked as downloading (1) without a complete file is shown
                        // as paused (2).
                        if (fontBean.downloadState == 1) {
                            fontBean.downloadState = 2; //下载暂停
                        }
                    }
                }

                // If the selected font has no file, the first entry is checked instead, but the
                // stored selection stays the same.
                if (fontId == fontBean.fontId) {
                    if (fontBean.isExist) {
                        fontBean.isChecked = true;
                    } else {
                        FontBean font = mFontBeanList.get(0);
                        if (font != null) {
                            font.isChecked = true;
                        }
                    }
                } else {
                    fontBean.isChecked = false;
                }
            }
        }
        mFontView.showFontList(mFontBeanList);
    }

    @Override
    public void download(final FontBean fontBean) {
        mFontModel.download(fontBean, new DownloadOnNextListener<DownloadInfo>() {
            @Override
            public void onStart() {
                // A downloadState of 1 marks the font as downloading. saveDataAndSendBroadcast
                // then announces the bean and saves it.
                fontBean.downloadState = 1;
                saveDataAndSendBroadcast(fontBean);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(DownloadInfo downloadInfo) {
                // The finished DownloadInfo is removed from DownloadModel, and cached fonts are
                // cleared before the new file is recorded.
                DownloadModel.getInstance().remove(downloadInfo);

                // 清除字体缓存
                AndroidFontUtil.clearFontCache();

                FontBean finalFontBean;
                // The stored FontBean for this URL is preferred over the captured one, which keeps
                // its database fields. Both branches set savePath, isExist and downloadState to 0.
                List<FontBean> fontBeans = RApplication.getLiteOrm()
                        .query(new QueryBuilder(FontBean.class)
                                .whereEquals("filePath", downloadInfo.getUrl()));

                if (fontBeans != null && !fontBeans.isEmpty()) {
                    finalFontBean = fontBeans.get(0);
                    finalFontBean.savePath = downloadInfo.getSavePath();
                    finalFontBean.isExist = true;
                    finalFontBean.downloadState = 0;
                } else {
                    finalFontBean = fontBean;
                    finalFontBean.savePath = downloadInfo.getSavePath();
                    finalFontBean.isExist = true;
                    finalFontBean.downloadState = 0;
                }

                // A finished download is never marked as the selected font here.
                finalFontBean.isChecked = false;

                // 删除任务
                List<DownloadInfo> task = mFontModel.getTask();
                // Every task with the same URL is removed, and FontService is stopped once the
                // model's list is empty. If the list is null, as it is after clearTask, the
                // service keeps running.
                if (task != null) {
                    Iterator<DownloadInfo> iterator = task.iterator();
                    while (iterator.hasNext()) {
                        DownloadInfo info = iterator.next();
                        if (info.getUrl().equals(downloadInfo.getUrl())) {
                            iterator.remove();
                        }
                    }
                    //任务全部完成后停止service
                    if (task.isEmpty()) {
                        mContext.stopService(new Intent(mContext, FontService.class));
                    }
                }
                //发送广播  通知界面更新
                saveDataAndSendBroadcast(finalFontBean);
            }

            @Override
            public void updateProgress(long readLength, long countLength) {
                // This gives a rounded percentage. 512 of 1024 bytes gives 50.0 + 0.5, which
                // truncates to 50; 1023 of 1024 gives about 99.9 + 0.5, which truncates to 100.
                // Progress is only broadcast, never saved.
                int progress = (int) (((double) readLength * 100 / countLength) + 0.5);
                fontBean.downloadProgress = progress;
                //发送广播 通知界面更新
                Intent intent = new Intent(ACTION_DOWNLOAD_FONT);
                intent.putExtra(CURRENT_DOWNLOAD_FONT, fontBean);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors and pauses both leave the font paused (2) and not present, then save it
                // and broadcast it; an error also shows a connection-failure toast.
                fontBean.downloadState = 2; //下载暂停
                fontBean.isExist = false;
                saveDataAndSendBroadcast(fontBean);
                //Toast
                ToastUtil.show(R.string.connect_fail, null);
            }

            @Override
            public void onPuase() {
                super.onPuase();
                fontBean.downloadState = 2; //下载暂停
                fontBean.isExist = false;
                saveDataAndSendBroadcast(fontBean);
            }
        });
    }

    /**
     * Each call first broadcasts ACTION_DOWNLOAD_FONT with the bean and then writes the bean to
     * the database.
     */
    private void saveDataAndSendBroadcast(FontBean fontBean) {
        //发送广播 通知界面更新
        Intent intent = new Intent(ACTION_DOWNLOAD_FONT);
        intent.putExtra(CURRENT_DOWNLOAD_FONT, fontBean);
        mContext.sendBroadcast(intent);
        RApplication.getLiteOrm().save(fontBean);
    }

    @Override
    public boolean isFontExidt(FontBean fontBean) {
        return mFontModel.isFontExist(fontBean);
    }

    @Override
    public void pause(FontBean fontBean) {
        mFontModel.pause(fontBean);
    }

    /**
     * FontService calls this from onDestroy so the model forgets its tracked tasks.
     */
    public void clearTask() {

        mFontModel.clearTask();
    }

    /**
     * Builds the built-in entries that come before any downloaded font. One package gets two fonts
     * with ids 1 and 2; every other package gets a single system-default entry with id 0. Every
     * entry here is marked present.
     */
    private List<FontBean> loadLocalFont() {
        List<FontBean> fontBeans = new ArrayList<>();
        if (RConstant.APP_PACKAGE_NAME.equals("com.alvavex.breader")) {
            FontBean fontBean1 = new FontBean();
            fontBean1.fontId = 1;
            fontBean1.logoResId = R.mipmap.si_yuan_hei_ti;
            fontBean1.isExist = true;
            fontBean1.fontName = "思源黑体";
            fontBeans.add(fontBean1);

            FontBean fontBean2 = new FontBean();
            fontBean2.fontId = 2;
            fontBean2.logoResId = R.mipmap.si_yuan_song_ti;
            fontBean2.isExist = true;
            fontBean2.fontName = "思源宋体";
            fontBean2.filePath = "fonts/SourceHanSerifCN-Medium.otf";
            fontBean2.fileFormat = ".otf";
            fontBeans.add(fontBean2);
        } else {
            FontBean fontBean1 = new FontBean();
            fontBean1.fontId = 0;
            fontBean1.logoResId = R.mipmap.normal_font_ico;
            fontBean1.isExist = true;
            fontBean1.fontName = "系统默认";
            fontBeans.add(fontBean1);
        }
        return fontBeans;
    }
}
