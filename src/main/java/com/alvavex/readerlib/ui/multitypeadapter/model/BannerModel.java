/*
 * Holds the BannerInfo list and activity for a banner row, neither of which can be changed after
 * construction. Its type method hands the object to the TypeFactory overload for BannerModel to
 * get the row's view type.
 */
package com.alvavex.readerlib.ui.multitypeadapter.model;

import android.app.Activity;

import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.ui.multitypeadapter.type.TypeFactory;

import java.util.List;

public class BannerModel implements Visitable {

    private List<BannerInfo> bannerInfos;
    private Activity activity;

    public BannerModel(List<BannerInfo> bannerInfos, Activity activity) {
        this.bannerInfos = bannerInfos;
        this.activity = activity;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }

    public List<BannerInfo> getBannerInfoList() {
        return bannerInfos;
    }

    public Activity getActivity() {
        return activity;
    }
}
