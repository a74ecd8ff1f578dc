/*
 * Shows an available app update, passed in with the launching intent, and lets the user download
 * it, with progress reported through UserInformationPresenter callbacks. The UpdateBean read in
 * preCreate supplies the size and description shown in loadData and the total shown while
 * downloading. Tapping the bottom bar starts the download and puts the bar into a disabled
 * downloading state. onErrorExecption restores the text and colors saved in init. Destroying the
 * screen stops the download.
 */
package com.alvavex.readerlib.modules.me;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationContract;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ToastUtil;

public class UpdateActivity extends RBaseActivity implements View.OnClickListener, UserInformationContract.IView {
    private TextView mTvVersionName, mTvUpdateSize, mTvUpdateMessage, mTvDownloading, mTvDownSize, mTvBottomName;
    private RelativeLayout mRlBottom;
    private ProgressBar mPbUpdate;
    private UpdateBean mUpdateBean;
    private ImageButton mIbBack;
    private UserInformationPresenter mUserInformationPresenter;
    /**
     * The bottom label's original text and colors, captured in init after configViews has found
     * the view, so onErrorExecption can give the button back its idle look.
     */
    private CharSequence mBottomNameText;
    private ColorStateList mBottomNameColors;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        setVerifySource(false);
        // Null when the intent lacks this extra; loadData then leaves the size and message fields
        // as they are.
        mUpdateBean = (UpdateBean) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
    }

    @Override
    protected int setView() {
        return R.layout.activity_update;
    }

    @Override
    protected void configViews() {
        mTvVersionName = (TextView) findViewById(R.id.tv_update_version_name);
        mTvUpdateSize = (TextView) findViewById(R.id.tv_update_size);
        mTvUpdateMessage = (TextView) findViewById(R.id.tv_update_message);
        mTvDownloading = (TextView) findViewById(R.id.tv_update_downloading);
        mTvDownSize = (TextView) findViewById(R.id.tv_update_download_size);
        mTvBottomName = (TextView) findViewById(R.id.tv_update_bottom_name);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_update_bottom);
        mPbUpdate = (ProgressBar) findViewById(R.id.pg_update);
        mIbBack = (ImageButton) findViewById(R.id.ib_update_back);
    }

    @Override
    protected void init() {
        mRlBottom.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mBottomNameText = mTvBottomName.getText();
        mBottomNameColors = mTvBottomName.getTextColors();
    }

    @Override
    protected void loadData() {
        mUserInformationPresenter = new UserInformationPresenter(this, this);
        mTvVersionName.setText(getResources().getString(R.string.user_app_name) + "V" + CommonUtils.getPackageInfo(UIUtils.getContext()).versionName);
        if (mUpdateBean != null) {
            // Whole megabytes by integer division: an appSize of 5,767,168 bytes (5.5 MB) shows as
            // "5M".
            mTvUpdateSize.setText(mUpdateBean.appSize / 1024 / 1024 + "M");
            if (!TextUtils.isEmpty(mUpdateBean.description)) {
                // Turns each two-character backslash-n sequence in the description into a real
                // line break.
                mTvUpdateMessage.setText(mUpdateBean.description.replace("\\n", "\n"));
            }
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_update_bottom) {//升级
            // Without a connection only a toast is shown, and the button stays clickable.
            if (NetworkUtils.isConnected(RApplication.getApplication())) {
                mUserInformationPresenter.downUpdate(mUpdateBean);
                mTvDownloading.setTextColor(getResources().getColor(R.color.tem_color));
                mTvDownloading.setText(getResources().getString(R.string.user_is_downloading));
                mPbUpdate.setVisibility(View.VISIBLE);
                mTvDownloading.setVisibility(View.VISIBLE);
                mTvDownSize.setVisibility(View.VISIBLE);
                mTvBottomName.setText(getResources().getString(R.string.user_is_upgrade));
                mTvBottomName.setTextColor(getResources().getColor(R.color.sign_content));
                // Disabled so repeated taps cannot start a second download; onErrorExecption makes
                // it clickable again.
                mRlBottom.setClickable(false);
            } else {
                ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            }
        } else if (i == R.id.ib_update_back) {
            finish();
        }
    }

    @Override
    public void showUpdateBean(UpdateBean updateBean) {

    }

    @Override
    public void onFinish() {
        mPbUpdate.setMax((int) mUpdateBean.appSize / 1024 / 1024);
    }

    @Override
    public void onErrorExecption() {
        mPbUpdate.setVisibility(View.GONE);
        mTvDownloading.setVisibility(View.GONE);
        mTvDownSize.setVisibility(View.GONE);
        mTvBottomName.setText(mBottomNameText);
        mTvBottomName.setTextColor(mBottomNameColors);
        mRlBottom.setClickable(true);
        ToastUtil.show(getResources().getString(R.string.connect_fail), null);
    }

    @Override
    public void onUpdateErrorExecption(int code, String msg) {

    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void showUpdateProgress(long readLength, long countLength) {
        // When the total length is reported as 0, the UpdateBean's size is used as the bar's
        // maximum instead.
        if (countLength == 0) {
            mPbUpdate.setMax((int) mUpdateBean.appSize / 1024 / 1024);
        } else {
            mPbUpdate.setMax((int) countLength / 1024 / 1024);
        }
        // Progress and maximum are both whole megabytes, so the bar moves in 1 MB steps: 3,145,728
        // of 10,485,760 bytes gives progress 3 of a maximum of 10.
        mPbUpdate.setProgress((int) readLength / 1024 / 1024);
        long d = readLength / 1024 / 1024;
        // The label's total always comes from appSize, not countLength, giving for example
        // "3M/10M" for a 10 MB package.
        mTvDownSize.setText(d + "M/" + (int) mUpdateBean.appSize / 1024 / 1024 + "M");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any download started from this screen once the screen is destroyed.
        mUserInformationPresenter.stopDownload();
    }
}
