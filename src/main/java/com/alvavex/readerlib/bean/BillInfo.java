package com.alvavex.readerlib.bean;

import java.util.List;

/**
 * 账单列表 (app/pay/account/getBillList), one page of entries.
 */
public class BillInfo {

    public List<ListBean> list;

    public static class ListBean {
        //交易时间
        public long dealTime;
        //交易金额（分）
        public double dealAmount;
    }
}
