/*
 * Shows the user's rights screen: the points value passed in the intent, a sectioned list of
 * rights split by status, and one row per known level-rights type. loadData or the reload button
 * asks MyRightsPresenter for page 1 with 15 items while a loading dialog is shown. The presenter
 * calls back into the myRightsView field, which dismisses the dialog and either fills the list and
 * rows or switches to the empty state. The content, retry and empty states are toggled by the
 * three show methods. Without a connection, loadData shows the retry state instead of sending a
 * request.
 */
package com.alvavex.readerlib.modules.me.myrights;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LevelRightsInfoBean;
import com.alvavex.readerlib.bean.MyRightsInfoBean;
import com.alvavex.readerlib.modules.me.myrights.adapter.SectionedRecyclerViewAdapter;
import com.alvavex.readerlib.modules.me.myrights.adapter.session.CouponSection;
import com.alvavex.readerlib.modules.me.myrights.adapter.session.LoseEfficacySession;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyRigthsActivity extends RBaseActivity {
    private static final String TAG = "MyRigthsActivity";

    /**
     * Opened in a web screen when the coupon title row is tapped, and built from the application's
     * base URL.
     */
    public static final String READERING_COUPON_INSTRUCTIONS__URL = RApplication.BASE_URL + "webApp/guide_gk/rights.html";

    private ImageButton btnBackUp;
    //我的权益
    private RecyclerView rcv_interest;
    /**
     * Rights with status 1, shown through CouponSection and filled in showRightsList.
     */
    private ArrayList<MyRightsInfoBean> noUsedRightListInfo = new ArrayList<>();
    /**
     * Rights with any status other than 1, shown through LoseEfficacySession.
     */
    private ArrayList<MyRightsInfoBean> canNotUsedRightListInfo = new ArrayList<>();
    private ArrayList<LevelRightsInfoBean.levelRightsList> levelRightsLists = new ArrayList<>();
    private SectionedRecyclerViewAdapter mSectionedAdapter;
    private MyRightsPresenter myRightsPresenter;
    private RelativeLayout interest_empty;
    private LinearLayout interest_retry;
    private LinearLayout interest_content;
    private Button reload;
    private LinearLayout ll_coupon_discount;
    private LinearLayout ll_new_book_recommend;
    private LinearLayout ll_purchase_reduction;
    private TextView tv_coupon_discount;
    private TextView tv_new_book_recommend;
    private TextView tv_purchase_reduction;
    private TextView upgradeScoreTv;
    /**
     * Points read from the launching intent, 0 when the extra is absent, and only displayed.
     */
    private int integral=0;
    private LinearLayout couponDiscountTipLayout;
    private RelativeLayout couponsTitleLayout;
    private LinearLayout ll_reading_meetting;
    private TextView tv_reading_meetting;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_user_myrights;
    }

    @Override
    protected void configViews() {
        btnBackUp =  (ImageButton) findViewById(R.id.ib_back);
        rcv_interest=(RecyclerView) findViewById(R.id.rcv_interest);
        interest_content = (LinearLayout) findViewById(R.id.interest_content);
        interest_retry = (LinearLayout) findViewById(R.id.interest_retry);
        interest_empty = (RelativeLayout) findViewById(R.id.interest_empty);
        ll_coupon_discount=(LinearLayout) findViewById(R.id.ll_coupon_discount);
        ll_new_book_recommend=(LinearLayout) findViewById(R.id.ll_new_book_recommend);
        ll_purchase_reduction=(LinearLayout) findViewById(R.id.ll_purchase_reduction);
        couponDiscountTipLayout=(LinearLayout)findViewById(R.id.couponDiscountTipLayout);
        ll_reading_meetting=(LinearLayout)findViewById(R.id.ll_reading_meetting);
        tv_coupon_discount=(TextView) findViewById(R.id.tv_coupon_discount);
        tv_new_book_recommend=(TextView) findViewById(R.id.tv_new_book_recommend);
        tv_purchase_reduction=(TextView) findViewById(R.id.tv_purchase_reduction);
        tv_reading_meetting=(TextView) findViewById(R.id.tv_reading_meetting);
        couponsTitleLayout=(RelativeLayout)findViewById(R.id.couponsTitleLayout);
        upgradeScoreTv=(TextView)findViewById(R.id.upgradeScoreTv);
        reload = (Button) findViewById(R.id.reload);
        // The adapter is attached before any section exists, so later additions need
        // notifyDataSetChanged to appear.
        mSectionedAdapter = new SectionedRecyclerViewAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rcv_interest.setLayoutManager(mLayoutManager);
        rcv_interest.setAdapter(mSectionedAdapter);



        // Both lists are still empty when configViews runs, so these checks add no section here;
        // the same checks run again once data arrives.
        if (noUsedRightListInfo != null && noUsedRightListInfo.size() > 0) {
            mSectionedAdapter.addSection(new CouponSection(noUsedRightListInfo,MyRigthsActivity.this));
        }
        if (canNotUsedRightListInfo != null && canNotUsedRightListInfo.size() > 0) {
            mSectionedAdapter.addSection(new LoseEfficacySession(canNotUsedRightListInfo,MyRigthsActivity.this));
        }


        // Field initializers run during construction, before any lifecycle hook, so myRightsView
        // is already set when passed here.
        myRightsPresenter = new MyRightsPresenter(myRightsView);
    }

    @Override
    protected void init() {
        btnBackUp.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                MyRigthsActivity.this.finish(); 
            }
        });
        // Unlike loadData, an offline tap only dismisses the dialog and leaves the current view
        // state as it is.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(RApplication.getApplication())){
                    LoadingDialog.showDialog(MyRigthsActivity.this);
                    // Same first-page request as loadData: page 1, 15 items.
                    myRightsPresenter.getRightsList(1 ,15);
                }else {
                    LoadingDialog.dismissDialog();
                }

            }
        });

        couponsTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the instructions URL in a web screen with the given title.
                ReaderJumpManager.jumpToWebActivity(MyRigthsActivity.this, READERING_COUPON_INSTRUCTIONS__URL,"阅读券说明", false );
            }
        });

    }

    @Override
    protected void loadData() {
        Intent intent=getIntent();
        if (intent != null){
            // The key must match the one the launching screen puts in; when it is missing the
            // value falls back to 0, so the score text reads "0".
            integral=intent.getIntExtra("INTENT_FLAG_APP_INTTEGRAL",0);
            upgradeScoreTv.setText(""+integral);
        }

        if (NetworkUtils.isConnected(RApplication.getApplication())){
            LoadingDialog.showDialog(this);
            myRightsPresenter.getRightsList(1 ,15);
        }else {
            // Offline on first load, the request is skipped and the retry state is shown, so its
            // reload button can try again.
            LoadingDialog.dismissDialog();
            showRetryView();
        }

    }

    /**
     * 显示正常状态
     */
    public void showContentView(){
        interest_content.setVisibility( View.VISIBLE );
        // The coupon title row is shown only in the content state; the retry and empty states hide
        // it along with its instructions link.
        couponsTitleLayout.setVisibility(View.VISIBLE);
        interest_retry.setVisibility( View.GONE );
        interest_empty.setVisibility( View.GONE );
    }

    /**
     * 显示无网络状态
     */
    public void showRetryView(){
        // Every state method sets all four views, so exactly one of content, retry and empty is
        // visible afterwards.
        interest_content.setVisibility( View.GONE );
        couponsTitleLayout.setVisibility(View.GONE);
        interest_retry.setVisibility( View.VISIBLE );
        interest_empty.setVisibility( View.GONE );
    }

    /**
     * 显示空数据状态
     */
    public void showEmptyView(){
        interest_content.setVisibility( View.GONE );
        interest_retry.setVisibility( View.GONE );
        interest_empty.setVisibility( View.VISIBLE );
        couponsTitleLayout.setVisibility(View.GONE);
    }

    /**
     * 权益列表
     */
    private MyRightsContract.IView myRightsView = new MyRightsContract.IView() {
        @Override
        public void showRightsList(LevelRightsInfoBean levelRightsInfoBean) {
            // Dismissed first so the dialog closes on both the content branch and the empty
            // branch.
            LoadingDialog.dismissDialog();
            YLLog.i(TAG,"levelRightsInfoBean = "+levelRightsInfoBean.toString());
            // A null or empty list selects the empty state, and the level-rights rows below are
            // then not touched.
            if (levelRightsInfoBean.list!=null&&levelRightsInfoBean.list.size()>0) {
                showContentView();
                for (int i = 0; i < levelRightsInfoBean.list.size(); i++) {
                    // Status 1 goes to the usable list and every other value goes to the second
                    // list; for example, statuses [1, 2, 1] give two usable items and one other.
                    if (levelRightsInfoBean.list.get(i).status == 1) {
                        noUsedRightListInfo.add(levelRightsInfoBean.list.get(i));
                    }else{
                        canNotUsedRightListInfo.add(levelRightsInfoBean.list.get(i));
                    }
                }
                // Sections are added in a fixed order, usable first, so usable rights appear above
                // the others.
                if (noUsedRightListInfo != null && noUsedRightListInfo.size() > 0) {
                    mSectionedAdapter.addSection(new CouponSection(noUsedRightListInfo,MyRigthsActivity.this));
                }
                if (canNotUsedRightListInfo != null && canNotUsedRightListInfo.size() > 0) {
                    mSectionedAdapter.addSection(new LoseEfficacySession(canNotUsedRightListInfo,MyRigthsActivity.this));
                }
                // Required because the sections were added after the adapter was attached.
                mSectionedAdapter.notifyDataSetChanged();
                List<LevelRightsInfoBean.levelRightsList> yotaLevelRightsInfos=levelRightsInfoBean.levelRightsList;
                // The tip layout shows whenever at least one level right exists, even if none of
                // its types matches the branches below.
                if (yotaLevelRightsInfos != null &&yotaLevelRightsInfos.size() > 0){
                    couponDiscountTipLayout.setVisibility(View.VISIBLE);
                }else{
                    couponDiscountTipLayout.setVisibility(View.GONE);
                }
                for(int i=0;yotaLevelRightsInfos != null && i<yotaLevelRightsInfos.size();i++){
                    // Types 1, 4, 3 and 5 each reveal their own row and set its name, and other
                    // types are skipped. If a type repeats, the later item's name wins; two type-1
                    // entries leave the second name shown.
                    if (yotaLevelRightsInfos.get(i).rightsType == 1){
                        ll_coupon_discount.setVisibility(View.VISIBLE);
                        tv_coupon_discount.setText(yotaLevelRightsInfos.get(i).rightsName);
                    }else if (yotaLevelRightsInfos.get(i).rightsType == 4){
                        ll_purchase_reduction.setVisibility(View.VISIBLE);
                        tv_purchase_reduction.setText(yotaLevelRightsInfos.get(i).rightsName);
                    }else if (yotaLevelRightsInfos.get(i).rightsType == 3){
                        ll_new_book_recommend.setVisibility(View.VISIBLE);
                        tv_new_book_recommend.setText(yotaLevelRightsInfos.get(i).rightsName);
                    }else if(yotaLevelRightsInfos.get(i).rightsType == 5){
                        ll_reading_meetting.setVisibility(View.VISIBLE);
                        tv_reading_meetting.setText(yotaLevelRightsInfos.get(i).rightsName);
                    }
                }
            }else{
                showEmptyView();
            }
        }
    };
}
