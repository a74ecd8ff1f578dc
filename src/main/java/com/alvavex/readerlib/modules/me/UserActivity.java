/*
 * Runs the "me" screen of the reader: it shows login state, avatar and nickname, wallet balance,
 * VIP card expiry, rights and badge counts, growth level, and dots for updates, new rights and
 * unread messages, and it opens the related screens. configViews finds the views and builds the
 * presenters, init wires clicks and registers the login receiver, and loadData copies the stored
 * user id into the static RApplication.userID. Every onResume, and every login broadcast, runs
 * setLoginOrUnLoginState. That method starts the update check and, for a logged-in user with
 * network, the server requests. Their answers come back to this activity's IView methods or to
 * anonymous callbacks held in fields, and those fill the views. RApplication.userID is the shared
 * login flag: 0 means logged out, and every jump method and the logout dialog check it.
 */
package com.alvavex.readerlib.modules.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.BaseConstant;
import com.alvavex.lib.util.CommonUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.StringUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BalanceInfoBean;
import com.alvavex.readerlib.bean.LevelBean;
import com.alvavex.readerlib.bean.RechargeBean;
import com.alvavex.readerlib.bean.RightsSummary;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargeContract;
import com.alvavex.readerlib.httprequest.rechargeoperate.RechargePresenter;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoContract;
import com.alvavex.readerlib.httprequest.userInfo.UserAboutInfoPresenter;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationContract;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationPresenter;
import com.alvavex.readerlib.modules.message.MsgContract;
import com.alvavex.readerlib.modules.message.MsgPresenter;
import com.alvavex.readerlib.modules.message.bean.MsgListBean;
import com.alvavex.readerlib.modules.reader.adapter.ChooseHeadAdapter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserContract;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.user.UserPresenter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.CustomDialog;
import com.alvavex.readerlib.view.LoadingDialog;
import com.alvavex.readerlib.view.RankDisplayView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Serves directly as the view for the user-information and user presenters; the recharge,
 * rights/level and message results go to anonymous implementations stored in fields instead.
 */
public class UserActivity extends RBaseActivity implements View.OnClickListener, UserInformationContract.IView, UserContract.IView {

    //等级申明
    public static final String GROWTH_TIP__URL = RApplication.BASE_URL + "webApp/guide_gk/level.html";

    private TextView mTitleBack;
    private TextView mTitleName;
    private RelativeLayout mRlSuggestion;
    private RelativeLayout mRlAbout;
    private RelativeLayout mRlMoCard;
    private RelativeLayout mRlCheckUpdate;
    private RelativeLayout mRlLoginOut;
    private RelativeLayout mRlMyWallet;
    private SimpleDraweeView mLlLogin;
    private LinearLayout mLlInvateFriend;
    private ImageView ivDot;
    private ImageView ivNewRightsDot;
    private ImageView ivNewMsgDot;
    private TextView tvName;
    private TextView tvMyWallet;
    private TextView tvOpenCard;
    private TextView tvVersion;
    private TextView mTvEquity;

