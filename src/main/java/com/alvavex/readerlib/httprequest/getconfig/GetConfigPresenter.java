/*
 * Fetches network configuration when the device is online and the stored fetch time allows it,
 * posting the request through UIUtils as a runnable. getConfig saves the current and stored times
 * in fields that the runnable's subscriber reads later. The stored time is kept in shared
 * preferences and is written only after a first fetch whose rule and website lists are both
 * non-empty.
 */
package com.alvavex.readerlib.httprequest.getconfig;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.bean.NetworkConfig;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.TimeUtils;

import rx.Subscriber;

/**
 * 功能：获取配置
 */

public class GetConfigPresenter implements GetConfigContract.IPresenter {

    private static final String LASTTIMEBYCONFIG = "lastTimeByConfig";
    private static final long DELAYTIME = 0L;
    private static final long WEEKTIME = 0L;
    private GetConfigContract.IView mGetConfigView;
    private GetConfigModel mGetConfigModel;
    private long currentTimeByConfig;
    private long lastTimeByConfig;

    public GetConfigPresenter(GetConfigContract.IView view) {
        if (view == null) {
            throw new IllegalArgumentException(GetConfigPresenter.class.getName() + ".GetConfigPresenter(GetConfigContract.IView view)参数不能为空！");
        }
        mGetConfigView = view;
        mGetConfigModel = new GetConfigModel();
    }

    @Override
    public synchronized void getConfig() {
        if (NetworkUtils.isConnected(UIUtils.getContext())) {
            currentTimeByConfig = TimeUtils.getCurrentTimeInLong();
            lastTimeByConfig = SharedPreferencesHelper.getSharedLong(LASTTIMEBYCONFIG, 0L);
            // With WEEKTIME at 0, the check passes whenever the current time is past the stored
            // one. A key that was never written reads as 0 and passes either way.
            if (currentTimeByConfig - lastTimeByConfig > WEEKTIME || lastTimeByConfig == 0L) {

                // Removing any pending mGetConfig before posting keeps repeated calls from queuing
                // more than one fetch.
                UIUtils.removeCallbacks(mGetConfig);
                UIUtils.postDelayed(mGetConfig,DELAYTIME);

            }
        }

    }

    private Runnable mGetConfig = new Runnable() {
        @Override
        public void run() {

            mGetConfigModel.getConfig(new Subscriber<NetworkConfig>() {
                @Override
                public void onCompleted() {
                    mGetConfigView.onGetConfigCompleted();
                }

                @Override
                public void onError(Throwable e) {
                   mGetConfigView.onGetConfigError(e);
                }

                @Override
                public void onNext(NetworkConfig networkConfig) {
                    mGetConfigView.showConfig(networkConfig);
                    // 仅在首次获取且规则和网站列表都不为空时记录获取时间
                    if (lastTimeByConfig == 0L && networkConfig.ruleList.size() != 0 && networkConfig.websiteList.size() != 0) {
                        SharedPreferencesHelper.setSharedLong(LASTTIMEBYCONFIG,currentTimeByConfig);
                    }
                }
            },lastTimeByConfig);
        }
    };
}
