/*
 * Shows the bookstore home screen: a looping banner carousel above a tab strip whose five tabs
 * page through child fragments. configViews finds the views, and init wires up the banner, the tab
 * pager, the reload button and the presenter. loadData asks the presenter for banners, which come
 * back through showBannerInfos or onError. A string EventBus event posted by a child fragment
 * switches this screen to its error page, and marks that the reload must also tell the children to
 * refetch.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.home.BookstoreContract;
import com.alvavex.readerlib.modules.home.BookstorePresenter;
import com.alvavex.readerlib.modules.home.adapter.BannerPagerAdapter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书城
 */
public class BookstoreFragment extends BaseFragment implements BookstoreContract.IView {
    /**
     * Tab labels, read by position in getTabView; its length must match the five fragments added
     * in init, or getTabView reads past the array.
     */
    public static final String[] mTitles = {"精选", "VIP", "网文", "出版物", "免费"};

    private FragmentActivity mActivity;
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private BookstorePresenter mBookstorePresenter;
    private UltraViewPager mBanner;
    private BannerPagerAdapter mBannerPagerAdapter;
    private BooksotreCategoryAdapter mBooksotreCategoryAdapter;
    private SimpleDraweeView mLoadingView;
    private LinearLayout mLoading, mLoadError;
    private Button mBtnReload;
    /**
     * Passed unchanged with the banner request in loadData.
     */
    private int type = 5;
    private List<Fragment> fragments;
    /**
     * Set when a child's event, not this fragment's own banner request, showed the error page; the
     * reload button then also posts the child reload event and clears the flag.
     */
    private boolean isEventShowError;

    @Override
    protected int setView() {
        return R.layout.fragment_bookstore;
    }

    @Override
    protected void configViews() {
        // These lookups need the layout from setView to be inflated, and init and loadData rely on
        // the fields they set.
        mBanner = getParentView().findViewById(R.id.bookstore_banner);
        mTablayout = getParentView().findViewById(R.id.bookstore_tabLayout);
        mViewPager = getParentView().findViewById(R.id.bookstore_viewPager);
        mLoading = getParentView().findViewById(R.id.http_requesting);
        mBtnReload = getParentView().findViewById(R.id.reload);
        mLoadingView = getParentView().findViewById(R.id.iv_loading);
        mLoadError = getParentView().findViewById(R.id.http_error);
        // Plays the animated loading drawable in the spinner shown while a request is pending.
        FrescoUtil.loadGifPicInApp(mLoadingView, R.drawable.loading);

    }

