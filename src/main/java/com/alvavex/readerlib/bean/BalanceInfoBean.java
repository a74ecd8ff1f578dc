package com.alvavex.readerlib.bean;

/**
 * 账户余额 (app/pay/account/getBalanceInfo). avaBalance is in fen, as StringUtils.getBalance
 * expects.
 */
public class BalanceInfoBean {

    //可用余额
    public int avaBalance;
}
