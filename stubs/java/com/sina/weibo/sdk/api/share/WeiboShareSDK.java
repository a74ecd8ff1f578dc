// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): makes the
// share API for an app key. Weibo is not installed here, so the API says so and never finds a
// Weibo reply in an intent.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                // Without Weibo no intent carries a share reply.
                return false;
            }
        };
    }
}
