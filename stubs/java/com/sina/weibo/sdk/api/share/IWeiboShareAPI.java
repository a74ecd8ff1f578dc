// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboShareAPI): the share
// entry point. Weibo is not installed here (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    /** Passes a Weibo reply carried by the intent to the handler; false when there is none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
