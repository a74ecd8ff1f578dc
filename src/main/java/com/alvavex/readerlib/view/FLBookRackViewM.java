/*
 * Bookshelf view that extends FLBookRackView with a user avatar button that opens the user screen,
 * plus a vertical list of recommended books. Tapping a recommendation with resourceType 2 opens a
 * reader activity and passes the item serialized to JSON. It fills the superclass hooks: initView
 * wires the views, loadData refreshes the global user id, refreshBookRecommandInfo asks the
 * presenter for recommendations, and getLocalBookRecommandInfo copies the superclass's cached list
 * into the adapter. Activities are launched by explicit component name inside the app's package,
 * and any launch exception is swallowed.
 */
package com.alvavex.readerlib.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.GetUserResourceInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.adapter.RecommendBooksAdapter;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ToastUtil;
import com.google.gson.Gson;

/**
 * 移动书架view类
 */
public class FLBookRackViewM extends FLBookRackView {

    private RecyclerView mShelfRecommendRv;

    public FLBookRackViewM(Context context) {
        this(context, null);
    }

    public FLBookRackViewM(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLBookRackViewM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RecommendBooksAdapter mRecommendBooksAdapter;

    @Override
    protected void configViews() {
        super.configViews();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.book_rack_image_user).setOnClickListener(new ViewOnClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {

                // The target activity is named by a string, so renaming that class is not caught
                // at compile time.
                String className = "com.alvavex.readerlib.modules.me.UserActivity";
                Intent intent = new Intent();
                ComponentName componetName = new ComponentName(RConstant.APP_PACKAGE_NAME, className);
                // Any exception, such as an unresolvable component, is swallowed and the tap does
                // nothing.
                try {
                    intent.setComponent(componetName);
                    // REORDER_TO_FRONT brings an existing instance of the user screen forward
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_left, 0);
                } catch (Exception e) {
                }

            }
        });

        mShelfRecommendRv = (RecyclerView) findViewById(R.id.rv_shelf_recommend);
        mRecommendBooksAdapter = new RecommendBooksAdapter(getContext());
        mShelfRecommendRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mShelfRecommendRv.setAdapter(mRecommendBooksAdapter);
        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // on its own.
        mShelfRecommendRv.setHasFixedSize(true);
        mShelfRecommendRv.setNestedScrollingEnabled(false);
        mRecommendBooksAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<GetUserResourceInfo>() {

            @Override
            public void onItemClick(RecyclerView.ViewHolder view, GetUserResourceInfo obj, int position) {
                // When offline, a connect_fail toast is shown. When online, only items with
                // resourceType 2 open the reader, and other items are ignored.
                if (NetworkUtils.isConnected(getContext())) {
                    if (obj != null && obj.resourceType == 2) {
                        String className = "org.geometerplus.android.fbreader.FBReader";
                        Intent intent = new Intent();
                        String jsonRecommandBookInfo = new Gson().toJson(obj);
                        // The reader receives type flag 7 and the whole recommendation as JSON.
                        intent.putExtra("INTENT_FLAG_TYPE", 7);
                        intent.putExtra("INTENT_FLAG_STR", jsonRecommandBookInfo);
                        startActivityByComponentName(RConstant.APP_PACKAGE_NAME, className, intent);
                    }
                } else {
                    ToastUtil.show(R.string.connect_fail, null, false);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // After the superclass loads, the current local user id is copied into the
        // application-wide field.
        RApplication.userID = UserModel.getInstance().getLocalUserId();
    }

    @Override
    protected void startActivityByComponentName(String packageContext, String className, Intent intent) {
        ComponentName componetName = new ComponentName(packageContext, className);
        try {
            intent.setComponent(componetName);
            // Marks the launch as coming from the bookshelf. SINGLE_TOP with CLEAR_TOP reuses an
            // existing instance and removes any activities above it.
            intent.putExtra("INTENT_FLAG_IS_FROM_FLBOOKBACK", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void refreshBookRecommandInfo() {
        // Asks the superclass's presenter for recommendations, passing this device's IMEI.
        mStartRecommenderPresenter.getRecommenderBooksResult(1,
                UIUtils.getImei(), 0);
    }

    @Override
    protected void getLocalBookRecommandInfo() {
        // When the cached list is null or empty, the adapter keeps its current items. Otherwise
        // they are replaced with the cached list.
        if (mGetUserResourceInfos != null && !mGetUserResourceInfos.isEmpty()) {
            mRecommendBooksAdapter.clear();
            mRecommendBooksAdapter.addAll(mGetUserResourceInfos);
        }
    }
}
