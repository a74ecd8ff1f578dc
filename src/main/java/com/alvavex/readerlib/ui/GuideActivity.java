/*
 * Shows a fullscreen, swipeable series of guide images with a row of dot indicators under them,
 * and tapping the last image opens the start screen through ReaderJumpManager. configViews builds
 * one page view and one dot per entry in images, init registers the listener that moves the
 * highlighted dot, and loadData hands the prebuilt pages to a PagerAdapter. The pages, the dots
 * and the selected index temp are shared fields, so init and loadData depend on configViews having
 * filled them first.
 */
package com.alvavex.readerlib.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入引导
 *
 */
public class GuideActivity extends RBaseActivity {

    /**
     * Sets both the page count and the dot count, so adding an entry adds a page and a matching
     * dot.
     */
    private int[] images = {R.mipmap.guide_fir, R.mipmap.guide_sec, R.mipmap.guide_thr, R.mipmap.guide_four, R.mipmap.guide_five};
    private ViewPager mVPGuide;
    private LinearLayout indicator;
    /**
     * Parallel to the pages by index, so dot i belongs to page i.
     */
    private ImageView[] indicatorImgs;

    /**
     * Pages are inflated once here and reused by the adapter instead of being inflated per
     * position.
     */
    private List<View> viewList = new ArrayList<>();
    private SimpleDraweeView gifView;

    @Override
    protected void preCreate() {
        super.preCreate();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setCustomBgRes(true);
        setNormalStatusBar(true);
    }

    @Override
    protected int setView() {
        return R.layout.activity_guide;
    }

    @Override
    protected void configViews() {
        mVPGuide = (ViewPager) findViewById(R.id.vp_guide);
        indicator= (LinearLayout) findViewById(R.id.indicator);
        // Sized from images so every page index has a dot.
        indicatorImgs=new ImageView[images.length];
        for (int i=0;i<images.length;i++){
            View view = LayoutInflater.from(this).inflate(R.layout.viewpager_guide_item, null);
            view.setBackgroundResource(R.color.white);
            // Only the final page gets a click listener, so the guide can be left only from there.
            if(i== images.length-1){
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReaderJumpManager.jumpToStartActivity(GuideActivity.this);
                    }
                });
            }
            view.findViewById(R.id.sdv_guide).setBackgroundResource(images[i]);
            viewList.add(view);     //把inflage出来的view加入list集合中

            indicatorImgs[i]=new ImageView(this);
            // The first dot starts selected and temp starts at 0 to match the pager's initial page
            // 0.
            if (i==0){
                indicatorImgs[i].setBackgroundResource(R.mipmap.indicator_sel);
                temp=0;
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Width and height are set in raw pixels, not dp.
                layoutParams.width=10;
                layoutParams.height=10;
                indicatorImgs[i].setLayoutParams(layoutParams);
            }else{
                indicatorImgs[i].setBackgroundResource(R.mipmap.indicator_nor);
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width=10;
                layoutParams.height=10;
                // Only dots after the first get a 10-pixel left margin, so the spacing falls
                // between dots and not before the first one.
                layoutParams.setMargins(10,0,0,0);
                indicatorImgs[i].setLayoutParams(layoutParams);
            }
            indicator.addView(indicatorImgs[i]);
        }

    }

    @Override
    protected void init() {
        mVPGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the previous dot before highlighting the new one, e.g. a swipe from page
                // 0 to 1 sets dot 0 to normal, dot 1 to selected, and temp to 1.
                indicatorImgs[temp].setBackgroundResource(R.mipmap.indicator_nor);
                indicatorImgs[position].setBackgroundResource(R.mipmap.indicator_sel);
                temp=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Index of the currently highlighted dot, updated on every page selection.
     */
    private int temp;

    @Override
    protected void loadData() {
        mVPGuide.setAdapter(new PagerAdapter() {
            /**
             * @return 返回要滑动的VIew的个数
             */
            @Override
            public int getCount() {
                //返回ViewPager的所要展示出来的View
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key object.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the cached view so that a later instantiateItem can add it again;
                // adding a view that still has a parent would throw.
                container.removeView(viewList.get(position));    //删除页卡

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
                container.addView(viewList.get(position));//添加页卡
                return viewList.get(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the page views when the activity is destroyed.
        viewList = null;
    }

}