    @Override
    protected void init() {


        mActivity = getActivity();
        mBanner.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        //initialize UltraPagerAdapter，And set adapter to UltraViewPager
        mBannerPagerAdapter = new BannerPagerAdapter();
        mBanner.setAdapter(mBannerPagerAdapter);
        //initialize built-in indicator
        mBanner.initIndicator();
        //set style of indicators
        mBanner.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusResId(R.mipmap.ic_indicator_sel)
                .setNormalResId(R.mipmap.ic_indicator_nor)
                .setMargin(0, 0, 0, ScreenUtils.dp2px(mActivity, 5.0F))
                .setGravity(Gravity.BOTTOM | Gravity.CENTER)
                .build();
        // Infinite looping plus a 5000 ms auto scroll moves the carousel on every five seconds;
        // showBannerInfos turns auto scroll off when only one banner exists.
        mBanner.setInfiniteLoop(true);
        //set auto scroll of viewpager
        mBanner.setAutoScroll(5000);
        // Acts on a tap by banner type. Type 1 opens href as a web page with the user's token, 2
        // opens book details for bookId, and 5 opens BaseWebViewActivity with bookId and href. Any
        // other type, or a missing bookId or href, does nothing.
        mBannerPagerAdapter.setOnBannerListener(new BannerPagerAdapter.OnBannerListener() {
            @Override
            public void onBannerClick(BannerInfo bannerInfo) {
                if (bannerInfo == null) {
                    return;
                }
                if (bannerInfo.type == 1) {
                    // A zero userID sends the user to login instead, so the token is appended only
                    // when a user id is set.
                    if (RApplication.userID != 0) {
                        String token = "token=" + UserModel.getInstance().getLocalToken();
                        String url = bannerInfo.href;
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // Adds the token as one more query parameter: href "p" becomes
                        // "p?token=T", while "p?a=1" becomes "p?a=1&token=T".
                        if (url.contains("?")) {
                            url = url + "&";
                        } else {
                            url = url + "?";
                        }
                        url += token;
                        ReaderJumpManager.jumpToWebActivity(mActivity, url, "", true);
                    } else {
                        UserModel.getInstance().login(mActivity);
                    }

                } else if (bannerInfo.type == 2) {
                    if (bannerInfo.bookId != 0) {
                        ReaderJumpManager.jumpToBookDetails(mActivity, bannerInfo.bookId, 8);
                    }

                } else if (bannerInfo.type == 5) {
                    if (bannerInfo.bookId != 0) {
                        Intent intent = new Intent(mActivity, BaseWebViewActivity.class);
                        intent.putExtra("INTENT_FLAG_STRINTENT_FLAG_ID", bannerInfo.bookId).
                                putExtra("INTENT_FLAG_STR9", bannerInfo.href).
                                putExtra("INTENT_FLAG_STR8", "").
                                putExtra("INTENT_FLAG_STR10", true).
                                putExtra("INTENT_FLAG_TYPE", 14);
                        mActivity.startActivity(intent);
                        // Passing 0 for both animations starts the web page with no transition
                        // animation.
                        mActivity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
        // This order fixes each tab's content: index 0 is the selection channel, and indexes 1 to
        // 4 are BookCityBaseFragment pages built with arguments 2 to 5, matched to mTitles by
        // position.
        fragments = new ArrayList<>();
        fragments.add(new ChoicenessChannelFragment());
        fragments.add(BookCityBaseFragment.newInstance(2));
        fragments.add(BookCityBaseFragment.newInstance(3));
        fragments.add(BookCityBaseFragment.newInstance(4));
        fragments.add(BookCityBaseFragment.newInstance(5));
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mBooksotreCategoryAdapter = new BooksotreCategoryAdapter(getChildFragmentManager(), getContext());

        mViewPager.setAdapter(mBooksotreCategoryAdapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below sees five tabs
        // and swaps each default tab view for an inflated one.
        mTablayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            View view = mBooksotreCategoryAdapter.getTabView(i);
            tab.setCustomView(view);
            // The first tab is bolded by hand because the selection listener is added only after
            // the tabs exist, and it is not called for the tab that is already selected.
            if (i == 0) {
                updateTabTextView(tab, true);
            }
        }
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Apps other than the com.alvavex.breader package get the reading background image behind
        // the pager and the error page; that package gets a plain white error page.
        if (!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            View fragmentLayout = getParentView().findViewById(R.id.fragmentLayout);
            fragmentLayout.setBackgroundResource(R.mipmap.read_background);
            mLoadError.setBackgroundResource(R.mipmap.read_background);
        } else {
            mLoadError.setBackgroundResource(R.color.bg_white);
        }
        // The presenter must exist before loadData runs; it reports back to this fragment through
        // showBannerInfos and onError.
        mBookstorePresenter = new BookstorePresenter(this);
        mBtnReload.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // When a child reported the failure, the child must refetch too, so the reload
                // event is posted for it before this fragment requests its banners again.
                if (isEventShowError) {
                    //发送重新加载数据的事件
                    EventBus.getDefault().post("EVENT_BOOKSTORE_LOAD_DATA");
                    isEventShowError = false;
                }
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // Shows the spinner and hides any earlier error page until the presenter calls back.
        mLoading.setVisibility(View.VISIBLE);
        mLoadError.setVisibility(View.GONE);
        mBookstorePresenter.getBannerInfos(UIUtils.getImei(), type);
    }

    @Override
    public void showBannerInfos(List<BannerInfo> bannerInfos) {
        mLoading.setVisibility(View.GONE);
        // A null or empty list hides the spinner but keeps the current banners, and no error page
        // is shown.
        if (bannerInfos == null || bannerInfos.isEmpty()) return;
        mBannerPagerAdapter.setData(bannerInfos);
        mBanner.refresh();
        // With a single banner there is nothing to rotate to, so auto scroll is stopped.
        if (bannerInfos.size() == 1) {
            mBanner.disableAutoScroll();
        }
    }

    /**
     * Only the banner request reports here; child failures arrive through showErrorEvent instead.
     */
    @Override
    public void onError() {
        mLoading.setVisibility(View.GONE);
        mLoadError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered from view creation until onDestroyView, so string events reach showErrorEvent
        // only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String event on the main thread, but acts only on the error-page event that
     * ChoicenessChannelFragment posts when its requests fail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showErrorEvent(String event) {
        if ("EVENT_BOOKSTORE_SHOW_ERROR_PAGE".equals(event)) {
            isEventShowError = true;
            mLoading.setVisibility(View.GONE);
            mLoadError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager adapter over the shared fragments list; as a FragmentStatePagerAdapter it may destroy
     * off-screen pages and restore their saved state later.
     */
    class BooksotreCategoryAdapter extends FragmentStatePagerAdapter {

        private Context mContxt;

        public BooksotreCategoryAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContxt = context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the adapter is
         * notified, so all pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Builds a tab view labelled from mTitles at the same position. It copies the TabLayout's
         * text color list so the label color still follows the tab's selected state.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(mContxt).inflate(R.layout.bookstore_tab, null);
            TextView tv = view.findViewById(R.id.textView);
            tv.setText(mTitles[position]);
            tv.setTextColor(mTablayout.getTabTextColors());
            return view;
        }
    }

    /**
     * Bolds or un-bolds a tab's label; it works only on tabs given a custom view in init, since it
     * looks up the textView inside that view.
     */
    private void updateTabTextView(TabLayout.Tab tab, boolean isSelect) {
        TextView tabSelect;
        if (isSelect) {
            tabSelect = tab.getCustomView().findViewById(R.id.textView);
            tabSelect.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            TextView tabUnSelect = tab.getCustomView().findViewById(R.id.textView);
            tabUnSelect.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
