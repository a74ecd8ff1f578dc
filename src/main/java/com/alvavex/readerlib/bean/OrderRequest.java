/*
 * Requests itemNum units of item itemId of kind itemType; toString prints all three.
 */
package com.alvavex.readerlib.bean;

public class OrderRequest {

    public long itemId;
    public int itemNum;
    public int itemType;

    @Override
    public String toString() {
        return "OrderRequest{" +
                "itemId=" + itemId +
                ", itemNum=" + itemNum +
                ", itemType=" + itemType +
                '}';
    }
}
