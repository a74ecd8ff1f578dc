/*
 * Shows the user's points balance and a list of gifts that can be exchanged for points, driven by
 * MoCardTopUpPresenter callbacks. loadData requests the account first. showAccInfo stores the
 * balance and only then asks for gifts, so rows are styled against the current balance. An
 * exchange reloads the account, which reloads the gifts in turn. When offline, the title and list
 * are hidden and a lazily inflated error view offers a reload button that repeats the account
 * request.
 */
package com.alvavex.readerlib.modules.me.mocardtopup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.AccInfo;
import com.alvavex.readerlib.bean.GiftResult;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class IntegralFragment extends BaseFragment implements MoCardTopUpContract.IIntegralView {
    /**
     * Help page opened from the tip icon. The URL is built from the app's base URL when the class
     * loads.
     */
    public static final String INTEGRAL_TIP__URL = RApplication.BASE_URL + "webApp/guide_gk/score.html";
    /**
     * The single list MyAdapter reads from. showGiftList replaces its contents in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<GiftResult> mListBean = new ArrayList<>();
    private RecyclerView integralContentRv;
    private TextView usrIntegralCountTv;
    private ImageView integralTipImg;
    public MoCardTopUpPresenter moCardTopUpPresenter;
    private MyAdapter myAdapter;
    /**
     * Last known available balance. It starts at 0, so a gift bound before showAccInfo runs looks
     * unaffordable unless its score is 0 or less.
     */
    public int userIntegral = 0;

    private View mIntegralHttpContainer; // 没有网络时展示的view
    private ViewStubCompat integral_http_view_stub;
    private android.widget.RelativeLayout integralTitleLayout;
    @Override
    protected int setView() {
        return R.layout.fragment_integral;
    }

    @Override
    protected void configViews() {
        usrIntegralCountTv = getParentView().findViewById(R.id.usrIntegralCountTv);
        integralTipImg = getParentView().findViewById(R.id.integralTipImg);
        integralContentRv = getParentView().findViewById(R.id.rcv_integral);
        integral_http_view_stub = getParentView().findViewById(R.id.integral_http_view_stub);
        // May be null until the error stub is inflated in loadData, and each later use checks for
        // null.
        mIntegralHttpContainer = (ViewGroup) getParentView().findViewById(R.id.http_error);
        integralTitleLayout = (android.widget.RelativeLayout) getParentView().findViewById(R.id.integralTitleLayout);
        myAdapter = new MyAdapter(activity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        integralContentRv.setLayoutManager(mLayoutManager);
        integralContentRv.setAdapter(myAdapter);
        moCardTopUpPresenter = new MoCardTopUpPresenter(this);

        // Any package other than the one named gets the read_background image on the root layout.
        // The named package keeps the layout's own background.
        if (!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
            getParentView().findViewById(R.id.integralLayout).setBackgroundResource(R.mipmap.read_background);
        }
    }

    @Override
    protected void init() {
        integralTipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderJumpManager.jumpToWebActivity(activity, INTEGRAL_TIP__URL, "", false);
            }
        });
    }

    @Override
    protected void loadData() {
        // Online path: the loading dialog stays up until showAccInfo or exchangeIntegral dismisses
        // it.
        if (NetworkUtils.isConnected(activity)) {
            LoadingDialog.showDialog(activity);
            moCardTopUpPresenter.getAccInfo();
            if (mIntegralHttpContainer != null) {
                mIntegralHttpContainer.setVisibility(View.GONE);
            }
        } else {
            // Offline path: the title and list are hidden so that only the error view shows.
            integralTitleLayout.setVisibility(View.GONE);
            integralContentRv.setVisibility(View.GONE);
            if (mIntegralHttpContainer == null) {
                // A ViewStub can be inflated only once. Inflation and the reload listener
                // therefore happen on the first offline load, and later offline loads just make
                // the stored view visible again.
                mIntegralHttpContainer = integral_http_view_stub.inflate();
                mIntegralHttpContainer.setVisibility(View.VISIBLE);
                mIntegralHttpContainer.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reload repeats only the account request. The gift list follows from
                        // showAccInfo, which also hides the error view.
                        if (NetworkUtils.isConnected(activity)) {
                            LoadingDialog.showDialog(activity);
                            moCardTopUpPresenter.getAccInfo();
                        } else {
                            ToastUtil.show(getResources().getString(R.string.connect_fail), null);
                        }
                    }
                });
            } else {
                mIntegralHttpContainer.setVisibility(View.VISIBLE);
            }
            // The lookup runs on the container, and View.findViewById also matches the view
            // itself, so this works whether http_error is the container or one of its children.
            mIntegralHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showGiftList(List<GiftResult> giftResultList) {
        // A null or empty list leaves the previous gifts on screen.
        if (giftResultList != null && giftResultList.size() > 0) {
            mListBean.clear();
            mListBean.addAll(giftResultList);
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAccInfo(AccInfo accInfo) {
        LoadingDialog.dismissDialog();
        if (accInfo != null) {
            userIntegral = accInfo.avaBalance;
            // Concatenating with an empty string turns the number into text. Passing an int
            // straight to setText would be read as a string resource id.
            usrIntegralCountTv.setText("" + accInfo.avaBalance);
            // Gifts are requested only after userIntegral is set, so rows compare against the new
            // balance. A null accInfo skips both steps.
            moCardTopUpPresenter.getExGifts();
        }
        // Content is shown again even when accInfo is null.
        integralTitleLayout.setVisibility(View.VISIBLE);
        integralContentRv.setVisibility(View.VISIBLE);
        if (mIntegralHttpContainer != null) {
            mIntegralHttpContainer.findViewById(R.id.http_error).setVisibility(View.GONE);
        }
    }

    @Override
    public void exchangeIntegral(String str) {
        LoadingDialog.dismissDialog();
        // Refreshing the account also refetches gifts, so both the balance text and the row
        // styling update after an exchange.
        moCardTopUpPresenter.getAccInfo();
        ToastUtil.show(getResources().getString(R.string.item_integral_exchange_success), null);
    }


    private class MyAdapter extends RecyclerView.Adapter {
        private Context mContext;

        public MyAdapter(Context context) {
            this.mContext = context;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated without a parent, so layout attributes on its root view are not
            // applied.
            return new ViewHolder(View.inflate(mContext, R.layout.coupon_integral_normal, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder viewHolder1 = (ViewHolder) viewHolder;
            GiftResult listBean = mListBean.get(position);
            if (listBean != null) {
                // Only gifts of type 1 show the coupon layout. Other types keep a row with that
                // layout set to gone.
                if (listBean.type == 1) {
                    viewHolder1.itemCouponLayout.setVisibility(View.VISIBLE);
                    viewHolder1.tv_coupon_title.setText(listBean.name);
                    viewHolder1.tv_coupon_money.setText("" + listBean.giftLimit);
                    viewHolder1.tv_coupon_integral.setText(mContext.getString(R.string.item_integral_read_title) + listBean.exchangeScore);
                    // Example: a score of 500 against a balance of 300 gets the unusable
                    // background and the rack_author and title_name colours. A score of 300 or
                    // less gets the normal background and black text.
                    if (listBean.exchangeScore > userIntegral) {
                        viewHolder1.iv_coupon_bg.setBackgroundResource(R.mipmap.coupon_integra_unuse);

                        viewHolder1.moneyTipTv.setTextColor(getResources().getColor(R.color.rack_author));
                        viewHolder1.tv_coupon_title.setTextColor(getResources().getColor(R.color.title_name));
                        viewHolder1.tv_coupon_money.setTextColor(getResources().getColor(R.color.rack_author));
                        viewHolder1.btnExchange.setTextColor(getResources().getColor(R.color.rack_author));
                    } else {
                        viewHolder1.iv_coupon_bg.setBackgroundResource(R.mipmap.coupon_normal);

                        viewHolder1.moneyTipTv.setTextColor(getResources().getColor(R.color.black));
                        viewHolder1.tv_coupon_title.setTextColor(getResources().getColor(R.color.black));
                        viewHolder1.tv_coupon_money.setTextColor(getResources().getColor(R.color.black));
                        viewHolder1.btnExchange.setTextColor(getResources().getColor(R.color.black));
                    }
                } else {
                    viewHolder1.itemCouponLayout.setVisibility(View.GONE);
                }
                // The listener is set for every non-null item, whatever its type or score. A click
                // shows the loading dialog and sends the giftId to the presenter, and the result
                // comes back through exchangeIntegral.
                viewHolder1.btnExchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoadingDialog.showDialog(activity);
                        moCardTopUpPresenter.exchangeIntegral(listBean.giftId);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count always follows mListBean, which is why showGiftList mutates that list
            // before notifying.
            return mListBean.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemCouponLayout;
            public TextView moneyTipTv;
            public TextView tv_coupon_money;
            public TextView tv_coupon_title;
            public TextView tv_coupon_integral;
            public Button btnExchange;
            public ImageView iv_coupon_bg;

            public ViewHolder(View view) {
                super(view);

                itemCouponLayout = view.findViewById(R.id.itemCouponLayout);
                moneyTipTv = view.findViewById(R.id.moneyTipTv);
                tv_coupon_money = view.findViewById(R.id.tv_coupon_money);
                tv_coupon_title = view.findViewById(R.id.tv_coupon_title);
                tv_coupon_integral = view.findViewById(R.id.tv_coupon_integral);
                btnExchange = view.findViewById(R.id.btnExchange);
                iv_coupon_bg = view.findViewById(R.id.iv_coupon_bg);
            }
        }
    }
}
