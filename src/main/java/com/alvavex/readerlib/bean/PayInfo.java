/*
 * Holds an order's payment state: orderNo, createTime, orderStatus, payStatus, and the amount,
 * reduceAmount and totalAmount values. orderNo is a long here, while ExpenseCalendar's order list
 * keeps it as a String. toString prints all seven fields.
 */
package com.alvavex.readerlib.bean;

public class PayInfo {
    /**
     * amount : 0
     * createTime : 1539680695000
     * orderNo : 5010195496
     * orderStatus : 0
     * payStatus : 2
     * reduceAmount : 0
     * totalAmount : 70
     */

    public int amount;
    public long createTime;
    public long orderNo;
    public int orderStatus;
    public int payStatus;
    public int reduceAmount;
    public int totalAmount;

    @Override
    public String toString() {
        return "PayInfo{" +
                "amount=" + amount +
                ", createTime=" + createTime +
                ", orderNo=" + orderNo +
                ", orderStatus=" + orderStatus +
                ", payStatus=" + payStatus +
                ", reduceAmount=" + reduceAmount +
                ", totalAmount=" + totalAmount +
                '}';
    }
}
