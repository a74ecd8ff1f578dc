/*
 * Shows the user's invitation page: a description from InvitePresenter and an invite image loaded
 * with Picasso from a signed server URL, which the user can share or save. loadData opens a
 * loading dialog and asks the presenter for inviter info. showInviterInfo fills in the description
 * and starts the image load, whose callbacks close the dialog and show either the content or the
 * error layout. The shown image is copied out of the ImageView into mInviteBitmap, which both the
 * share button and the save dialog use, capturing it again when it is missing or recycled.
 */
package com.alvavex.readerlib.modules.me;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.http.UrlUtils;
import com.alvavex.readerlib.modules.me.bean.InviterInfo;
import com.alvavex.readerlib.modules.me.invate.InviteContract;
import com.alvavex.readerlib.modules.me.invate.InvitePresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.alvavex.readerlib.view.ShareByBookWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Map;

public class InviteActivity extends RBaseActivity implements View.OnClickListener, InviteContract.IView, View.OnLongClickListener {
    private final String TAG = InviteActivity.class.getName();
    private RelativeLayout rlTitleContainer;
    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout mHttpRequestLayout;
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private LinearLayout mHttpErrorLayout;
    private RelativeLayout mNoDataLayout;
    private Button mReloadBtn;
    private ImageView mTitleShareIv;
    private RelativeLayout mRlContent;
    private ImageView mInvitePicIv;
    private TextView mInviteDesTv;
    private InvitePresenter mInvitePresenter;
    /**
     * Last non-null inviter info received; handed to the share window together with the image.
     */
    private InviterInfo mInviterInfo;
    private ShareByBookWindow mShareByBookWindow;
    /**
     * Bitmap copied from the invite ImageView, used by both sharing and saving and recycled in
     * onDestroy.
     */
    private Bitmap mInviteBitmap;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The layout brings its own title bar with back, title and share views, so the platform
        // action bar is hidden.
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_invite;
    }

    @Override
    protected void configViews() {
        rlTitleContainer = (RelativeLayout) findViewById(R.id.base_title_container);
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);
        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);
        mTitleShareIv = (ImageView) findViewById(R.id.base_title_share);
        mTitleShareIv.setVisibility(View.VISIBLE);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        mInvitePicIv = (ImageView) findViewById(R.id.invite_iv_pic);
        mInviteDesTv = (TextView) findViewById(R.id.invite_tv_description);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);
        mTitleShareIv.setOnClickListener(this);
        mInvitePicIv.setOnLongClickListener(this);
        mTitleTv.setText(R.string.invate);
        mInvitePresenter = new InvitePresenter();
        mInvitePresenter.attachView(this);
    }

    @Override
    protected void loadData() {
        getInviterInfo();
    }

    private void getInviterInfo() {
        LoadingDialog.showDialog(this);
        // Hides the error layout so a reload started from the error screen shows only the loading
        // dialog until a callback decides again.
        mHttpErrorLayout.setVisibility(View.GONE);
        mInvitePresenter.getInviterInfo();
    }

    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.base_title_back) {
            finish();

        } else if (i == R.id.reload) {
            getInviterInfo();

        } else if (i == R.id.base_title_share) {
            // The share window is created on the first share tap and reused afterwards.
            if (mShareByBookWindow == null) mShareByBookWindow = new ShareByBookWindow(this);
            // With no usable bitmap, one is captured from the ImageView and the click is
            // dispatched again to this listener, so the second pass finds the bitmap and opens the
            // share window within the same tap.
            if (mInviteBitmap == null || mInviteBitmap.isRecycled()) {
                mInviteBitmap = UIUtils.getCacheBitmapFromView(mInvitePicIv);
                v.performClick();
            } else {
                mShareByBookWindow.show(v, rlTitleContainer, mInviteBitmap, mInviterInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the captured bitmap's pixel memory when the activity goes away and drops the
        // references to the info and the share window.
        if (mInviteBitmap != null) {
            mInviteBitmap.recycle();
            mInviteBitmap = null;
        }
        mInviterInfo = null;
        mShareByBookWindow = null;
    }

    @Override
    public void showInviterInfo(InviterInfo inviterInfo) {
        // A null result keeps the earlier info and description, but the image is requested either
        // way.
        if (inviterInfo != null) {
            mInviterInfo = inviterInfo;
            mInviteDesTv.setText(inviterInfo.description);
        }
        getInviterImage();
    }

    @Override
    public void loadError() {
        // Closes the loading dialog opened by getInviterInfo and swaps the content for the error
        // layout, whose reload button starts the whole load again.
        LoadingDialog.dismissDialog();
        mRlContent.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View view) {
        int i = view.getId();
        if (i == R.id.invite_iv_pic) {
            showSavePhotoDialog();

        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    private void showSavePhotoDialog() {
        final Dialog dialog = new Dialog(this, R.style.LoadingDialog);
        View view = View.inflate(this, R.layout.dialog_save_qrcode, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.dialog_save_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same capture-and-redispatch as the share button: once a bitmap is captured the
                // save button is clicked again, and that pass saves the image and closes the
                // dialog.
                if (mInviteBitmap == null || mInviteBitmap.isRecycled()) {
                    mInviteBitmap = UIUtils.getCacheBitmapFromView(mInvitePicIv);
                    view.performClick();
                } else {
                    boolean saveImageToGallery = FileUtils.saveImageToGallery(InviteActivity.this, mInviteBitmap);
                    dialog.dismiss();
                    // Only a successful save shows a toast; a failed save just closes the dialog.
                    if (saveImageToGallery) {
                        ToastUtil.show(R.string.save_photo_success, null);
                    }
                }
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = m.getDefaultDisplay();
        // Sizes the dialog from the display; for example, on a 1080x1920 display it is 972 px wide
        // and, with bottom gravity, raised 192 px above the bottom edge.
        lp.width = (int) (d.getWidth() * 0.9);
        lp.y = d.getHeight() / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void getInviterImage() {
        // The common parameters are sorted by key before getSign receives them together with the
        // user's token to produce the signature.
        Map<String, String> commonParams = UrlUtils.getInstance().getCommonParams();
        commonParams = UrlUtils.getInstance().sortMapByKey(commonParams);
        String token = UserModel.getInstance().getLocalToken();
        String sign = UrlUtils.getInstance().getSign(commonParams, token);

        StringBuilder commonParam = new StringBuilder();
        // The timestamp is read from the same map that was signed, so the query carries the value
        // the appToken was computed from.
        commonParam.append("appId=")
                .append(RConstant.APP_ID)
                .append("&").append("imei=")
                .append(UIUtils.getImei())
                .append("&")
                .append("timestamp=")
                .append(commonParams.get("timestamp"))
                .append("&")
                .append("version=")
                .append(CommonUtils.getPackageInfo(UIUtils.getContext()).versionName)
                .append("&")
                .append("token=")
                .append(UserModel.getInstance().getLocalToken())
                .append("&")
                .append("appToken=")
                .append(sign);

        String url = RApplication.BASE_URL + "app/user/userManage/getInviterImage?" + commonParam;
        // the query carries the user token and signature, so only the endpoint is logged
        YLLog.i(TAG, "url = " + RApplication.BASE_URL + "app/user/userManage/getInviterImage");
        Picasso.with(this)
                .load(url)
                .transform(transformation)
                .into(mInvitePicIv, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismissDialog();
                        // Captured only after Picasso has set the image, so sharing and saving use
                        // the scaled picture as it is displayed.
                        mInviteBitmap = UIUtils.getCacheBitmapFromView(mInvitePicIv);
                        mRlContent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // Same failure display as loadError, so the reload button retries both the
                        // info request and the image.
                        LoadingDialog.dismissDialog();
                        mRlContent.setVisibility(View.GONE);
                        mHttpErrorLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Scales the downloaded bitmap down to the ImageView's current width while keeping its aspect
     * ratio; images narrower than the view are used unchanged.
     */
    Transformation transformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = mInvitePicIv.getWidth();
            // A zero-width source is returned unchanged, which also keeps the ratio below from
            // dividing by zero.
            if (source.getWidth() == 0 || source.getWidth() < targetWidth) {
                return source;
            }
            // For example, a 1080x1920 source for a 720 px wide view gives a ratio of about 1.78
            // and a 720x1280 result.
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            // If the view has not been laid out its width is 0, the target height works out to 0
            // as well, and the source is returned unscaled.
            if (targetHeight != 0 && targetWidth != 0) {
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso expects the source to be recycled when a different bitmap is returned;
                // createScaledBitmap may return the same object, which must then be kept.
                if (result != source) {
                    source.recycle();
                }
                return result;
            } else {
                return source;
            }
        }

        @Override
        public String key() {
            return "transformation desiredWidth";
        }
    };
}
