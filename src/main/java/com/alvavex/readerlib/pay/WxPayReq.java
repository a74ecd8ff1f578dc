package com.alvavex.readerlib.pay;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat order JSON that the server returns for channel 2, with WeChat's own key names.
 */
public class WxPayReq {

    public String appid;
    public String partnerid;
    public String prepayid;
    //"package" is a Java keyword
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}
