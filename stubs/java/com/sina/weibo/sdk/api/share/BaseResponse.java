// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk.api.share.BaseResponse): the reply
// Weibo sends back after a share; errCode 0 success, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
