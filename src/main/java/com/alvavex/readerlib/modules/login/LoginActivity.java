/*
 * Runs a login screen that signs in with a phone number and SMS code or through WeChat. loadData
 * restores the cached nation list and the last chosen nation from shared preferences, with a fixed
 * default as fallback, then attaches the text watchers. The watchers move the code button through
 * integer states 0–3 and turn the submit button on or off through setSubmitUseful. Clicks are
 * passed to UserPresenter, which answers through the ILoginView callbacks. A successful login
 * fetches the user info, and showUserInfo then broadcasts the stored login result and closes the
 * screen.
 */
package com.alvavex.readerlib.modules.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.modules.login.bean.NationInfo;
import com.alvavex.readerlib.modules.login.customview.ChooseNationPopup;
import com.alvavex.readerlib.modules.login.customview.VerificationCodesTextView;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserContract;
import com.alvavex.readerlib.user.UserPresenter;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as both the click listener for its own views and the presenter's login view, so every
 * result the presenter sends back arrives on this activity.
 */
public class LoginActivity extends RBaseActivity implements View.OnClickListener, UserContract.ILoginView {

    private TextView mTvAreaCode;
    private RelativeLayout mRlAreaCode;
    private EditText mEtPhoneNumber;
    private EditText mEtVerificationCode;
    private VerificationCodesTextView mTvGetVerificationCode;
    private Button mBtSubmit;
    private TextView mTvUsageProtocol;
    private View mViewLineTwo;
    private View mViewLineThree;

    private View mViewWait;

    private ChooseNationPopup mChooseNationPopup;
    private UserPresenter mUserPresenter;

    /**
     * The selected nation; it is not null once loadData has run. Its phone code chooses the phone
     * validation rule and the minimum length, and its lang id is sent with code and login
     * requests.
     */
    private NationInfo mLastNationInfo;
    /**
     * Null until a cached list loads or the server returns a non-empty one; showChooseNationDialog
     * hands it to the popup even when it is null.
     */
    private List<NationInfo> mNationInfoList;
    /**
     * The phone length at which validation starts: 11 when the phone code is "86", and 6
     * otherwise.
     */
    private int mPhoneNumLength;
    /**
     * The submit state last applied, so setSubmitUseful can skip repeat calls. Because it starts
     * false, a first call with false changes nothing and the button keeps the state its layout
     * gave it.
     */
    private boolean mIsLastUseful = false;

    private Gson mGson;

    private ImageView mIvBack;

    /**
     * Static handle to the live screen. It is set in init and cleared in onDestroy, so it is null
     * whenever no instance is alive and must be checked before use.
     */
    public static LoginActivity instance;

    private Button mBtnWechatLogin;

    @Override
    protected int setView() {
        return R.layout.activity_login;
    }

    @Override
    protected void configViews() {
        mTvAreaCode = (TextView) findViewById(R.id.tv_login_country_code);
        mRlAreaCode = (RelativeLayout) findViewById(R.id.rl_login_country_code);
        mEtPhoneNumber = (EditText) findViewById(R.id.etv_login_phone_number);
        mEtVerificationCode = (EditText) findViewById(R.id.etv_login_verification_code);
        mTvGetVerificationCode = (VerificationCodesTextView) findViewById(R.id.tv_login_activity_get_verification_code);
        mBtSubmit = (Button) findViewById(R.id.btn_login_activity_submit);
        mTvUsageProtocol = (TextView) findViewById(R.id.tv_login_activity_protocol_of_usage);

        mViewLineTwo = findViewById(R.id.login_line_two);
        mViewLineThree = findViewById(R.id.login_line_three);

        mViewWait = findViewById(R.id.pb_login_activity_wait);
        mIvBack = (ImageView) findViewById(R.id.common_user_title_back_btn);

        mBtnWechatLogin = (Button) findViewById(R.id.btn_wechat_login);

        // All five click targets go to the one onClick, which tells them apart by view id.
        mTvGetVerificationCode.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mBtnWechatLogin.setOnClickListener(this);
        mRlAreaCode.setOnClickListener(this);
    }

