/*
 * Maps each list item model class to an int view type through one overloaded type method per
 * model. It also turns such an int, together with an inflated item view, back into a view holder.
 * An implementation must make createViewHolder accept the very ints its type methods return.
 */
package com.alvavex.readerlib.ui.multitypeadapter.type;

import android.view.View;

import com.alvavex.readerlib.ui.multitypeadapter.holder.BaseViewHolder;
import com.alvavex.readerlib.ui.multitypeadapter.model.ArticleList;
import com.alvavex.readerlib.ui.multitypeadapter.model.BannerModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.FreeBookModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.HotSellList;
import com.alvavex.readerlib.ui.multitypeadapter.model.RecentNewBook;
import com.alvavex.readerlib.ui.multitypeadapter.model.TopicListModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.VipSelection;

public interface TypeFactory {

    public int type(ArticleList articleList);

    public int type(BannerModel banner);

    public int type(FreeBookModel freeBookModel);

    public int type(HotSellList hotSellList);

    public int type(RecentNewBook recentNewBook);

    public int type(VipSelection vipSelection);

    public int type(TopicListModel topicListModel);

    public BaseViewHolder createViewHolder( int type, View itemView);

}
