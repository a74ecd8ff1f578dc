/*
 * Runs the recharge-card redemption screen. The user types a card code, and the submit button
 * turns on once the input lengths are met. On submit, the code and an optional verification code
 * go to the presenter, which reports back through the IView object held in moCardTopUpView. The
 * failure codes 61009 and 61010 reveal a verification area, whose image is fetched from a signed
 * URL with Picasso. init uses the view fields set in configViews, so configViews must run first.
 */
package com.alvavex.readerlib.modules.me.mocardtopup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.http.UrlUtils;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.PicassoUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.Map;

/**
 * Description:马卡充值界面
 */

public class MoCardTopUpFragment extends BaseFragment {
    private TextView mTvBack;
    private TextView mTvTitle;
    private EditText mEtRechargeCode;
    private EditText mEtVerificationCode;
    private Button mBtRecharge;
    private ImageView mIvVerificationCode;
    private View mViewLineTwo;
    private View mViewLineThree;
    private View mViewVerificationArea; //验证码视图布局
    /**
     * Records the button state last applied. It starts false, so a call with false before any call
     * with true changes nothing.
     */
    private boolean mIsUseableNow = false;
    private MoCardTopUpPresenter moCardTopUpPresenter;
    @Override
    protected int setView() {
        return R.layout.fragment_mocard_topup;
    }

    @Override
    protected void configViews() {
        // The package name is compared case-insensitively, and the background is replaced for
        // every other package.
        if (!"com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
            getParentView().findViewById(R.id.mocardLayout).setBackgroundResource(R.mipmap.read_background);
        }
        mTvBack = (TextView) getParentView().findViewById(R.id.base_title_back);
        mTvTitle = (TextView) getParentView().findViewById(R.id.base_title_name);
        mEtRechargeCode = (EditText) getParentView().findViewById(R.id.et_recharge_code);
        mEtVerificationCode = (EditText) getParentView().findViewById(R.id.et_verification_code);
        mBtRecharge = (Button) getParentView().findViewById(R.id.btn_recharge_submit);
        mIvVerificationCode = (ImageView) getParentView().findViewById(R.id.iv_verification_code);
        mViewLineTwo = getParentView().findViewById(R.id.recharge_line_two);
        mViewLineThree = getParentView().findViewById(R.id.recharge_line_three);
        mViewVerificationArea = getParentView().findViewById(R.id.view_verification);
        // moCardTopUpView is an instance field initializer, so it is already set here; passing
        // null would make the presenter constructor throw IllegalArgumentException.
        moCardTopUpPresenter = new MoCardTopUpPresenter(moCardTopUpView);
    }

