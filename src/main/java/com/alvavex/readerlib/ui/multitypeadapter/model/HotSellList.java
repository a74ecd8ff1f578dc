/*
 * Wraps a HotSaleBook list and an activity for a hot-sell row. setBookRackInfoList replaces that
 * same HotSaleBook list, and type resolves the row's view type through the TypeFactory overload
 * for HotSellList.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

public class HotSellList implements Visitable {

    private List<HotSaleBook> list;
    private Activity activity;


    public HotSellList(List<HotSaleBook> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public List<HotSaleBook> getHotSellBeanList() {
        return list;
    }

    public void setBookRackInfoList(List<HotSaleBook> list) {
        this.list = list;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
