/*
 * Checks the server for a newer app version, downloads the package to a fixed file and opens the
 * system installer. getAppUpdate relays the check result to the view, and downUpdate starts a
 * download from an UpdateBean such as the one that check returns. One shared download listener
 * reports progress, and when the file arrives it calls installApk with the context given at
 * construction. stopDownload halts every download in DownloadModel, not just the update.
 */
package com.alvavex.readerlib.httprequest.userinformation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.BaseSystem;
import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.DownloadState;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.http.OnRequestCallback;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.TimeUtils;
import com.yotadevices.sdk.EpdIntentCompat;

import java.io.File;

/**
 * 两者的中介，加入业务逻辑，判断各种情况<br>
 */

public class UserInformationPresenter implements UserInformationContract.IPresenter {
    private static final String TAG = UserInformationPresenter.class.getName();
    private final UserInformationContract.IView mUserInformationContractView;
    private UserInformationModel mUserInformationModel;
    private Context mContext;
    private String versionName;

    public UserInformationPresenter(Context context, UserInformationContract.IView UserInformationContractView) {
        // The version sent to the server is read once, from UIUtils.getContext() and not from the
        // context passed in.
        this.versionName = CommonUtils.getPackageInfo(UIUtils.getContext()).versionName;//更新时候需要用
        // Kept for installApk, which the download listener calls; if this context is an Activity,
        // that call finishes it.
        this.mContext = context;
        mUserInformationModel = new UserInformationModel();
        mUserInformationContractView = UserInformationContractView;
    }

    /**
     * 功能：检测当前程序版本。
     */
    @Override
    public void getAppUpdate() {
        mUserInformationModel.getAppUpdate(new OnRequestCallback<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                mUserInformationContractView.showUpdateBean(updateBean);
            }

            @Override
            public void onException(Throwable e) {
                // Exceptions carry no server code, so the view receives -1 and a null message.
                mUserInformationContractView.onUpdateErrorExecption(-1, null);
            }

            @Override
            public void onFailed(int code, String msg) {
                mUserInformationContractView.onUpdateErrorExecption(code, msg);
            }

            @Override
            public void onFinish() {
                mUserInformationContractView.onFinish();
            }
        }, RConstant.APP_ID, versionName, 1, 1);
    }

    /**
     * 监听下载的各个事件
     */
    private DownloadOnNextListener mDownloadUpdateOnNextListener = new DownloadOnNextListener<DownloadInfo>() {

        // The save path here is the one set in downUpdate; installation is launched before the
        // view is told the download completed.
        @Override
        public void onNext(DownloadInfo downloadInfo) {
            installApk(mContext, downloadInfo.getSavePath());
            mUserInformationContractView.onDownloadComplete();
        }

        @Override
        public void onStart() {
            YLLog.d(TAG, "开始下载......!time:" + TimeUtils.getNowTime());

        }

        // The view's onFinish is also used by the update check, so the view gets it after each of
        // the two steps.
        @Override
        public void onComplete() {
            mUserInformationContractView.onFinish();
            YLLog.d(TAG, "下载完成--->");
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
            mUserInformationContractView.showUpdateProgress(readLength, countLength);

        }

        // super.onError runs first, then the view gets a detail-free error; the message goes only
        // to the log.
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            mUserInformationContractView.onErrorExecption();
            YLLog.d(TAG, "下载出错--->" + e.getMessage());

        }
    };

    /**
     * 根据UpdateBean 开始下载
     *
     * @param updateBean
     */
    public void downUpdate(UpdateBean updateBean) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(updateBean.downUrl);
        // Every update download writes to the same update.apk under BaseSystem.getDownloadPath(),
        // and any file already there is deleted before the download starts.
        downloadInfo.setSavePath(BaseSystem.getDownloadPath() + "/update.apk");
        FileUtils.deleteFile(downloadInfo.getSavePath());
        downloadInfo.setState(DownloadState.START);
        // The shared listener handles progress, install and error reporting for this download.
        downloadInfo.setListener(mDownloadUpdateOnNextListener);
        DownloadModel.getInstance().startDown(downloadInfo);
    }

    //启动安装apk
    public void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判断是否是AndroidN以及更高的版本
            Uri apkUri = FileProvider.getUriForFile(RApplication.getApplication(), RConstant.APP_PACKAGE_NAME + ".fileprovider", new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        // EPD flags are set only when BaseConstant.APP_PACKAGE_NAME equals this fixed package
        // name, ignoring case.
        if("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
            EpdIntentCompat.setEpdFlags(intent, 2);
        }
        context.startActivity(intent);

        // An Activity context is finished right after the installer is launched.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * stopAllDown halts every download that DownloadModel is running, not only the update.
     */
    public void stopDownload() {
        DownloadModel.getInstance().stopAllDown();
    }


    /**
     * 安装应用：系统已不提供静默安装的接口（PackageManager.installPackage），交给系统安装界面
     */
    public void installApkSilent(Context context, String filePath) {
        // Delegates to installApk, so the user still goes through the installer screen.
        installApk(context, filePath);
    }

}
