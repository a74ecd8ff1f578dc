/*
 * Shows a VIP area screen made of a banner pager, a VIP card status panel and a three-column grid
 * of books, filled in by VIPAreaContract.IView callbacks from a VIPAreaPresenter. configViews
 * binds the views, and init wires the listeners, the adapter and the presenter. loadData then asks
 * the presenter for banners, books and, for a signed-in user, VIP info, so init must run before
 * loadData. A userID of 0 is treated as signed out throughout: it skips VIP info requests and
 * sends card and banner taps to login. The empty-result and network-error panels come from view
 * stubs that are inflated on first need and afterwards only shown or hidden.
 */
package com.alvavex.readerlib.modules.books;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ViewStubCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.modules.books.adapter.BannerAdapter;
import com.alvavex.readerlib.modules.books.adapter.VIPAreaBooksAdapter;
import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * VIP专区
 */
public class VIPAreaActivity extends RBaseActivity implements View.OnClickListener, VIPAreaContract.IView {
    private TextView mBackTV;
    private ViewPager mVipAreaVP;
    private TextView mTitleTV;
    //开通VIP卡
    private ViewGroup mVipAreaOpenVIPCardContainer;
    private TextView mVipAreaOpenVIPCard;
    private TextView mVipAreaOpenVIPCardHint;
    //书籍
    private RecyclerView mVipAreaRV;
    //无数据、网络错误
    private View mVipAreaNoDataContainer;
    /**
     * Looked up in configViews. When that lookup finds nothing, it stays null until networkError
     * inflates the stub, and setVIPBooks hides it only when it is non-null.
     */
    private View mVipAreaHttpContainer;
    //无数据、网络错误的ViewStub
    private ViewStubCompat mVipAreaHttpViewStub;
    private ViewStubCompat mVipAreaNoDataViewStub;


    private VIPAreaBooksAdapter adapter;
    private VIPAreaPresenter mVIPAreaPresenter;


