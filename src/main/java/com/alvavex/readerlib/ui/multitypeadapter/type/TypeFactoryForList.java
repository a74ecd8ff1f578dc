/*
 * Implements the view type mapping by using each model's item layout resource id as its view type,
 * so one int names both the kind of row and its layout. The type overloads ignore their argument.
 * createViewHolder compares the incoming int against the same seven ids to build the matching
 * holder.
 */
package com.alvavex.readerlib.ui.multitypeadapter.type;

import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.multitypeadapter.holder.ArticleListHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.BannerHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.BaseViewHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.FreeBookHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.HotSellListHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.RecentNewBookHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.TopicListHolder;
import com.alvavex.readerlib.ui.multitypeadapter.holder.VipSelectionHolder;
import com.alvavex.readerlib.ui.multitypeadapter.model.ArticleList;
import com.alvavex.readerlib.ui.multitypeadapter.model.BannerModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.FreeBookModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.HotSellList;
import com.alvavex.readerlib.ui.multitypeadapter.model.RecentNewBook;
import com.alvavex.readerlib.ui.multitypeadapter.model.TopicListModel;
import com.alvavex.readerlib.ui.multitypeadapter.model.VipSelection;

public class TypeFactoryForList implements TypeFactory {

    /**
     * These are instance fields, but each holds a fixed layout id. The seven values must stay
     * distinct, because createViewHolder tells types apart only by comparing against them in
     * order.
     */
    private final int TYPE_RESOURCE_VIP_SELECTION = R.layout.layout_item_vip_selection;
    private final int TYPE_RESOURCE_RECENT_NEW_BOOK = R.layout.layout_item_recent_new_book;
    private final int TYPE_RESOURCE_HOT_SELL_LIST = R.layout.layout_item_hot_sell_list;
    private final int TYPE_RESOURCE_BANNER = R.layout.layout_item_banner;
    private final int TYPE_RESOURCE_TOPIC = R.layout.layout_item_topic_list;
    private final int TYPE_RESOURCE_FREE_BOOKS = R.layout.layout_item_free_book;
    private final int TYPE_RESOURCE_ARTICLES = R.layout.layout_item_article_list;

    /**
     * Which overload runs is chosen at compile time from the argument's declared type, so the
     * returned value depends only on that type. The argument itself is never read and may even be
     * null.
     */
    @Override
    public int type(BannerModel banner) {
        return TYPE_RESOURCE_BANNER;
    }

    @Override
    public int type(VipSelection vipSelection) {
        return TYPE_RESOURCE_VIP_SELECTION;
    }

    @Override
    public int type(RecentNewBook recentNewBook) {
        return TYPE_RESOURCE_RECENT_NEW_BOOK;
    }

    @Override
    public int type(TopicListModel topicVisitable) {
        return TYPE_RESOURCE_TOPIC;
    }

    @Override
    public int type(HotSellList hotSellList) {
        return TYPE_RESOURCE_HOT_SELL_LIST;
    }

    @Override
    public int type(FreeBookModel freeBookModel) {
        return TYPE_RESOURCE_FREE_BOOKS;
    }

    @Override
    public int type(ArticleList articleList) {
        return TYPE_RESOURCE_ARTICLES;
    }

    @Override
    public BaseViewHolder createViewHolder(int type, View itemView) {
        // Example: an int obtained from type(BannerModel) equals R.layout.layout_item_banner,
        // matches this first test and yields a BannerHolder wrapping the given view.
        if (TYPE_RESOURCE_BANNER == type) {
            return new BannerHolder(itemView);
        } else if (TYPE_RESOURCE_VIP_SELECTION == type) {
            return new VipSelectionHolder(itemView);
        } else if (TYPE_RESOURCE_RECENT_NEW_BOOK == type) {
            return new RecentNewBookHolder(itemView);
        } else if (TYPE_RESOURCE_HOT_SELL_LIST == type) {
            return new HotSellListHolder(itemView);
        } else if (TYPE_RESOURCE_TOPIC == type) {
            return new TopicListHolder(itemView);
        } else if (TYPE_RESOURCE_FREE_BOOKS == type) {
            return new FreeBookHolder(itemView);
        } else if (TYPE_RESOURCE_ARTICLES == type) {
            return new ArticleListHolder(itemView);
        }
        // Any int that is none of the seven layout ids, such as a type from another factory, falls
        // through to here and produces null.
        return null;
    }
}