    @Override
    protected void init() {
        mBtRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before submit runs. submit closes it itself when offline;
                // otherwise showSuccess or onFailed closes it.
                LoadingDialog.showDialog(activity);
                submit();
            }
        });
        mIvVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVerificationCodeImage();
            }
        });
        mEtRechargeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // checkDone tests only the EditText's own visibility flag, not its parent's, so
                // the area's visibility is checked here separately. With the area hidden, an
                // 11-character code enables the button on its own.
                boolean isUseable = checkDone(mEtRechargeCode);
                if (mViewVerificationArea.getVisibility() == View.VISIBLE) {
                    isUseable = isUseable && checkDone(mEtVerificationCode);
                }
                setButtonUseable(isUseable);
            }
        });
        mEtRechargeCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Darkens the underline while the code field has focus and restores it on
                    // blur.
                    mViewLineTwo.setBackgroundColor(getResources().getColor(R.color.black));
                } else {
                    mViewLineTwo.setBackgroundColor(getResources().getColor(R.color.title_name));
                }
            }
        });
        mEtVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the recharge-code watcher, this always requires both fields, whether or
                // not the verification area is visible.
                boolean useable = checkDone(mEtVerificationCode) && checkDone(mEtRechargeCode);
                setButtonUseable(useable);
            }
        });
        mEtVerificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mViewLineThree.setBackgroundColor(getResources().getColor(R.color.black));
                } else {
                    mViewLineThree.setBackgroundColor(getResources().getColor(R.color.chapter_and_time));
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    /**
     * 检测输入内容是否满足要求
     * @param  editText
     * @return boolean
     */
    private boolean checkDone(EditText editText) {
        // Returns false for a non-visible field, for an empty one, and for any view other than the
        // two inputs. A recharge code needs at least 11 characters, e.g. "12345678901" passes. A
        // verification code needs exactly 5, so "1234" and "123456" both fail.
        if (editText.getVisibility() == View.VISIBLE) {
            String s = editText.getText().toString();
            if (s.length() == 0) {
                return false;
            } else {
                boolean done;
                int viewId = editText.getId();
                if (viewId== R.id.et_recharge_code) {
                    done = s.length() >= 11;
                } else if(viewId == R.id.et_verification_code) {
                    done = s.length() == 5;
                } else {
                    done = false;
                }
                return done;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives the presenter's results, always after the loading dialog from the submit click has
     * been shown.
     */
    private MoCardTopUpContract.IView moCardTopUpView = new MoCardTopUpContract.IView() {
        @Override
        public void showSuccess(String result) {
            // Clearing the code fires its TextWatcher, and the empty text fails checkDone, so the
            // button is disabled again.
            mEtRechargeCode.setText("");
            LoadingDialog.dismissDialog();
            ToastUtil.show(getString(R.string.recharge_success), null);
        }

        @Override
        public void onFailed(int code, String result) {
            LoadingDialog.dismissDialog();
            // For 61009 the area is shown, and on first reveal showVerificationArea loads an
            // image, with no toast. For 61010 the field is also cleared, the image is reloaded and
            // the server message is shown. Any other code, including -2 from the presenter, shows
            // the message and asks for a new image.
            if (code == 61009 || code == 61010) {
                showVerificationArea(true);
                if (code == 61010) {
                    // Clearing this field fires its watcher, which disables the button until a new
                    // 5-character code is typed.
                    mEtVerificationCode.setText("");
                    loadVerificationCodeImage();
                    ToastUtil.show(result, null);
                }
            } else {
                ToastUtil.show(result, null);
                loadVerificationCodeImage();
            }
        }
    };

    /**
     *  提交请求
     */
    private void submit() {
        // When offline it closes the dialog opened by the click handler, because no callback will
        // arrive to close it.
        if (!NetworkUtils.isConnected(activity)) {
            LoadingDialog.dismissDialog();
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            return;
        }
        String rechargeCode = mEtRechargeCode.getText().toString();
        // The presenter always gets a non-null verification code: an empty string when the area is
        // hidden or the field is empty.
        String verificationCode = "";
        if (mViewVerificationArea.getVisibility() == View.VISIBLE) {
            String s = mEtVerificationCode.getText().toString();
            if (s.length() > 0) {
                verificationCode = s;
            }
        }
        moCardTopUpPresenter.getActivateDetail(rechargeCode, verificationCode);
    }

    /**
     * 验证码输入区域的显示与隐藏
     * @param  show 是否显示
     */
    private void showVerificationArea(boolean show) {
        // Acts only when the visibility actually changes. Hiding uses INVISIBLE, which the VISIBLE
        // checks elsewhere treat as hidden.
        boolean isShowing = mViewVerificationArea.getVisibility() == View.VISIBLE;
        if (isShowing != show) {
            mViewVerificationArea.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // A newly revealed area starts with an empty field and a freshly fetched image.
                mEtVerificationCode.setText("");
                loadVerificationCodeImage();
            }
        }
    }

    /**
     * 加载验证码图片
     */
    private void loadVerificationCodeImage() {
        // When offline it only shows a toast, and the image keeps its current content.
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            return;
        } else {
            // Only INVISIBLE counts as hidden, so an image set to GONE would still be loaded.
            boolean isHidden = mIvVerificationCode.getVisibility() == View.INVISIBLE;
            if (!isHidden) {
                getCheckFormNotWork();
            }
        }
    }


    /**
     *  设置按钮是否可用,样式
     */
    private void setButtonUseable(boolean isUseable) {
        // Restyles only on a real change, using mIsUseableNow, so repeated keystrokes with the
        // same result do no work.
        if (mIsUseableNow != isUseable) {
            if (isUseable) {
                mBtRecharge.setEnabled(true);
                mBtRecharge.setTextColor(getResources().getColor(R.color.white));
                mBtRecharge.setBackground(getResources().getDrawable(R.drawable.shape_solid_corner_3));
                // The keyboard is hidden as soon as the input becomes complete.
                closeInputMethod();
            } else {
                mBtRecharge.setEnabled(false);
                mBtRecharge.setTextColor(getResources().getColor(R.color.chapter_and_time));
                mBtRecharge.setBackground(getResources().getDrawable(R.drawable.shape_corner_3_un));
            }
            mIsUseableNow = isUseable;
        }
    }

    /**
     * 关闭输入法
     */
    private void closeInputMethod() {
        // peekDecorView can return null before the window has a decor view; both checks guard the
        // hide call.
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }


    /**
     * 获取验证码
     */
    private void getCheckFormNotWork() {
        //通用的参数
        UrlUtils urlUtils = UrlUtils.getInstance();
        // The common parameters are sorted by key and signed with the local token, and the
        // signature is sent as appToken.
        Map<String, String> commonParams = urlUtils.getCommonParams();
        Map<String, String> stringStringMap = urlUtils.sortMapByKey(commonParams);
        String token = UserModel.getInstance().getLocalToken();
        String sign = UrlUtils.getInstance().getSign(stringStringMap, token);
        // The timestamp is read from the signed map, so the URL carries the same timestamp the
        // signature was computed over.
        StringBuilder commonParam = new StringBuilder()
                .append("appId=").append(RConstant.APP_ID)
                .append("&imei=").append(UIUtils.getImei())
                .append("&timestamp=").append(stringStringMap.get("timestamp"))
                .append("&version=").append(CommonUtils.getPackageInfo(UIUtils.getContext()).versionName)
                .append("&token=").append(UserModel.getInstance().getLocalToken())
                .append("&appToken=").append(sign);

        RApplication.getInstance();
        String url = RApplication.BASE_URL + "app/operation/refillCard/getActivateVerifyCode?" + commonParam;
        // Picasso fetches the image straight into the ImageView; the token and signature in the
        // query tie the request to the user's session.
        PicassoUtils.loadNormalPicture(activity, url, mIvVerificationCode);
    }


}
