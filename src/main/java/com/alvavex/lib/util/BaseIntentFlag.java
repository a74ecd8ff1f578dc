/*
 * Intent extra keys shared by activities and fragments when passing values during navigation. Each
 * value equals its constant's name, so keys stay unique as long as names do. The
 * source-verification key is not here; it lives in BaseJumpManager.
 */
package com.alvavex.lib.util;

/**
 * Intent传值的标记，Activity或者Fragment跳转的时候，需要的传值
 */
public class BaseIntentFlag {

    /**
     * String 数据
     */
    public static final String INTENT_FLAG_STR = "INTENT_FLAG_STR";

    /**
     * id
     */
    public static final String INTENT_FLAG_ID = "INTENT_FLAG_ID";

    /**
     * 类型
     */
    public static final String INTENT_FLAG_TYPE = "INTENT_FLAG_TYPE";

    /**
     * 传递对象
     */
    public static final String INTENT_FLAG_OBJ = "INTENT_FLAG_OBJ";

    /**
     * 传递对象集合
     */
    public static final String INTENT_FLAG_OBJ_LIST = "INTENT_FLAG_OBJ_LIST";

    /**
     * 传递文件的路径
     */
    public static final String INTENT_FLAG_PATH = "INTENT_FLAG_PATH";

    /**
     * 是否是购买章节
     */
    public static final String INTENT_FLAG_IS_BUY_CHAPTER = "INTENT_FLAG_IS_BUY_CHAPTER";

    /**
     * Like the others, this is only a key string; the value type stored under it is decided by the
     * sender and receiver.
     */
    public static final String INTENT_FLAG_ACTION = "INTENT_FLAG_ACTION";

    public static final String INTENT_FLAG_LOGIN_RESULT_JSON = "INTENT_FLAG_LOGIN_RESULT_JSON";

    public static final String INTENT_FLAG_NEED_DOWNLOAD_CHAPTER = "INTENT_FLAG_NEED_DOWNLOAD_CHAPTER";


    //应用是否处于前台
    public static final String INTENT_FLAG_APP_IN_FOREGROUND = "INTENT_FLAG_APP_IN_FOREGROUND";
    //当前章节
    public static final String INTENT_FLAG_CURRENT_CHAPTER = "INTENT_FLAG_CURRENT_CHAPTER";

    //app积分
    public static final String INTENT_FLAG_APP_INTTEGRAL = "INTENT_FLAG_APP_INTTEGRAL";

    /**
     * New keys should follow the same pattern, value equal to name, to avoid colliding with an
     * existing extra.
     */
    public static final String INTENT_FLAG_IS_FROM_FLBOOKBACK = "INTENT_FLAG_IS_FROM_FLBOOKBACK";
}
