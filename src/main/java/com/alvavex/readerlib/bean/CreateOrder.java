/*
 * Holds an order as returned on creation: its number both as a long and as a string, the amounts,
 * the title and the signing data. In the sample, totalAmount minus reduceAmount gives
 * payableAmount (189 - 89 = 100).
 */
package com.alvavex.readerlib.bean;

import java.io.Serializable;

/**
 * 生成订单
 */
public class CreateOrder implements Serializable {

    /**
     * orderNo : 5010262688
     * payableAmount : 100
     * reduceAmount : 89
     * totalAmount : 189
     * orderNoStr : 5010262688
     * orderTitle : 口袋阅读阅读卡-百分百惊喜礼卡
     * sign : DontModify
     * signType : DontModify
     * timestamp : 20190410022055
     */

    public long orderNo;
    public int payableAmount;
    public int reduceAmount;
    public int totalAmount;
    public String orderNoStr;
    public String orderTitle;
    public String sign;
    public String signType;
    public String timestamp;
    public String transData;

    @Override
    public String toString() {
        return "CreateOrder{" +
                "orderNo='" + orderNo + '\'' +
                ", payableAmount=" + payableAmount +
                ", reduceAmount=" + reduceAmount +
                ", totalAmount=" + totalAmount +
                ", orderNoStr='" + orderNoStr + '\'' +
                ", orderTitle='" + orderTitle + '\'' +
                ", sign='" + sign + '\'' +
                ", signType='" + signType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", transData='" + transData + '\'' +
                '}';
    }
}