    @Override
    protected void preCreate() {
        super.preCreate();
        // The action bar is hidden, and the back and title views bound in configViews stand in for
        // it.
        getSupportActionBar().hide();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a signed-in user (non-zero userID) has VIP info to refresh. Each restart requests
        // it again, while banners and books are requested only in loadData.
        if (RApplication.userID != 0) {
            mVIPAreaPresenter.getVIPInfo();
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_vip_area;
    }

    @Override
    protected void configViews() {
        mBackTV = (TextView) findViewById(R.id.base_title_back);
        mTitleTV = (TextView) findViewById(R.id.base_title_name);
        mVipAreaVP = (ViewPager) findViewById(R.id.vip_area_banner_vp);
        mVipAreaOpenVIPCardContainer = (ViewGroup) findViewById(R.id.vip_area_open_vip_card_container);
        mVipAreaHttpContainer = (ViewGroup) findViewById(R.id.http_error);
        mVipAreaOpenVIPCard = (TextView) findViewById(R.id.vip_area_open_vip_card);
        mVipAreaOpenVIPCardHint = (TextView) findViewById(R.id.vip_area_open_vip_card_hint);
        mVipAreaRV = (RecyclerView) findViewById(R.id.vip_area_rv);
        mVipAreaHttpViewStub = (ViewStubCompat) findViewById(R.id.vip_area_http_view_stub);
        mVipAreaNoDataViewStub = (ViewStubCompat) findViewById(R.id.vip_area_no_data_view_stub);
    }

    @Override
    protected void init() {
        mBackTV.setOnClickListener(this);
        mTitleTV.setText(R.string.mo_area);
        mVipAreaOpenVIPCardContainer.setOnClickListener(this);
        // Three columns, with vertical scrolling turned off so the grid does not scroll by itself.
        mVipAreaRV.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new VIPAreaBooksAdapter(this);
        mVipAreaRV.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object obj, int position) {
                // The item object is cast to BookRackInfo, so the adapter must hand back
                // BookRackInfo items.
                ReaderJumpManager.jumpToBookDetails(VIPAreaActivity.this, ((BookRackInfo) obj).bookId, 3);
            }
        });
        // Created last. loadData, onRestart and the reload button all call through this reference,
        // so they depend on init having run.
        mVIPAreaPresenter = new VIPAreaPresenter(this);
    }

    @Override
    protected void loadData() {
        // Banners and books are requested on every load regardless of login, and the device IMEI
        // goes along with the banner request.
        mVIPAreaPresenter.getBannerInfos(UIUtils.getImei());
        mVIPAreaPresenter.getVIPBooks();
        if (RApplication.userID != 0) {
            mVIPAreaPresenter.getVIPInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        } else if (id == R.id.vip_area_open_vip_card_container) {
            // Signed-out users are sent to login instead of to the card screen.
            if (RApplication.userID == 0) {
                UserModel.getInstance().login(this);
            } else {
                //开通月卡VIP
                ReaderJumpManager.jumpToCardActivity(VIPAreaActivity.this);
            }
        } else if (id == R.id.reload) {
            // The reload button lives in the inflated error panel, and networkError attaches this
            // listener to it. Only books are reloaded, not banners or VIP info.
            mVIPAreaPresenter.getVIPBooks();
        }
    }

    @Override
    public void setBannerInfos(final List<BannerInfo> bannerInfos) {
        // A null or empty list hides the pager and gives focus to the card panel instead.
        if (bannerInfos != null && !bannerInfos.isEmpty()) {
            mVipAreaVP.setVisibility(View.VISIBLE);
            mVipAreaVP.setFocusable(true);
            mVipAreaVP.setFocusableInTouchMode(true);
            mVipAreaVP.requestFocus();
            // Building the pages is deferred with post, so the pager's width and height, used to
            // size each image load, are read after it has been laid out rather than while they may
            // still be 0.
            mVipAreaVP.post(new Runnable() {
                @Override
                public void run() {
                    //Banner适配器
                    List<View> views = new ArrayList<>();
                    // One page per banner, each with its own click handler that captures that
                    // banner.
                    for (final BannerInfo bannerInfo : bannerInfos) {
                        View view = View.inflate(VIPAreaActivity.this, R.layout.adapter_vip_area_banner, null);
                        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.vip_area_banner_cover);
                        FrescoUtil.loadImage(sdv, bannerInfo.picUrl, mVipAreaVP.getWidth(), mVipAreaVP.getHeight());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Banners with type 5 and a non-zero bookId open the web screen
                                // directly, passing the bookId, href and other flags as extras.
                                // overridePendingTransition(0, 0) turns off the switch animation.
                                if (bannerInfo.type == 5 && bannerInfo.bookId != 0) {
                                    //跳转到网页界面
                                    Intent intent = new Intent(VIPAreaActivity.this, BaseWebViewActivity.class);
                                    intent.putExtra("INTENT_FLAG_STRINTENT_FLAG_ID", bannerInfo.bookId).putExtra("INTENT_FLAG_STR9", bannerInfo.href).putExtra("INTENT_FLAG_STR8", "").putExtra("INTENT_FLAG_STR10", true).putExtra("INTENT_FLAG_TYPE", 14);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else {
                                    // Other banners need a signed-in user, whose local token is
                                    // appended to the href as a query parameter.
                                    if (RApplication.userID != 0) {
                                        //添加token
                                        String token = "token=" + UserModel.getInstance().getLocalToken();
                                        String url = bannerInfo.href;
                                        if (!TextUtils.isEmpty(url)) {
                                            // The separator depends on whether the URL already has
                                            // a query. With token abc, /vip becomes /vip?token=abc
                                            // and /vip?a=1 becomes /vip?a=1&token=abc. An empty
                                            // href does nothing.
                                            if (url.contains("?")) {
                                                url += "&";
                                            } else {
                                                url += "?";
                                            }
                                            url += token;
                                            ReaderJumpManager.jumpToWebActivity(VIPAreaActivity.this, url, "", true);
                                        }
                                    } else {
                                        UserModel.getInstance().login(VIPAreaActivity.this);
                                    }
                                }
                            }
                        });
                        views.add(view);
                    }
                    BannerAdapter mBannerAdapter = new BannerAdapter(views);
                    // Each time banners arrive, the pager gets a new adapter that replaces any
                    // earlier pages.
                    mVipAreaVP.setAdapter(mBannerAdapter);
                }
            });
        } else {
            mVipAreaVP.setVisibility(View.GONE);
            mVipAreaOpenVIPCardContainer.setFocusable(true);
            mVipAreaOpenVIPCardContainer.setFocusableInTouchMode(true);
            mVipAreaOpenVIPCardContainer.requestFocus();
        }
    }

    @Override
    public void setVIPInfo(UserAboutInfo userAboutInfo) {
        // Null info is shown as no VIP card, the same as an expired one.
        if (userAboutInfo != null) {
            Calendar calendar = Calendar.getInstance();
            // cTime is negative only while endTime is still in the future, that is, while the card
            // is active.
            long cTime = calendar.getTimeInMillis() - userAboutInfo.endTime;
            if (cTime < 0) {
                // Moving calendar a week ahead checks whether the card lasts beyond the next 7
                // days.
                calendar.add(Calendar.DATE, 7);
                long time = calendar.getTimeInMillis() - userAboutInfo.endTime;
                if (time < 0) {
                    // With more than a week left, the hint shows the end date, using MONTH plus 1
                    // because Calendar months start at 0.
                    calendar.setTimeInMillis(userAboutInfo.endTime);
                    mVipAreaOpenVIPCard.setText(R.string.vip_area_open_vip_card_pay);
                    mVipAreaOpenVIPCardHint.setText(getString(R.string.vip_area_open_vip_card_hint,
                            calendar.get(Calendar.YEAR) + "", (calendar.get(Calendar.MONTH) + 1) + "", calendar.get(Calendar.DATE) + ""));
                } else {
                    // Here time lies between 0 and 7 days. It is loaded into calendar as an
                    // instant, its day of month is subtracted from 7, and a result of 0 picks the
                    // pay-today message instead of the counted one.
                    calendar.setTimeInMillis(time);
                    mVipAreaOpenVIPCard.setText(R.string.vip_area_open_vip_card_immediately_renew);
                    String msg = 7 - calendar.get(Calendar.DATE) == 0 ? getString(R.string.vip_area_open_vip_card_pay_today_hint) : getString(R.string.vip_area_open_vip_card_pay_hint, (7 - calendar.get(Calendar.DATE)) + "");
                    mVipAreaOpenVIPCardHint.setText(msg);
                }
            } else {
                // Reached when endTime is now or already past.
                mVipAreaOpenVIPCard.setText(R.string.vip_area_open_vip_card_no);
                mVipAreaOpenVIPCardHint.setText(R.string.vip_area_open_vip_card_no_hint);
            }
        } else {
            mVipAreaOpenVIPCard.setText(R.string.vip_area_open_vip_card_no);
            mVipAreaOpenVIPCardHint.setText(R.string.vip_area_open_vip_card_no_hint);
        }
    }

    @Override
    public void setVIPBooks(List<BookRackInfo> bookRackInfos) {
        // The list is replaced, not appended. The empty check reads the adapter count after the
        // add, so an empty list falls into the no-data branch.
        adapter.clear();
        adapter.addAll(bookRackInfos);
        if (adapter.getItemCount() == 0) {
            mVipAreaRV.setVisibility(View.GONE);
            if (mVipAreaNoDataContainer == null) {
                mVipAreaNoDataContainer = mVipAreaNoDataViewStub.inflate();
            } else {
                mVipAreaNoDataContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mVipAreaRV.setVisibility(View.VISIBLE);
            if (mVipAreaNoDataContainer != null) {
                mVipAreaNoDataContainer.setVisibility(View.GONE);
            }
        }
        // A successful result hides any error panel left from an earlier failure.
        if (mVipAreaHttpContainer != null) {
            mVipAreaHttpContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void networkError() {
        // An error replaces the grid only when nothing is shown yet. If books are already in the
        // adapter, they stay visible and the error shows nothing.
        if (adapter.getItemCount() == 0) {
            mVipAreaRV.setVisibility(View.GONE);
            if (mVipAreaHttpContainer == null) {
                // The first failure inflates the stub and wires its reload button to onClick.
                // Later failures just show the view that was kept.
                mVipAreaHttpContainer = mVipAreaHttpViewStub.inflate();
                mVipAreaHttpContainer.findViewById(R.id.reload).setOnClickListener(this);
            } else {
                mVipAreaHttpContainer.setVisibility(View.VISIBLE);
            }
            mVipAreaHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);
            if (mVipAreaNoDataContainer != null) {
                mVipAreaNoDataContainer.setVisibility(View.GONE);
            }
        }
    }
}
