/*
 * Constants for the payment SDK: the application id, the name shown as both app and product name,
 * the platform public key string and one product id.
 */
package com.alvavex.readerlib.pay;

public class IAppPaySDKConfig
{
    // 应用ID
    public static final String APP_ID = "YOUR_IAPPPAY_APP_ID";

	// 应用名称 。商品名称
    public static final String APP_NAME = "墨知阅读";

    // 平台公钥
    public static final String PLATP_KEY = 
    		"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJbl4FOF65A/FqOyKN/a9NRDv/aSYAvgq2fdwFMDuLL5ZXHVibSZZ0Nw3C8KmB8/4kQPAuDEyjgIJtXxVkeIsQs8tdIpjPop8QbxCb+TJMT126t/svQSRG1pQxwf5nm9erIOt7/715UTv8ZcdwCQ/8cCgf1YXsdt38mT/KBg6GmQIDAQAB";

    // 商品ID1
    public static final int WARES_ID_1 = 1;

}
