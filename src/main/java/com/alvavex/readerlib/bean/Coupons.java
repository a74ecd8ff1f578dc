/*
 * Identifies a coupon by couponId and couponSource; toString prints both for logs.
 */
package com.alvavex.readerlib.bean;

public class Coupons {

    /**
     * couponId : 191
     * couponSource : 1
     */

    public long couponId;
    public int couponSource;

    @Override
    public String toString() {
        return "Coupons{" +
                "couponId=" + couponId +
                ", couponSource=" + couponSource +
                '}';
    }
}
