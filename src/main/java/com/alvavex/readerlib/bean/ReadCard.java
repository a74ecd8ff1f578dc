package com.alvavex.readerlib.bean;

/**
 * 描述：阅读卡
 */
public class ReadCard {

    /**
     * presentDesc : 无-
     * price : 18
     * rightsDesc : 免费阅读图书10本
     * rightsId : 1
     * rightsName : 包月阅读卡
     * validDays : 10
     * validPrice : 50
     * validTimes : 10
     */

    public String presentDesc;
    /**
     * No toString override, so printing shows only the class name and a hash code.
     */
    public int price;
    public String rightsDesc;
    public long rightsId;
    public String rightsName;
    public int validDays;
    public int validPrice;
    public int validTimes;

}
