package com.alvavex.readerlib.bean;

/**
 * [CoolCloud云平台] 登录信息
 */
public class DataBean {
    //登录名
    public String username;
    /**
     * Token next to the login name. Unlike LoginResult, there is no userId here.
     */
    public String token;
}
