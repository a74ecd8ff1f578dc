/*
 * Carries a list of HotSaleBook entries and the activity for one article-list row. Its type method
 * passes this object to the TypeFactory overload for ArticleList, so the factory picks the row's
 * view type.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.modules.hotsale.bean.HotSaleBook;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

public class ArticleList implements Visitable {

    private List<HotSaleBook> list;
    private Activity activity;

    public ArticleList(List<HotSaleBook> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public List<HotSaleBook> getArticleList() {
        return list;
    }

    public void setArticleList(List<HotSaleBook> list) {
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
