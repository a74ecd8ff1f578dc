/*
 * Gson target of the points account reply; toString prints it as JSON.
 */
package com.alvavex.readerlib.bean;

import com.google.gson.Gson;

/**
 * 虚拟账户信息 (app/operation/virtual/accInfo, accType 1: 积分).
 */
public class AccInfo {

    //可用余额（积分）
    public int avaBalance;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