    @Override
    protected void init() {
        instance = this;
    }

    @Override
    protected void loadData() {
        // Needs the views bound in configViews; the movement method on the next line is what lets
        // the link spans receive taps.
        mTvUsageProtocol.setText(getClickableSpan());
        mTvUsageProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mUserPresenter = new UserPresenter(LoginActivity.this);

        mGson = new Gson();
        // When the cached JSON is missing or empty, the list stays null until showNationList
        // supplies one.
        String nationInfoListJson = SharedPreferencesHelper.getSharedString("NATIONINFO_LIST");
        if (!TextUtils.isEmpty(nationInfoListJson)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // NationInfo objects rather than generic maps.
            Type type = new TypeToken<List<NationInfo>>() {
            }.getType();
            mNationInfoList = mGson.fromJson(nationInfoListJson, type);
        }

        String lastNationInfoJson = SharedPreferencesHelper.getSharedString("LAST_SELECTED_NATIONINFO");
        if (!TextUtils.isEmpty(lastNationInfoJson)) {
            mLastNationInfo = mGson.fromJson(lastNationInfoJson, NationInfo.class);
        }

        // This fallback covers both an absent saved value and JSON that parsed to null, so later
        // getPhoneCode calls have an object to work on.
        if (mLastNationInfo == null) {
            mLastNationInfo = new NationInfo();
            mLastNationInfo.setPhoneCode("86");
            mLastNationInfo.setStateName("\u4e2d\u56fd");
            mLastNationInfo.setLangId("zh-cn");
        }

        // initNationSelectItem clears the phone field before initPhoneNumber attaches its watcher,
        // so that first clear does not fire the watcher. Later calls to it, after a nation change,
        // do fire it.
        initNationSelectItem();
        initPhoneNumber();
        initVerificationCode();
    }

    private void initNationSelectItem() {
        // For example, a saved code "852" shows "+852", marks only the list items whose code is
        // "852" as selected, and sets the minimum length to 6.
        mTvAreaCode.setText("+" + mLastNationInfo.getPhoneCode());
        if (mNationInfoList != null) {
            for (NationInfo nationInfo : mNationInfoList) {
                if (mLastNationInfo.getPhoneCode().equals(nationInfo.getPhoneCode())) {
                    nationInfo.setSelcected(true);
                } else {
                    nationInfo.setSelcected(false);
                }
            }
        }
        if ("86".equals(mLastNationInfo.getPhoneCode())) {
            mPhoneNumLength = 11;
        } else {
            mPhoneNumLength = 6;
        }
        // Once the watcher is attached, this clear runs afterTextChanged with empty text, which
        // resets the code view to state 0 and disables submit, so a number typed under the
        // previous code does not carry over.
        mEtPhoneNumber.setText("");
    }

