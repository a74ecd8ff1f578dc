/*
 * Describes one right the user holds, such as a voucher: discount, endTime, status, and the
 * useTimes, validPrice and validTimes values. In the sample useTimes 4 exceeds validTimes 3, and
 * the code here sets no bound between them. toString prints all nine fields.
 */
package com.alvavex.readerlib.bean;

public class MyRightsInfoBean {

    /**
     * discount : 8
     * endTime : 1542000000000
     * rightsId : 100
     * rightsName : 代金券
     * rightsType : 1
     * status : 0
     * useTimes : 4
     * validPrice : 10
     * validTimes : 3
     */

    public int discount;
    public long endTime;
    public long rightsId;
    public String rightsName;
    public int rightsType;
    public int status;
    public int useTimes;
    public int validPrice;
    public int validTimes;

    @Override
    public String toString() {
        return "MyRightsInfoBean{" +
                "discount=" + discount +
                ", endTime=" + endTime +
                ", rightsId=" + rightsId +
                ", rightsName='" + rightsName + '\'' +
                ", rightsType=" + rightsType +
                ", status=" + status +
                ", useTimes=" + useTimes +
                ", validPrice=" + validPrice +
                ", validTimes=" + validTimes +
                '}';
    }
}
