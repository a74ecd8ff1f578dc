/*
 * Holds one page of a user's orders: pNo, pSize and totalCount describe the page, and list carries
 * the orders. Each order has amount, freight, createTime as a long, orderNo as a String, status
 * and remark, plus its items. Each item gives a name, image, count, and original and charged
 * prices.
 */
package com.alvavex.readerlib.bean;

import java.util.List;

public class ExpenseCalendar {


    /**
     * pNo : 1
     * pSize : 5
     * totalCount : 4
     */

    public int pNo;
    public int pSize;
    public int totalCount;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * amount : 0
         * createTime : 1539680695000
         * freight : 0
         * orderNo : 5010195496
         * orderStatus : 0
         * remark :
         */

        public int amount;
        public long createTime;
        public int freight;
        public String orderNo;
        public int orderStatus;
        public String remark;
        public List<ItemsBean> items;

        public static class ItemsBean {
            /**
             * itemName : 五粮液
             * itemNum : 1
             * itemOriginalPrice : 1000
             * itemPrice : 5
             */

            public String itemImg;
            public String itemName;
            public int itemNum;
            public int itemOriginalPrice;
            public int itemPrice;
        }
    }
}
