/*
 * Carries the best-selling book list and the category list together; toString turns both lists
 * into JSON with Gson.
 */
package com.alvavex.readerlib.modules.hotsale.bean;

import com.google.gson.Gson;

import java.util.List;

public class HotSaleListBean {

    /**
     * 热销榜数据
     */
    public List<HotSaleBook> list;

    public List<HotSaleCategory> categoryList;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
