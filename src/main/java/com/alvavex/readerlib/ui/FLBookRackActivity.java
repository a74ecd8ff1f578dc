/*
 * When the network is connected at load, converts every stored UserActionInfo row into a
 * LogRequest and posts the batch through ActionLogPresenter, then asks UserInformationPresenter
 * for update information. A successful post calls back showLog, which deletes the rows that were
 * sent. Update information calls back showUpdateBean, which opens a bottom dialog offering the
 * download and receives progress through showUpdateProgress. A forced update leaves cancel without
 * a listener and finishes the screen if the download is cancelled. Leaving with the back key needs
 * two presses within 2000 ms and ends the whole process.
 */
package com.alvavex.readerlib.ui;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LogRequest;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogContract;
import com.alvavex.readerlib.httprequest.actionLog.ActionLogPresenter;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationContract;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationPresenter;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 */
public class FLBookRackActivity extends RBaseActivity implements UserInformationContract.IView, ActionLogContract.IView {
    private UserInformationPresenter mUserInformationPresenter;
    private UpdateBean mUpdateBean;
    private ProgressBar mProgressbar;
    private TextView tvProgress;
    private ImageView mHeadIv;
    private ActionLogPresenter mActionLogPresenter;
    /**
     * The rows that were read and posted, kept so showLog can delete exactly those rows.
     */
    private List<UserActionInfo> mPostedActions;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_flbook_shelf;
    }

    @Override
    protected void configViews() {
      
        mHeadIv = (ImageView) findViewById(R.id.book_rack_image_user);
    }

    @Override
    protected void init() {
        mUserInformationPresenter = new UserInformationPresenter(this, this);
        mActionLogPresenter = new ActionLogPresenter(this);
        mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderJumpManager.jumpToUserActivity(FLBookRackActivity.this);
            }
        });

    }

    @Override
    protected void loadData() {
        // When offline, nothing is posted and no update check is made; the stored rows stay for a
        // later load.
        if (NetworkUtils.isConnected(FLBookRackActivity.this)) {
            List<LogRequest> postlogList = new ArrayList<>();
            List<UserActionInfo> userActionInfoList = RApplication.getLiteOrm().query(UserActionInfo.class);
            mPostedActions = userActionInfoList;
            // Each field is copied one to one; an empty table still produces an empty list, and
            // the post is made anyway.
            for (int i = 0; i < userActionInfoList.size(); i++) {
                UserActionInfo userActionInfo = userActionInfoList.get(i);
                LogRequest logRequest = new LogRequest();
                logRequest.startTime = userActionInfo.startTime;
                logRequest.bookId = userActionInfo.bookId;
                logRequest.channel = userActionInfo.channel;
                logRequest.chapterId = userActionInfo.chapterId;
                logRequest.endTime = userActionInfo.endTime;
                logRequest.logType = userActionInfo.logType;
                logRequest.source = userActionInfo.source;
                postlogList.add(logRequest);
            }
            mActionLogPresenter.postLog(postlogList);
            // The update check is issued right after the log post, without waiting for its result.
            mUserInformationPresenter.getAppUpdate();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 显示版本信息
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FLBookRackActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.download_dialog, null);
        builder.setView(layout);
        TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView tvDownloadCancle = (TextView) layout.findViewById(R.id.download_cancle);
        TextView tvVersionInfo = (TextView) layout.findViewById(R.id.version_info);
        mProgressbar = (ProgressBar) layout.findViewById(R.id.progress_download);
        tvProgress = (TextView) layout.findViewById(R.id.text_progress);
        LinearLayout llUpdateInfo = (LinearLayout) layout.findViewById(R.id.update_info);
        LinearLayout llDownload = (LinearLayout) layout.findViewById(R.id.downloading);
        // Relies on mUpdateBean being non-null, which showUpdateBean checks before calling this
        // method.
        tvVersionInfo.setText(mUpdateBean.description);
        final AlertDialog dialog = builder.create();
        // For a forced update, cancel is only recoloured and gets no listener, so tapping it does
        // nothing.
        if (mUpdateBean.isForceUpdate == 1) {
            tvCancle.setTextColor(getResources().getColor(R.color.search_auther_info));
        } else {
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
        }
        // Because back and outside touches cannot dismiss it, a forced update can only be left
        // through the download-cancel control.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int i = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // With BOTTOM gravity, y moves the dialog up from the bottom edge; for a 1600-pixel screen
        // this is 200 pixels.
        lp.y = i / 8;
        dialogWindow.setAttributes(lp);
        dialog.show();
        tvComfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog switches to the progress panel before the network check, so offline
                // it shows the progress view plus a toast.
                llUpdateInfo.setVisibility(View.GONE);
                llDownload.setVisibility(View.VISIBLE);
                if (NetworkUtils.isConnected(RApplication.getApplication())) {
                    mUserInformationPresenter.downUpdate(mUpdateBean);
                } else {
                    ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                }
            }
        });

        tvDownloadCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the download before dismissing; for a forced update the screen is then
                // finished as well.
                mUserInformationPresenter.stopDownload();
                dialog.dismiss();
                if (mUpdateBean.isForceUpdate == 1) {
                    finish();
                }
            }
        });

    }


    @Override
    public void showUpdateProgress(long downLenght, long totalLenth) {
        // Sizes are whole MiB by integer division; if the total is under 1 MiB or 0, appSize is
        // used instead. Example: 52428800 bytes gives 50, and 15728640 downloaded gives 15, so the
        // text shows 15 * 100 / 50 = 30%.
        int count = (int) ((totalLenth / 1024 / 1024) == 0 ? mUpdateBean.appSize / 1024 / 1024 : totalLenth / 1024 / 1024);
        int barProgress = (int) (downLenght / 1024 / 1024);
        mProgressbar.setMax(count);
        mProgressbar.setProgress(barProgress);
        // Skips the percentage when the size rounds to 0 MiB, which avoids division by zero.
        if (count != 0) {
            tvProgress.setText(getString(R.string.progress) + barProgress * 100 / count + "%");
        }
    }

    @Override
    public void showUpdateBean(UpdateBean updateBean) {
        mUpdateBean = updateBean;
        // A null bean means no dialog is shown.
        if (mUpdateBean != null) {
            showDialog();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onErrorExecption() {

    }

    @Override
    public void onUpdateErrorExecption(int eCode, String eMessage) {

    }

    @Override
    public void onDownloadComplete() {

    }
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always show
     * the toast.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a first press at time t shows the toast and stores t; a second press before t +
        // 2000 ms exits, and a later one shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show(getString(R.string.out_app), null);
            exitTime = System.currentTimeMillis();
        } else {
            // pauseFontAll is called on the DownloadModel singleton before the process ends, since
            // nothing runs after the exit.
            DownloadModel.getInstance().pauseFontAll();
            finish();
            // System.exit ends the JVM, so the killProcess call after it is reached only if exit
            // returns.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    @Override
    public void showLog(String log) {
        // Deletes the rows captured in loadData; the returned log text itself is not used.
        RApplication.getLiteOrm().delete(mPostedActions);
    }

    @Override
    public void uploadFail() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any LoadingDialog still showing, so it is not left attached to this finished
        // activity.
        LoadingDialog.dismissDialog();
    }

}
