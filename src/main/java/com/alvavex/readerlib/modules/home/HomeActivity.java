/*
 * Runs the app's home screen, a three-page ViewPager (recent shelf, bookstore, news) whose tabs
 * use custom views and whose header icons change with the current page. After load,
 * UserInformationPresenter checks for an app update and calls back into showUpdateBean, which
 * opens a download dialog whose progress bar is then driven by showUpdateProgress. On each resume
 * SignInPresenter may sign the user in, at most once per day of year, tracked through the
 * SIGNIN_TAG preference. Pressing back twice within two seconds pauses font downloads and ends the
 * process.
 */
package com.alvavex.readerlib.modules.home;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.SignInInfo;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.httprequest.signIn.SignInContract;
import com.alvavex.readerlib.httprequest.signIn.SignInPresenter;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationContract;
import com.alvavex.readerlib.httprequest.userinformation.UserInformationPresenter;
import com.alvavex.readerlib.modules.home.fragment.BookstoreFragment;
import com.alvavex.readerlib.modules.home.fragment.FLBookRackFragment;
import com.alvavex.readerlib.modules.home.fragment.NewsFragment;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.FLBookRackView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends RBaseActivity implements UserInformationContract.IView, SignInContract.IView {


    /**
     * Looked up by tab position in getTabView, so it must keep the same length and order as the
     * fragments added to list in init.
     */
    private String[] mTitles = {"近期", "书城", "资讯"};
    private List<Fragment> list;
    private MyAdapter adapter;
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private ImageView mHeadIv;
    private UserInformationPresenter mUserInformationPresenter;
    private UpdateBean mUpdateBean;
    private ProgressBar mProgressbar;
    private TextView tvProgress;
    private ImageView mSearchView;
    private ImageView mSLShelfView;
    private SignInPresenter mSignInPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();

        // 不进行图书校验
        setVerifySource(false);
        setCustomBgRes(true);
    }

    @Override
    protected int setView() {
        return R.layout.activity_home;
    }

    @Override
    protected void configViews() {
        // These lookups fill the view fields that init dereferences, so init depends on
        // configViews having run first.
        mTablayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mHeadIv = (ImageView) findViewById(R.id.book_rack_image_user);
        mSearchView = (ImageView) findViewById(R.id.ib_shelf_search);
        mSLShelfView = (ImageView) findViewById(R.id.ib_shelf_second);

    }

    @Override
    protected void init() {

        setRootViewBgRes(R.mipmap.home_background);

        // The fragments are created once here and handed out by MyAdapter.getItem, so their order
        // decides which title each page gets.
        list = new ArrayList<>();
        list.add(new FLBookRackFragment());
        list.add(new BookstoreFragment());
        list.add(new NewsFragment());
        adapter = new MyAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(adapter);
        mTablayout.setupWithViewPager(mViewPager);

        // setupWithViewPager creates one tab per adapter page, and this loop then gives each tab
        // the custom view from getTabView; it must come after that call or there are no tabs to
        // fill.
        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));//取得自定義的view
        }

        mTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the second-shelf button, tab 1 the search button, and any later tab
                // neither; onPageSelected below applies the same mapping so tapping and swiping
                // agree.
                if (tab == mTablayout.getTabAt(0)) {
                    mSearchView.setVisibility(View.GONE);
                    mSLShelfView.setVisibility(View.VISIBLE);

                } else if (tab == mTablayout.getTabAt(1)) {
                    mSearchView.setVisibility(View.VISIBLE);
                    mSLShelfView.setVisibility(View.GONE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                    mSLShelfView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mSearchView.setVisibility(View.GONE);
                    mSLShelfView.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    mSearchView.setVisibility(View.VISIBLE);
                    mSLShelfView.setVisibility(View.GONE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                    mSLShelfView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLBookRackView.isUpdate = true;
                ReaderJumpManager.jumpToUserActivity(HomeActivity.this);
            }
        });


        // Both presenters take this activity as their view, so their results come back through
        // showUpdateBean, showUpdateProgress and signIn.
        mUserInformationPresenter = new UserInformationPresenter(this, this);
        mSignInPresenter = new SignInPresenter(this, this);

        mSearchView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                FLBookRackView.isUpdate = true;
                ReaderJumpManager.jumpToSearch(HomeActivity.this);
            }
        });

        mSLShelfView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                FLBookRackView.isUpdate = true;
                ReaderJumpManager.jumpToSLBookRack(HomeActivity.this);
            }
        });
    }

    @Override
    protected void loadData() {

        // The update check runs only when connected; any result arrives later in showUpdateBean.
        if (NetworkUtils.isConnected(this)) {
            mUserInformationPresenter.getAppUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //签到
        if (NetworkUtils.isConnected(this) && RApplication.userID != 0) {
            long bookRecommandRequestTime = SharedPreferencesHelper.getSharedLong("SIGNIN_TAG",0);
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if(bookRecommandRequestTime != dayOfYear){
                mSignInPresenter.signIn();
            }else{
				if(bookRecommandRequestTime == 0){
					mSignInPresenter.signIn();
				}
            }
        }
    }

    @Override
    public void showUpdateProgress(long readLength, long countLength) {
        // Both sizes are cut to whole megabytes by integer division; a total under 1 MB, including
        // 0, is replaced by the update bean's appSize. Example: countLength 5,242,880 and
        // readLength 2,097,152 give sum 5 and depose 2, so the text shows 40%. mProgressbar and
        // tvProgress are assigned in showDialog, so this must not run before it.
        int sum = (int) (countLength / 1024 / 1024 == 0 ? mUpdateBean.appSize / 1024 / 1024 : countLength / 1024 / 1024);
        int depose = (int) (readLength / 1024 / 1024);
        mProgressbar.setMax(sum);
        mProgressbar.setProgress(depose);
        // The percentage is skipped when sum is 0 so it never divides by zero, while the bar
        // itself is still updated.
        if (sum != 0) {
            tvProgress.setText(getString(R.string.progress) + (depose * 100) / sum + "%");
        }
    }

    @Override
    public void onUpdateErrorExecption(int code, String msg) {

    }

    @Override
    public void showUpdateBean(UpdateBean updateBean) {
        // A null bean means no update, so no dialog opens.
        mUpdateBean = updateBean;
        if (mUpdateBean != null) {
            showDialog();
        }
    }

    @Override
    public void onDownloadComplete() {

    }

    /**
     * Builds the update dialog from mUpdateBean, so it must only run after that field is set
     * non-null; it also assigns mProgressbar and tvProgress for showUpdateProgress.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.download_dialog, null);
        builder.setView(layout);
        TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView tvDownloadCancle = (TextView) layout.findViewById(R.id.download_cancle);
        TextView tvVersionInfo = (TextView) layout.findViewById(R.id.version_info);
        mProgressbar = (ProgressBar) layout.findViewById(R.id.progress_download);
        tvProgress = (TextView) layout.findViewById(R.id.text_progress);
        final LinearLayout llUpdateInfo = (LinearLayout) layout.findViewById(R.id.update_info);
        final LinearLayout llDownload = (LinearLayout) layout.findViewById(R.id.downloading);
        if (!TextUtils.isEmpty(mUpdateBean.description)) {
            tvVersionInfo.setText(mUpdateBean.description);
        }
        final AlertDialog dialog = builder.create();
        // For a forced update (isForceUpdate == 1) the cancel text is recolored and gets no click
        // handler; together with setCancelable(false) below, the dialog can then close only
        // through the download-cancel button, which also finishes this activity.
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
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // With bottom gravity, lp.y lifts the dialog off the bottom edge by an eighth of the
        // screen height, e.g. 1920 px gives 240 px.
        lp.y = screenHeight / 8;
        dialogWindow.setAttributes(lp);

        dialog.show();
        tvComfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The info panel is swapped for the progress panel before the network check, so
                // when offline the progress panel stays shown next to the toast.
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
                // The download is stopped before the dialog closes; in forced mode leaving the
                // dialog also closes HomeActivity.
                mUserInformationPresenter.stopDownload();
                dialog.dismiss();
                if (mUpdateBean.isForceUpdate == 1) {
                    finish();
                }
            }
        });

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onErrorExecption() {

    }

    @Override
    public void signIn(SignInInfo info) {
        // Storing today's day of year makes onResume skip sign-in for the rest of the day; the
        // toast places info.num and info.integral between three string resources.
        SharedPreferencesHelper.setSharedLong("SIGNIN_TAG", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        ToastUtil.show(getResources().getString(R.string.signin_tip_first) + info.num + getResources().getString(R.string.signin_tip_second) + info.integral + getResources().getString(R.string.signin_tip_third), null);
    }

    /**
     * Reads the outer fields list, mTitles and mTablayout, so it is usable only after init has
     * created them.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private Context mContxt;

        public MyAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContxt = context;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public View getTabView(int position) {
            // The custom tab copies the TabLayout's color state list so its text still switches
            // between selected and unselected colors.
            View view = LayoutInflater.from(mContxt).inflate(R.layout.view_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setText(mTitles[position]);
            tv.setTextColor(mTablayout.getTabTextColors());
            return view;
        }
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always land in the toast branch.
     */
    private long exitTime = 0;

    public void onBackPressed() {
        // A press more than 2000 ms after the last stamp shows the toast and restamps; a press
        // within 2000 ms exits. Example: presses at t and t+1500 exit, while t and t+2500 show the
        // toast again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show(getString(R.string.out_app),null);
            exitTime = System.currentTimeMillis();
        } else {
            // Font downloads are paused before the activity finishes and the process is ended.
            DownloadModel.getInstance().pauseFontAll();
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