    private SpannableStringBuilder getClickableSpan() {
        // Builds the agreement line as prefix text, the usage-protocol link, the connecting text,
        // and the privacy-policy link, with both links in black.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getString(R.string.agree_yota));

        SpannableStringBuilder spanProtocol = new SpannableStringBuilder(getString(R.string.protocol_of_usage));
        spanProtocol.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // While offline, only a toast is shown and no web page opens.
                if (!NetworkUtils.isConnected(LoginActivity.this)) {
                    ToastUtil.show(R.string.connect_fail, null);
                    return;
                }

                // The page address is RApplication.BASE_URL followed by a fixed relative path.
                ReaderJumpManager.jumpToWebActivity(LoginActivity.this, RApplication.BASE_URL + "webApp/guide_gk/agreement.html", "\u4f7f\u7528\u534f\u8bae", false);
            }
        }, 0, spanProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanProtocol.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanProtocol.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spanAnd = new SpannableStringBuilder(getString(R.string.and));

        SpannableStringBuilder spanPolicy = new SpannableStringBuilder(getString(R.string.privacy_policy));
        spanPolicy.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isConnected(LoginActivity.this)) {
                    ToastUtil.show(R.string.connect_fail, null);
                    return;
                }
                ReaderJumpManager.jumpToWebActivity(LoginActivity.this, RApplication.BASE_URL + "webApp/guide_gk/privacy.html", "\u9690\u79c1\u7b56\u7565", false);
            }
        }, 0, spanPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanPolicy.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanPolicy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Appending a SpannableStringBuilder carries its spans along and shifts them to their new
        // offsets in spanStr.
        spanStr.append(spanProtocol);
        spanStr.append(spanAnd);
        spanStr.append(spanPolicy);
        return spanStr;
    }

    private void initPhoneNumber() {
        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses >=, so text longer than the minimum is still validated. With
                // "86", an 11-digit or a 12-digit entry both go on to the number check.
                boolean isLengthDone = s.toString().length() >= mPhoneNumLength;
                boolean isDone = false;
                if (!isLengthDone) {
                    // Below the minimum, the code button drops back to state 0 and submit is
                    // disabled.
                    if (mTvGetVerificationCode.getState() != 0) {
                        mTvGetVerificationCode.setState(0);
                    }
                    setSubmitUseful(false);
                } else {
                    // For "86" the full mobile-number check applies. Other codes only need
                    // non-empty text, which always holds here because the length is at least 6.
                    if ("86".equals(mLastNationInfo.getPhoneCode())) {
                        isDone = StringUtils.isChinaMobileNo(s.toString());
                    } else if (!TextUtils.isEmpty(s)) {
                        isDone = true;
                    }
                    if (isDone) {
                        // A valid number moves state 0 to 1 and state 2 to 3; submit is enabled
                        // only if the code field already passes the 6-length check. States 1 and 3
                        // return at once without logging. This path never disables submit.
                        if (mTvGetVerificationCode.getState() == 0) {
                            mTvGetVerificationCode.setState(1);
                            isDone = StringUtils.isMatchLength(mEtVerificationCode.getText().toString(), 6);
                            if (isDone) {
                                setSubmitUseful(true);
                            }
                        } else if (mTvGetVerificationCode.getState() == 1) {
                            return;
                        } else if (mTvGetVerificationCode.getState() == 2) {
                            mTvGetVerificationCode.setState(3);
                            isDone = StringUtils.isMatchLength(mEtVerificationCode.getText().toString(), 6);
                            if (isDone) {
                                setSubmitUseful(true);
                            }
                        } else if (mTvGetVerificationCode.getState() == 3) {
                            return;
                        }
                    } else {
                        // The toast fires on every edit that leaves a long-enough number invalid,
                        // for example each extra digit typed after an invalid 11-digit "86"
                        // number.
                        ToastUtil.show(R.string.phone_number_error, null);
                    }
                    Log.i("loginActivity", "phoneNu:" + s);
                }
            }
        });

        // Darkens the underline of the phone field while it has focus and restores the lighter
        // colour when focus leaves.
        mEtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mViewLineTwo.setBackgroundColor(getResources().getColor(R.color.black));
                } else {
                    mViewLineTwo.setBackgroundColor(getResources().getColor(R.color.white_68));
                }
            }
        });
    }

    private void initVerificationCode() {
        // The code view starts in state 0, so the number watcher must reach a valid number before
        // a code can be requested.
        mTvGetVerificationCode.setState(0);
        mEtVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the phone number again on its own, using trimmed text and no minimum
                // length, so a code typed before the number was fixed still ends in the right
                // submit state.
                boolean isPhoneDone = false;
                if ("86".equals(mLastNationInfo.getPhoneCode())) {
                    isPhoneDone = StringUtils.isChinaMobileNo(mEtPhoneNumber.getText().toString().trim());
                } else if (!TextUtils.isEmpty(mEtPhoneNumber.getText().toString().trim())) {
                    isPhoneDone = true;
                }
                // Submit is on only when the code passes the 6-length check and the phone check
                // both pass; any other edit turns it off.
                boolean isDone = StringUtils.isMatchLength(s.toString(), 6) && isPhoneDone;
                if (isDone) {
                    setSubmitUseful(true);
                } else {
                    setSubmitUseful(false);
                }
            }
        });
        mEtVerificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mViewLineThree.setBackgroundColor(getResources().getColor(R.color.black));
                } else {
                    mViewLineThree.setBackgroundColor(getResources().getColor(R.color.white_68));
                }
            }
        });
    }

    private void setSubmitUseful(boolean isUseful) {
        // Changes the view only on a real change. Enabling also hides the keyboard; hideSoftInput
        // ignores a null token, such as before the button is attached to a window.
        if (mIsLastUseful != isUseful) {
            mIsLastUseful = isUseful;
            if (isUseful) {
                mBtSubmit.setEnabled(true);
                mBtSubmit.setTextColor(getResources().getColor(R.color.white));
                mBtSubmit.setBackground(getResources().getDrawable(R.drawable.shape_solid_corner_3));
                hideSoftInput(mBtSubmit.getWindowToken());
            } else {
                mBtSubmit.setEnabled(false);
                mBtSubmit.setTextColor(getResources().getColor(R.color.white_98));
                mBtSubmit.setBackground(getResources().getDrawable(R.drawable.shape_corner_3_un));
            }
        }
    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps its space and nothing shifts when the
     * spinner shows.
     */
    private void showWaitState(boolean isShow) {
        if (isShow) {
            mViewWait.setVisibility(View.VISIBLE);
        } else {
            mViewWait.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_user_title_back_btn) {
            finish();
        } else if (id == R.id.rl_login_country_code) {
            // The popup opens at once with the cached list, which may be null, and the request
            // then refreshes it; showNationList calls showChooseNationDialog again with the server
            // data.
            showChooseNationDialog(mNationInfoList);
            mUserPresenter.getNationList();
        } else if (id == R.id.tv_login_activity_get_verification_code) {
            // Disabled first to block repeat taps. It is enabled again here when offline and in
            // responeVerifCode when sending fails; a successful send leaves it disabled.
            mTvGetVerificationCode.setEnabled(false);
            if (!NetworkUtils.isConnected(this)) {
                ToastUtil.show(R.string.connect_fail, null);
                mTvGetVerificationCode.setEnabled(true);
                return;
            }
            int state = mTvGetVerificationCode.getState();
            // A send happens only in state 1 or 3, which the number watcher sets; in states 0 and
            // 2 the click sends nothing.
            if (state == 3 || state == 1) {
                String userName = mEtPhoneNumber.getText().toString();
                mUserPresenter.sendVerifCode(mLastNationInfo.getLangId()
                        , "2", userName);
            }
        } else if (id == R.id.btn_login_activity_submit) {
            if (!NetworkUtils.isConnected(this)) {
                ToastUtil.show(R.string.connect_fail, null);
                return;
            }

            // The spinner stays up until showUserInfoFinish or a failed loginResult hides it.
            showWaitState(true);
            String userName = mEtPhoneNumber.getText().toString();
            String verifyCode = mEtVerificationCode.getText().toString();
            mUserPresenter.loginByVerifCode("1", mLastNationInfo.getLangId(), userName, verifyCode);
        }else if(id == R.id.btn_wechat_login){
            showWaitState(true);
            // Kept disabled until loginResult reports failure or onWechatAuthLogin reports no
            // authorization.
            mBtnWechatLogin.setEnabled(false);
            mUserPresenter.loginByWechat(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked, and the event is always passed to super afterwards, so
        // the touched view still gets its click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch position with the focused field's rectangle in window coordinates,
        // with strict bounds. For a field at (40,200) sized 600×120, a touch at (300,250) keeps
        // the keyboard and one at (300,400) hides it; a touch exactly on an edge counts as
        // outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showChooseNationDialog(List<NationInfo> data) {
        // The popup is created once and reused; each call replaces its data and shows it anchored
        // to the submit button.
        if (mChooseNationPopup == null) {
            mChooseNationPopup = new ChooseNationPopup(this, mOnItemClickListener);
        }
        mChooseNationPopup.setData(data);
        mChooseNationPopup.show(mBtSubmit);
    }

    @Override
    public void loginResult(boolean isSuccess) {
        // Any failure, whether from code login or WeChat, shows the WeChat-failure string and
        // enables the WeChat button again.
        if(!isSuccess){
            showWaitState(false);
            mBtnWechatLogin.setEnabled(true);
            ToastUtil.show(R.string.user_wechat_login_file,null);
            return;
        }

        // Success does not close the screen yet; the screen closes only when showUserInfo is
        // called after the user info loads.
        if (mUserPresenter != null) {
            mUserPresenter.getUserInfo();
        }
    }

    private void loginFinish() {
        // Re-broadcasts the login result saved in preferences under ACTION_LOGIN. setPackage
        // limits delivery to receivers in this application's own package.
        String loginResultJson = SharedPreferencesHelper.getSharedString("LOGIN_RESULT");
        Intent intent = new Intent(RConstant.ACTION_LOGIN);
        intent.putExtra("LOGIN_RESULT", loginResultJson);
        intent.setPackage(RApplication.getApplication().getPackageName());
        RApplication.getApplication().sendBroadcast(intent);
        // Callers that started this screen for a result (request 241) get 242 on login.
        setResult(242);
        finish();
    }

    @Override
    public void logOutResult(boolean isSuccess) {

    }

    @Override
    public void showUserInfo(User user) {
        // Only a successful user-info load closes the screen. The failure and exception callbacks
        // are empty, so the screen stays open and only showUserInfoFinish hides the spinner.
        loginFinish();
    }

    @Override
    public void showUserInfoExecption(Throwable e) {

    }

    @Override
    public void showUserInfoFailed(int code, String msg) {

    }

    @Override
    public void showUserInfoFinish() {
        showWaitState(false);
    }

    @Override
    public void showNationList(List<NationInfo> nationInfoList) {
        // A null or empty reply is ignored, which keeps the cached list. Otherwise the list is
        // cached, the selection marks are refreshed, and the popup is shown again;
        // initNationSelectItem also clears the phone field.
        if (nationInfoList != null && !nationInfoList.isEmpty()) {
            mNationInfoList = nationInfoList;
            String nationInfoListJson = mGson.toJson(mNationInfoList);
            SharedPreferencesHelper.setSharedString("NATIONINFO_LIST", nationInfoListJson);
            initNationSelectItem();
            showChooseNationDialog(mNationInfoList);
        }
    }

    @Override
    public void responeVerifCode(boolean isSuccess, String result) {
        // Success sets state 2 and moves focus to the code field; the next edit of a valid number
        // moves it to state 3. Failure enables the button again and shows the server's message.
        if (isSuccess) {
            mTvGetVerificationCode.setState(2);
            mEtVerificationCode.setFocusable(true);
            mEtVerificationCode.requestFocus();
        } else {
            mTvGetVerificationCode.setEnabled(true);
            ToastUtil.show(result, null);
        }
    }

    /**
     * Marks the tapped row, saves the choice for the next launch, and switches the nation. It then
     * re-runs initNationSelectItem, so the new minimum length applies to a freshly cleared number.
     */
    ChooseNationPopup.OnItemListener mOnItemClickListener = new ChooseNationPopup.OnItemListener() {
        @Override
        public void onItemClick(int position, NationInfo nationInfo) {
            mChooseNationPopup.setItemSelect(position);
            String nationInfoJson = mGson.toJson(nationInfo);
            SharedPreferencesHelper.setSharedString("LAST_SELECTED_NATIONINFO", nationInfoJson);
            mLastNationInfo = nationInfo;
            initNationSelectItem();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so no destroyed activity stays reachable through it.
        instance = null;
    }

    /**
     * Takes the WeChat authorization outcome. A granted code goes to the presenter, whose result
     * returns through loginResult; a denial enables the button again and hides the spinner.
     */
    public void onWechatAuthLogin(boolean isAuth,String authCode){
        if(isAuth){
            mUserPresenter.loginByAuth(authCode, "", "", 5);
        }else {
            mBtnWechatLogin.setEnabled(true);
            showWaitState(false);
        }
    }
}
