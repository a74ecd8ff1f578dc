/*
 * Holds cloud-login details: uid, tkt, account, username, avatar address and inputaccount. Each
 * constructor fills a different subset and leaves the rest null, so readers must know which
 * constructor built the object.
 */
package com.alvavex.readerlib.bean;

/**
 * @desc : [CoolCloud云平台] 登录信息
 */
public class CoolCloudBean {
    //用户id
    public String uid;
    //curl登录-口袋阅读回传云平台标识
    public String tkt;
    //邮箱或者手机号
    public String account;
    public String username;
    //当前口袋阅读生成头像地址
    public String localAvatarUrl;
    //口袋阅读登录账号
    public String inputaccount;

    public CoolCloudBean() {
    }

    public CoolCloudBean(String uid, String tkt) {
        this.uid = uid;
        this.tkt = tkt;
    }

    public CoolCloudBean(String uid, String tkt, String inputaccount, String username) {
        this.uid = uid;
        this.tkt = tkt;
        this.inputaccount = inputaccount;
        this.username = username;
    }

    /**
     * The three-String form sets account and localAvatarUrl and leaves tkt null, unlike the
     * two-String form.
     */
    public CoolCloudBean(String uid, String account, String localAvatarUrl) {
        this.uid = uid;
        this.account = account;
        this.localAvatarUrl = localAvatarUrl;
    }
}
