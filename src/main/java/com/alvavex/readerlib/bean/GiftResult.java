/*
 * Describes one gift that can be exchanged: exchangeScore, giftLimit, name and type. toString
 * prints all five fields.
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

public class GiftResult implements Serializable{

    /**
     * exchangeScore : 50
     * giftId : 1
     * giftLimit : 5
     * name : 5元现金优惠券
     * type : 2
     */

    public int exchangeScore;
    public long giftId;
    public int giftLimit;
    public String name;
    public int type;

    @Override
    public String toString() {
        return "GiftResult{" +
                "exchangeScore=" + exchangeScore +
                ", giftId=" + giftId +
                ", giftLimit=" + giftLimit +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Repeats GiftResult's fields but is an inner, non-static class, so creating one with new
     * needs an enclosing GiftResult instance.
     */
    public class ListBean {
        public int exchangeScore;
        public long giftId;
        public int giftLimit;
        public String name;
        public int type;
    }
}