    private TextView mTvBadge;
    private RelativeLayout mRlEquity;
    private RelativeLayout mRlBadge;
    private RelativeLayout mCard;
    private ImageView mIvEidtData;
    private ImageView mIvMsgEntry;
    /**
     * Read once from the package info when the activity is constructed, and appended to the
     * version label in loadData.
     */
    private String versionName = CommonUtils.getPackageInfo(UIUtils.getContext()).versionName;
    /**
     * Result of the last update check that succeeded; once set, tapping the update row opens the
     * update screen with it instead of asking the server again.
     */
    private UpdateBean mUpdateBean;
    private static final int IMG_WIDTH = 57;
    private static final int IMG_HEIGHT = 57;
    /**
     * True only while a check started by the user is pending, so errors from the automatic check
     * in setLoginOrUnLoginState stay silent; showUpdateBean and onUpdateErrorExecption reset it.
     */
    private boolean isClick = false;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private CustomDialog build;
    private RechargePresenter mRechargePresenter;
    private UserAboutInfoPresenter mUserAboutInfoPresenter;
    private UserInformationPresenter mUserInformationPresenter;
    private UserPresenter mUserPresenter;
    private TextView mTvGrowth;
    private RankDisplayView mRankDisplayView;
    /**
     * Points still needed for the next level, set from LevelBean and passed to the my-rights
     * screen; stays 0 until level data has arrived.
     */
    private int nextLevelCount = 0;
    private ImageView growthTipImg;
    private int number;
    /**
     * Set only by showUserInfo from the server answer and handed to the personal-data screen; it
     * can still be null if that answer has not arrived.
     */
    private User mUser;
    private MsgPresenter mMsgPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        // Hides the support action bar, so the layout's own title row (base_title_back /
        // base_title_name) acts as the header.
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_user;
    }

    @Override
    protected void configViews() {
        mTitleBack = (TextView) findViewById(R.id.base_title_back);
        mTitleName = (TextView) findViewById(R.id.base_title_name);
        mCard = (RelativeLayout) findViewById(R.id.read_card);
        mTvEquity = (TextView) findViewById(R.id.tv_equity_sec);
        mTvBadge = (TextView) findViewById(R.id.tv_badge_sec);
        mRlMyWallet = (RelativeLayout) findViewById(R.id.rl_user_recharge);
        mRlSuggestion = (RelativeLayout) findViewById(R.id.rl_user_suggestion);
        mRlAbout = (RelativeLayout) findViewById(R.id.rl_user_about_app);
        mRlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_user_check_update);
        mRlLoginOut = (RelativeLayout) findViewById(R.id.rl_user_login_out);
        mRlEquity = (RelativeLayout) findViewById(R.id.read_equity);
        mRlBadge = (RelativeLayout) findViewById(R.id.rl_badge);
        mRlMoCard = (RelativeLayout) findViewById(R.id.rl_mocard);
        // 更新红点
        ivDot = (ImageView) findViewById(R.id.dot);
        // 权益新消息红点
        ivNewRightsDot = (ImageView) findViewById(R.id.iv_new_rights_dot);
        // 消息列表新消息红点
        ivNewMsgDot = (ImageView) findViewById(R.id.iv_new_msg_dot);
        // 设置个人信息
        mIvEidtData = (ImageView) findViewById(R.id.iv_edit_data);
        // 消息中心入口
        mIvMsgEntry = (ImageView) findViewById(R.id.iv_msg_entry);

        mLlLogin = (SimpleDraweeView) findViewById(R.id.iv_user_wechat_login);
        tvName = (TextView) findViewById(R.id.tv_wechat_login);
        tvMyWallet = (TextView) findViewById(R.id.tv_wallet_balance);
        tvOpenCard = (TextView) findViewById(R.id.tv_open_card);
        tvVersion = (TextView) findViewById(R.id.version);
        mTvGrowth = (TextView) findViewById(R.id.tv_growth);
        growthTipImg = (ImageView) findViewById(R.id.growthTipImg);
        //邀请好友
        mLlInvateFriend = (LinearLayout) findViewById(R.id.ll_invite_friend);
        // 等级虚线
        mRankDisplayView = (RankDisplayView) findViewById(R.id.rdv_rank_line);

        // The recharge and rights/level presenters report to anonymous callbacks, while the
        // information and user presenters report back to this activity.
        mRechargePresenter = new RechargePresenter(mRechargeCallBack);
        mUserAboutInfoPresenter = new UserAboutInfoPresenter(mShowRightsSummaryView);
        mUserInformationPresenter = new UserInformationPresenter(this, this);
        mUserPresenter = new UserPresenter(this);
        mMsgPresenter = new MsgPresenter(this);
        // Attached here and detached in onDestroy; the message presenter is the only one with an
        // explicit attach/detach pair.
        mMsgPresenter.attachView(mMsgView);
    }

    @Override
    protected void init() {
        mLlLogin.setOnClickListener(this);
        mRlSuggestion.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
        mRlCheckUpdate.setOnClickListener(this);
        mRlLoginOut.setOnClickListener(this);
        mRlMyWallet.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mCard.setOnClickListener(this);
        mRlEquity.setOnClickListener(this);
        mRlBadge.setOnClickListener(this);
        mIvEidtData.setOnClickListener(this);
        mIvMsgEntry.setOnClickListener(this);
        mRlMoCard.setOnClickListener(this);
        mLlInvateFriend.setOnClickListener(this);
        growthTipImg.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the two calls must stay balanced or
        // unregisterReceiver throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RConstant.ACTION_LOGIN);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void loadData() {
        // Every later check treats userID 0 as logged out, so it has to be filled from local
        // storage before any click or refresh reads it.
        RApplication.userID = UserModel.getInstance().getLocalUserId();
        mTitleName.setText(R.string.user_head);
        tvVersion.setText(getString(R.string.current_version) + versionName);
    }

    private void setHeadImage(User user) {
        // The key is the user id; the default -1 means no preset avatar has been chosen, and any
        // other value is used as a position in ChooseHeadAdapter.icon.
        int index = SharedPreferencesHelper.getSharedInt(RApplication.userID + "", -1);
        // With no URL, or one that isn't http(s), a preset icon is used, and the first time preset
        // 0 is stored so it stays the same later.
        if (TextUtils.isEmpty(user.headIconUrl) || !(user.headIconUrl.startsWith("http://") || user.headIconUrl.startsWith("https://"))) {
            if (index < 0) {
                index = 0;
                SharedPreferencesHelper.setSharedInt(RApplication.userID + "", index);
            }
            mLlLogin.setImageResource(ChooseHeadAdapter.icon[index]);
        } else {
            if (index >= 0) {
                mLlLogin.setImageResource(ChooseHeadAdapter.icon[index]);
            } else {
                FrescoUtil.ImageLoader(mLlLogin, user.headIconUrl);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLoginOrUnLoginState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (mMsgPresenter != null) {
            // Detaching before dropping the reference stops later presenter results from reaching
            // mMsgView.
            mMsgPresenter.detachView();
            mMsgPresenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each id here matches one view given this listener in init; the title back button simply
        // finishes with the slide-out animation.
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        } else if (id == R.id.iv_user_wechat_login) {
            login();
        } else if (id == R.id.read_card) {
            jumpToVIP();
        } else if (id == R.id.read_equity) {
            jumpToEquity();
        } else if (id == R.id.rl_user_recharge) {
            junpToRecharge();
        } else if (id == R.id.rl_badge) {
            jumpToBadge();
        } else if (id == R.id.rl_user_check_update) {
            jumpToCheckUpdate();
        } else if (id == R.id.rl_user_suggestion) {
            jumpToSuggestion();
        } else if (id == R.id.rl_user_about_app) {
            ReaderJumpManager.jumpToAboutAppActivity(this);
        } else if (id == R.id.rl_user_login_out) {
            showLogoutDialog();
        } else if (id == R.id.iv_edit_data) {
            jumpToEditData();
        } else if (id == R.id.rl_mocard) {
            jumpToMoCard();
        } else if (id == R.id.ll_invite_friend) {
            ReaderJumpManager.jumpToInvateActivity(this);
        } else if (id == R.id.iv_msg_entry) {
            ReaderJumpManager.jumpToMessageActivity(this);
        } else if (id == R.id.growthTipImg) {
            ReaderJumpManager.jumpToWebActivity(this, GROWTH_TIP__URL, "成长值说明", false);
        }
    }

    /**
     * All the jump methods below share this pattern: without network they show the connect_fail
     * toast, with userID 0 they open login, and otherwise they open their target.
     */
    private void jumpToMoCard() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                ReaderJumpManager.jumpToMoCardTopup(this);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }

    }

    private void jumpToEditData() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                ReaderJumpManager.jumpToPersonalData(this, mUser);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    private void jumpToBadge() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                MeJumpManager.jumpToMeBadge(this);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    private void jumpToEquity() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                ReaderJumpManager.jumpToMyRights(this, nextLevelCount);
                // The dot is hidden as soon as the screen opens; the next rights summary sets it
                // again from hasNewRights.
                ivNewRightsDot.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    private void jumpToCheckUpdate() {

        if (NetworkUtils.isConnected(this)) {
            // The first tap after a completed check reuses the stored bean; otherwise a loading
            // dialog shows and the request is sent after 500 ms.
            if (mUpdateBean != null) {
                ReaderJumpManager.jumpToUpdateActivity(this, mUpdateBean);
            } else {
                LoadingDialog.showDialog(this, false);
                UIUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isClick is set only when the request is actually sent, inside the
                        // delayed runnable.
                        isClick = true;
                        mUserInformationPresenter.getAppUpdate();
                    }
                }, 500);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    /**
     * The only jump here that needs no login, just network.
     */
    private void jumpToSuggestion() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            ReaderJumpManager.jumpToOptionFeedBackActivity(this);
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    /**
     * The wallet row leads to the open-VIP screen through ReaderJumpManager.jumpToOpenVIP.
     */
    private void junpToRecharge() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                ReaderJumpManager.jumpToOpenVIP(this);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    /**
     * The avatar is clickable only when logged out (see setLoginOrUnLoginState), so the logged-in
     * branch is only reached if that flag was left on; it just shows the logout row.
     */
    private void login() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                mRlLoginOut.setVisibility(View.VISIBLE);
            }
        } else {
            // Offline, this also closes any open loading dialog and hides the logout row, whatever
            // the login state.
            LoadingDialog.dismissDialog();
            mRlLoginOut.setVisibility(View.GONE);
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    private void jumpToVIP() {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (RApplication.userID == 0) {
                ReaderJumpManager.jumpToLoginActivity(this);
            } else {
                ReaderJumpManager.jumpToCardActivity(this);
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and slides this screen out to the left; it applies to every
        // finish, including the back button.
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    private void setLoginOrUnLoginState() {
        // Dismisses a leftover loading dialog first; the update check runs on every refresh,
        // whether or not the user is logged in.
        LoadingDialog.dismissDialog();
        if (NetworkUtils.isConnected(RApplication.getInstance())) {
            mUserInformationPresenter.getAppUpdate();
        }
        if (RApplication.userID == 0) {
            setUnLoginState();
        } else {
            // Logged in: the avatar stops acting as a login button and the logout row appears.
            mLlLogin.setClickable(false);
            mRlLoginOut.setVisibility(View.VISIBLE);
            // The invite-friend row is hidden when the app package is com.alvavex.breader.
            if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                mLlInvateFriend.setVisibility(View.GONE);
            } else {
                mLlInvateFriend.setVisibility(View.VISIBLE);
            }
            // Cleared first so that a missing local user leaves a blank name; the cached user is
            // shown at once, and the network answers overwrite it later.
            tvName.setText("");
            User userInfo = mUserPresenter.getLocalUserInfo();
            initUser(userInfo);
            // The four requests answer in showUserInfo, mRechargeCallBack, and the two
            // showPersonalData methods of mShowRightsSummaryView.
            if (NetworkUtils.isConnected(RApplication.getInstance())) {
                mUserPresenter.getUserInfo();
                mRechargePresenter.getBalanceInfo(1, RApplication.userID);
                mUserAboutInfoPresenter.getRightsSummary();
                mUserAboutInfoPresenter.getLevel();
            }
        }
        // 获取用户的未读信息条数
        mMsgPresenter.getUnReadCount();
    }

    /**
     * Resets every user-specific view but leaves RApplication.userID, the update dot and the
     * message dot as they are.
     */
    private void setUnLoginState() {
        mLlLogin.setClickable(true);
        mLlLogin.setImageResource(R.mipmap.img);
        tvName.setText(getResources().getString(R.string.user_not_login));
        mRlLoginOut.setVisibility(View.GONE);

        tvMyWallet.setText("");
        mTvBadge.setText("");
        mTvEquity.setText("");
        tvOpenCard.setText("");
        mTvGrowth.setText("");
        growthTipImg.setVisibility(View.GONE);
        mIvEidtData.setVisibility(View.GONE);
        mRankDisplayView.setVisibility(View.GONE);
        mLlInvateFriend.setVisibility(View.GONE);
        ivNewRightsDot.setVisibility(View.GONE);
    }

    @Override
    public void showUpdateBean(UpdateBean updateBean) {
        LoadingDialog.dismissDialog();
        isClick = false;
        mUpdateBean = updateBean;
        if (updateBean.code == 0) {
            ivDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish() {
        LoadingDialog.dismissDialog();
    }

    @Override
    public void onErrorExecption() {
        LoadingDialog.dismissDialog();
        ToastUtil.show(getResources().getString(R.string.user_wechat_login_file), null);
    }

    @Override
    public void onUpdateErrorExecption(int code, String message) {
        LoadingDialog.dismissDialog();
        // Errors from the automatic check show nothing; only a check the user started shows a
        // toast.
        if (isClick) {
            // 64101: already the newest version
            if (code == 64101) {
                ivDot.setVisibility(View.GONE);
                ToastUtil.show(getResources().getString(R.string.is_new_version), null);
            } else {
                ToastUtil.show(getResources().getString(R.string.connect_fail), null);
            }
            isClick = false;
        }
    }

    @Override
    public void onDownloadComplete() {

    }

    @Override
    public void showUpdateProgress(long readLength, long countLength) {

    }

    /**
     * Reloads the user id from local storage before refreshing, so the new login state is seen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RApplication.userID = UserModel.getInstance().getLocalUserId();
            String action = intent.getAction();
            if (RConstant.ACTION_LOGIN.equals(action)) {
                setLoginOrUnLoginState();
            }
        }
    };

    @Override
    public void loginResult(boolean isSuccess) {
        // A failed check is treated as an expired login: the UI is reset, the saved login removed,
        // a toast shown and a broadcast sent; success changes nothing here.
        if (!isSuccess) {
            setUnLoginState();
            mUserPresenter.removeLoginResult();
            ToastUtil.show(getResources().getString(R.string.wechat_login_overdue), null);
            RApplication.getApplication().sendBroadcast(new Intent("com.yulong.jv.reader.ACTION_UPDATE_BOOK_MODIFYTIME"));
        }
    }

    @Override
    public void logOutResult(boolean isSuccess) {

    }

    @Override
    public void showUserInfo(User user) {
        mUser = user;
        initUser(user);
    }

    @Override
    public void showUserInfoExecption(Throwable e) {
    }

    @Override
    public void showUserInfoFailed(int errorCode, String errorMessgae) {

    }

    @Override
    public void showUserInfoFinish() {

    }

    public void showLogoutDialog() {
        // The dialog uses 90% of the display width and sits one tenth of the height above the
        // bottom, e.g. 1080×1920 gives width 972 and offset 192.
        int width = getWindowManager().getDefaultDisplay().getWidth() * 9 / 10;
        int yDistence = getWindowManager().getDefaultDisplay().getHeight() / 10;

        build = CustomDialog.getBuilder(this)
                .view(R.layout.out_login_dialog)
                .cancelTouchout(false)
                .setGravity(Gravity.BOTTOM)
                .setStyle(R.style.LoadingDialog)
                .widthpx(width)
                .yDistence(yDistence)
                .addViewOnClickListener(R.id.dialog_comfirm, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        // Logging out resets the UI, removes the saved login, marks the VIP type
                        // as not VIP and broadcasts ACTION_LOGOUT; this screen's receiver only
                        // listens for ACTION_LOGIN, so it does not handle its own logout
                        // broadcast.
                        if (RApplication.userID != 0) {
                            setUnLoginState();
                            mUserPresenter.removeLoginResult();
                            ToastUtil.show("退出登录成功", null);
                            RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.isNotVip;
                            RApplication.getApplication().sendBroadcast(new Intent(RConstant.ACTION_LOGOUT));
                        } else {
                            ToastUtil.show("还未登录", null);
                        }
                        // Runs in both branches, so the dialog always closes after confirm.
                        build.dismiss();
                    }
                })
                .addViewOnClickListener(R.id.dialog_cancle, new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        build.dismiss();
                    }
                })
                .build();
        build.show();
    }

    private RechargeContract.IView mRechargeCallBack = new RechargeContract.IView() {
        @Override
        public void showRechargeInfo(List<RechargeBean> rechargeInfoInStatesBeans) {
        }

        @Override
        public void showBalanceInfo(BalanceInfoBean balanceInfoBean) {
            // Only the balance result is used; it is formatted through StringUtils.getBalance with
            // the flag true.
            tvMyWallet.setText(StringUtils.getBalance(balanceInfoBean.avaBalance, true));
        }

        @Override
        public void onRechargeException(Throwable e) {

        }

        @Override
        public void onRechargeFailed(int errorCode, String errorMessgae) {

        }
    };

    /**
     * 设置用户信息
     */
    private void initUser(User user) {
        // A null user, e.g. no cached local user, leaves the avatar, name and edit icon unchanged.
        if (user != null) {
            setHeadImage(user);
            tvName.setText(user.nickname);
            mIvEidtData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置异常显示
     */
    private void setExceptionState() {
        // When rights or level loading fails, the texts are cleared but the rank line stays
        // visible at rank 0, unlike the logged-out state, which hides it.
        mTvEquity.setText("");
        mTvBadge.setText("");
        tvOpenCard.setText("");
        mTvGrowth.setText("");
        growthTipImg.setVisibility(View.GONE);
        mRankDisplayView.setRank(0);
        mRankDisplayView.setVisibility(View.VISIBLE);
    }

    /**
     * 判断会员卡到期时间 多少天
     */
    private void caculateVIPIsValid(long lastValidTime) {
        // One day in milliseconds, 86,400,000; the remaining time is rounded to whole days, so 2.6
        // days shows as 3.
        int day = 24 * 60 * 60 * 1000;
        long current_time = System.currentTimeMillis();
        long remain_day = Math.round((lastValidTime - current_time) / (float) day);
        // A time of 0 or one in the past shows the open-card text.
        if (lastValidTime == 0 || lastValidTime < current_time) {
            tvOpenCard.setText(getString(R.string.open_card));
        } else {
            // Only 1 to 7 rounded days show the soon-expire text; 10 hours left rounds to 0 and
            // 7.6 days rounds to 8, and both show the plain expiry date instead.
            if (remain_day > 0 && remain_day <= 7) {
                tvOpenCard.setText(getString(R.string.soon_expire) + "(" + remain_day + "天)");
            } else {
                tvOpenCard.setText(TimeUtils.getTimeofDate((long) lastValidTime) + " 到期");
            }
        }
    }

    private UserAboutInfoContract.IPersonView mShowRightsSummaryView = new UserAboutInfoContract.IPersonView() {
        @Override
        public void showPersonalData(RightsSummary rightsSummary) {
            // A negative time skips the card text and leaves it as it was, while 0 still goes in
            // and shows open-card.
            if (rightsSummary.lastValidTime_0 >= 0) {
                caculateVIPIsValid(rightsSummary.lastValidTime_0);
            }
            mTvEquity.setText(rightsSummary.validRightsCount + getResources().getString(R.string.sheet));
            mTvBadge.setText(rightsSummary.badgeCount + getResources().getString(R.string.coin));
            // Only the value 1 shows the new-rights dot; any other value hides it.
            ivNewRightsDot.setVisibility(rightsSummary.hasNewRights == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showPersonalData(LevelBean data) {

            List<LevelBean.LevelListBean> levelList = data.levelList;
            int num = 0;
            if (levelList != null && levelList.size() > 0) {
                // Finds the position of the current level by id, and the last match wins; for ids
                // [10, 20, 30] and levelId 20, num is 1 and the rank shown is 2. With no match, or
                // an empty list, num stays 0 and the rank shown is 1.
                for (int i = 0; i < levelList.size(); i++) {
                    if (data.levelId == levelList.get(i).levelId) {
                        num = i;
                    }
                }
            }
            // For example, upgradeScore 500 and curScore 320 give 180, which is passed on when the
            // rights screen opens.
            nextLevelCount = data.upgradeScore - data.curScore;
            mRankDisplayView.setRank(num + 1);
            mRankDisplayView.setVisibility(View.VISIBLE);
            // A score of 0 shows the start text instead of a number; the tip icon shows in both
            // cases.
            if (data.curScore == 0) {
                mTvGrowth.setText(getResources().getString(R.string.current_growth_start));
                growthTipImg.setVisibility(View.VISIBLE);
            } else {
                mTvGrowth.setText(getResources().getString(R.string.current_growth) + data.curScore + "");
                growthTipImg.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGetPersonalDataException(Throwable e) {
            setExceptionState();
        }

        @Override
        public void onGetPersonalDataFailed(int errorCode, String errorMessgae) {
            setExceptionState();
        }

        @Override
        public void onGetPersonalDataFinish() {

        }
    };
    /**
     * 消息中心入口
     */
    private MsgContract.IView mMsgView = new MsgContract.IView() {
        @Override
        public void showUnReadCount(int count) {
            // The check covers an answer that arrives when the dot view is not set; a count of 0
            // or less hides the dot.
            if (ivNewMsgDot != null) {
                ivNewMsgDot.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void showMsgList(MsgListBean datas) {

        }

        @Override
        public void loadError() {

        }
    };
}
