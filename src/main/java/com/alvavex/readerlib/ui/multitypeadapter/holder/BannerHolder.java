/*
 * Binds a looping, auto-scrolling banner pager and routes a banner tap by its type to a web page,
 * a book detail screen or a web activity. setUpView stops early when the model has no banners.
 * Otherwise configView stores the list and sets up the pager and its indicator, and loadData hands
 * the list to the new BannerPagerAdapter and attaches the click routing. The click listener reads
 * the mActivity and mBannerData set during that bind.
 */
package com.alvavex.readerlib.ui.multitypeadapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.home.adapter.BannerPagerAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.adapter.MultiTypeAdapter;
import com.alvavex.readerlib.ui.multitypeadapter.model.BannerModel;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.List;

public class BannerHolder extends BaseViewHolder<BannerModel> {

    private UltraViewPager mBanner;
    private List<BannerInfo> mBannerData;
    private BannerPagerAdapter mBannerPagerAdapter;
    private Activity mActivity;

    public BannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setUpView(BannerModel model, int position, MultiTypeAdapter adapter) {
        List<BannerInfo> bannerInfoList = model.getBannerInfoList();
        mActivity = model.getActivity();

        // On a null or empty list nothing is bound, so a recycled holder keeps whatever pager
        // state an earlier bind left.
        if (bannerInfoList == null || bannerInfoList.isEmpty())
            return;

        configView(model, bannerInfoList);
        init(model);
        loadData(model);
    }

    private void configView(BannerModel model, List<BannerInfo> bannerInfoList) {
        mBannerData = bannerInfoList;
        mBanner = (UltraViewPager) getView(R.id.choice_channel_banner);
        // A new adapter is built on every bind, so the data and listener set in loadData belong to
        // this model only.
        mBannerPagerAdapter = new BannerPagerAdapter();
        mBanner.setAdapter(mBannerPagerAdapter);
        mBanner.initIndicator();
        mBanner.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusResId(R.mipmap.ic_indicator_sel)
                .setNormalResId(R.mipmap.ic_indicator_nor)
                .setMargin(0, 0, 0, ScreenUtils.dp2px(mActivity, 5))
                .setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM)
                .build();
        // After the last banner the pager wraps back to the first, and it advances every 5000 ms.
        mBanner.setInfiniteLoop(true);
        mBanner.setAutoScroll(5000);
    }

    private void init(BannerModel model) {
    }

    private void loadData(BannerModel model) {
        if (mBannerData != null) {
            mBannerPagerAdapter.setData(mBannerData);
        }

        mBannerPagerAdapter.setOnBannerListener(new BannerPagerAdapter.OnBannerListener() {
            @Override
            public void onBannerClick(BannerInfo bannerInfo) {
                if (mBannerData == null)
                    return;
                if (bannerInfo.type == 1) {//h5
                    // Web banners need a non-zero RApplication.userID; when it is zero, the login
                    // flow starts instead.
                    if (RApplication.userID != 0) {
                        String token = "token=" + UserModel.getInstance().getLocalToken();//传递token
                        String url = bannerInfo.href;
                        if (!TextUtils.isEmpty(url)) {
                            // The token is added as one more query parameter. It is joined with &
                            // when the href already has a query and with ? otherwise: page?a=1
                            // becomes page?a=1&token=T, and page becomes page?token=T. An empty
                            // href opens nothing.
                            if (url.contains("?")) {
                                url += "&";
                            } else {
                                url += "?";
                            }
                            url += token;

                            ReaderJumpManager.jumpToWebActivity(mActivity, url, "", true);
                        }
                    } else {
                        UserModel.getInstance().login(mActivity);
                    }
                } else if (bannerInfo.type == 2) {//书籍
                    // A zero bookId is skipped; otherwise the detail screen opens with 8 as its
                    // last argument.
                    if (bannerInfo.bookId != 0) {
                        ReaderJumpManager.jumpToBookDetails(mActivity, bannerInfo.bookId, 8);
                    }
                } else if (bannerInfo.type == 5) {
                    if (bannerInfo.bookId != 0) {
                        Intent i = new Intent(mActivity, BaseWebViewActivity.class);
                        i.putExtra("INTENT_FLAG_STRINTENT_FLAG_ID", bannerInfo.bookId).putExtra("INTENT_FLAG_STR9", bannerInfo.href).
                                putExtra("INTENT_FLAG_STR8", "").putExtra("INTENT_FLAG_STR10", true).putExtra("INTENT_FLAG_TYPE", 14);
                        mActivity.startActivity(i);
                        // Passing 0 for both animations opens the web activity without a
                        // transition. Banner types other than 1, 2 and 5 fall through with no
                        // action.
                        mActivity.overridePendingTransition(0, 0);
                    }
                }
            }
        });
    }
}
