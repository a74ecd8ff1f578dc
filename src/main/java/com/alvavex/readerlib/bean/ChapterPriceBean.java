package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * 描述：章节付费金额信息
 */

public class ChapterPriceBean {

    /**
     * userId : 158
     * bookId : 2268540
     * chapterNum : 15
     * price : 18
     * reduceAmount : 2
     * lastChapterName : 第15章
     * couponId : 79369
     * couponName : 造化如宿铭
     * couponSource : 1
     * couponSourceName : 签到活动
     * totalAmount : 16
     * usableRights : [{"rightsName":"阅读卡","rightsType":2,"userRightsId":14},{"rightsName":"月卡","rightsType":1,"userRightsId":60343}]
     */

    public long userId;
    public long bookId;
    public int chapterNum;
    /**
     * In the sample, totalAmount is price minus reduceAmount: 18 - 2 = 16.
     */
    public int price;
    public int reduceAmount;
    public String lastChapterName;
    public long couponId;
    public String couponName;
    public int couponSource;
    public String couponSourceName;
    public int totalAmount;
    /**
     * Null, not an empty list, until assigned. The sample holds two rights, each with its own
     * userRightsId.
     */
    public List<UsableRightsBean> usableRights;

    public static class UsableRightsBean {
        /**
         * rightsName : 阅读卡
         * rightsType : 2
         * userRightsId : 14
         */

        public String rightsName;
        public int rightsType;
        public long userRightsId;
    }
}
