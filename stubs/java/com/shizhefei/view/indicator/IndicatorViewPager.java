// Stand-in for the shizhefei ViewPagerIndicator's IndicatorViewPager
// (com.shizhefei.view.indicator): ties a FixedIndicatorView to a ViewPager. The adapter gives
// both the tab views and the page fragments; tapping a tab turns the pager, and turning the pager
// moves the indicator.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The constructor links the two views both ways. A tab tap smooth-scrolls the pager, and scroll
 * callbacks feed the indicator's offset. The selected tab is reset only while the pager is idle,
 * on page selection or when scrolling settles. setAdapter gives the wrapped FragmentPagerAdapter
 * to the pager before it builds the tabs.
 */
public class IndicatorViewPager {

    private final FixedIndicatorView mIndicatorView;
    private final ViewPager mViewPager;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public IndicatorViewPager(FixedIndicatorView indicatorView, ViewPager viewPager) {
        mIndicatorView = indicatorView;
        mViewPager = viewPager;
        mIndicatorView.setOnItemSelectListener(new FixedIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                mViewPager.setCurrentItem(position, true);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // While the pager is still moving the scroll callbacks place the indicator.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    mIndicatorView.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mIndicatorView.setCurrentItem(mViewPager.getCurrentItem());
                }
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        mViewPager.setAdapter(adapter.mPagerAdapter);
        mIndicatorView.setTabs(adapter);
        mIndicatorView.setCurrentItem(mViewPager.getCurrentItem());
    }

    public static abstract class IndicatorFragmentPagerAdapter {
        private final FragmentPagerAdapter mPagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
