/*
 * Holds string constants for the reader module: the app id, broadcast action names, help-page URLs
 * built from the application's base URL, and SharedPreferences keys. It adds only static final
 * fields on top of the ones inherited from BaseConstant.
 */
package com.alvavex.readerlib.util;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.readerlib.application.RApplication;

/**
 * 阅读模块常量。APP_PACKAGE_NAME 与 SEPARATOR 继承自 BaseConstant，运行时由 Application 赋值。
 */
public class RConstant extends BaseConstant {

    /** 应用ID，接口公共参数、升级检查与网页地址中的 appId */
    public static final String APP_ID = "1";

    /** 广播：登录成功 */
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    /** 广播：退出登录 */
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    /** 广播：精选包月书籍换一批 */
    public static final String ACTION_UPDATE_VIP_BOOK_MODIFYTIME = "ACTION_UPDATE_VIP_BOOK_MODIFYTIME";

    /** 使用说明页面 */
    public static final String USER_GUIDE_ACCOUNT_QUESTION = RApplication.BASE_URL + "webApp/guide_gk/account.html";
    /**
     * Each page URL is built by concatenating RApplication.BASE_URL when this class is
     * initialised. If BASE_URL is not a compile-time constant, later changes to it are not seen
     * here.
     */
    public static final String USER_GUIDE_READER_SETTINGS = RApplication.BASE_URL + "webApp/guide_gk/reader_settings.html";
    public static final String USER_GUIDE_BOOKMARKS = RApplication.BASE_URL + "webApp/guide_gk/bookmarks.html";
    public static final String USER_GUIDE_BOOK_SOURCE = RApplication.BASE_URL + "webApp/guide_gk/book_source.html";
    public static final String USER_GUIDE_LEVEL = RApplication.BASE_URL + "webApp/guide_gk/level.html";
    public static final String USER_GUIDE_VIP = RApplication.BASE_URL + "webApp/guide_gk/vip.html";
    public static final String USER_GUIDE_OTHER = RApplication.BASE_URL + "webApp/guide_gk/other.html";

    /** SharedPreferences 键 */
    public static final String SHARE_KEY_BOOK_ID = "SHARE_KEY_BOOK_ID";
    /**
     * These keys end with an underscore and the plain keys do not. An id appended after them stays
     * separated, for example SHARE_KEY_CHAPTER_ID_42.
     */
    public static final String SHARE_KEY_CHAPTER_ID = "SHARE_KEY_CHAPTER_ID_";
    public static final String SHARE_KEY_POSITION = "SHARE_KEY_POSITION_";
    public static final String SHARE_KEY_TEXT_SIZE = "SHARE_KEY_TEXT_SIZE";

    /**
     * Like the keys above, these are underscore-terminated prefixes, so one base name can produce
     * a separate entry for each suffix appended to it.
     */
    public static final String SHARE_KEY_BOOK_CITY = "SHARE_KEY_BOOK_CITY_";
    public static final String SHARE_KEY_VIP_INFO = "SHARE_KEY_VIP_INFO_";
    public static final String SHARE_KEY_BADGE_INFO = "SHARE_KEY_BADGE_INFO_";
    public static final String SHARE_KEY_ACTIVITY_BADGE_INFO = "SHARE_KEY_ACTIVITY_BADGE_INFO_";

    /**
     * These keys have no trailing underscore, so each one names exactly one stored entry.
     */
    public static final String SHARE_KEY_VIP_SELECTION_BANNER = "SHARE_KEY_VIP_SELECTION_BANNER";
    public static final String SHARE_KEY_VIP_SELECTION_BOOKS = "SHARE_KEY_VIP_SELECTION_BOOKS";
    public static final String SHARE_KEY_ORDERNO_BOOKS = "SHARE_KEY_ORDERNO_BOOKS";
    public static final String SHARE_KEY_RECENT_NEW_BOOKS = "SHARE_KEY_RECENT_NEW_BOOKS";
    public static final String SHARE_KEY_HOT_SELL_BOOKS = "SHARE_KEY_HOT_SELL_BOOKS";
    public static final String SHARE_KEY_TOPIC = "SHARE_KEY_TOPIC";
    public static final String SHARE_KEY_FREE_BOOK = "SHARE_KEY_FREE_BOOK";
    public static final String SHARE_KEY_FREE_BOOK_LIST = "SHARE_KEY_FREE_BOOK_LIST";
    public static final String SHARE_KEY_ARTICLE = "SHARE_KEY_ARTICLE";
    public static final String SHARE_KEY_VIP_AREA_BANNER = "SHARE_KEY_VIP_AREA_BANNER";
    public static final String SHARE_KEY_VIP_AREA_BOOKS = "SHARE_KEY_VIP_AREA_BOOKS";
}
