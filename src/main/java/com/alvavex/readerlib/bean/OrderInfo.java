/*
 * Holds the data a payment call uses: billNo, the orderInfo string, its sign and a channel number;
 * toString prints all four.
 */
package com.alvavex.readerlib.bean;

public class OrderInfo {

    public long billNo;
    public String orderInfo;
    public String sign;
    public int channel;

    @Override
    public String toString() {
        return "OrderInfo{" +
                "billNo=" + billNo +
                ", orderInfo='" + orderInfo + '\'' +
                ", sign='" + sign + '\'' +
                ", channel=" + channel +
                '}';
    }
}
