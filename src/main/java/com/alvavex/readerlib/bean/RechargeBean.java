/*
 * Describes a recharge offer: paying amount under activityId adds giveAmount; the sample pays 100
 * and adds 20.
 */
package com.alvavex.readerlib.bean;

public class RechargeBean {

    /**
     * activityId : 1
     * amount : 100
     * giveAmount : 20
     */

    public int activityId;
    public int amount;
    public int giveAmount;

    @Override
    public String toString() {
        return "RechargeBean{" +
                "activityId=" + activityId +
                ", amount=" + amount +
                ", giveAmount=" + giveAmount +
                '}';
    }
}
