// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk.api.share.IWeiboHandler): the
// receiver of Weibo's share replies.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
