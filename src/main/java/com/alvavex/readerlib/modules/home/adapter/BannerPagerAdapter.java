/*
 * Keeps its own copy of the banner list, filled by setData, and builds a full-size
 * SimpleDraweeView for each page on demand, loading the picture through FrescoUtil. Because
 * getItemPosition reports POSITION_NONE for every page, notifyDataSetChanged after setData makes
 * the ViewPager destroy and rebuild the pages it shows. Clicks read the listener at tap time, so a
 * listener set after the pages exist still receives them.
 */
package com.alvavex.readerlib.modules.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.readerlib.modules.books.bean.BannerInfo;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages: one picture per BannerInfo; a tap hands that banner to the OnBannerListener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * The list is final and owned by the adapter. setData copies into it, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    private final List<BannerInfo> mData = new ArrayList<>();
    private OnBannerListener mOnBannerListener;

    public interface OnBannerListener {
        void onBannerClick(BannerInfo bannerInfo);
    }

    /**
     * Replaces the banners shown.
     */
    public void setData(List<BannerInfo> data) {
        mData.clear();
        // A null list leaves the adapter with no pages.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mOnBannerListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerInfo bannerInfo = mData.get(position);
        SimpleDraweeView cover = new SimpleDraweeView(container.getContext());
        cover.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the picture to fill the page without keeping its aspect ratio.
        cover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        FrescoUtil.ImageLoader(cover, bannerInfo.picUrl);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBannerListener != null) {
                    mOnBannerListener.onBannerClick(bannerInfo);
                }
            }
        });
        container.addView(cover);
        return cover;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setData.
        return POSITION_NONE;
    }
}
