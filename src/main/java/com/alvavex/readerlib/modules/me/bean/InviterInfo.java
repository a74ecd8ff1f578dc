/*
 * Plain field holder for invitation details that InviteModel fetches and InvitePresenter passes to
 * the view.
 */
package com.alvavex.readerlib.modules.me.bean;

public class InviterInfo {

    public String nickname;
    public int inviterNum;
    public String inviterUrl;
    public int userId;
    public String mobileNo;
    public String description;
    public String shortUrl;
    public String inviter;
}
