/*
 * Serves a list of badge fragments to a pager, one page per entry, with tab titles matched by
 * index. Null lists become empty ones, and setFragments replaces the pages and tells the pager to
 * check them again.
 */
package com.alvavex.readerlib.modules.me.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One badge page per tab. The titles are fixed at construction; setFragments swaps the pages.
 */
public class MeBadgePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public MeBadgePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        mTitles = titles == null ? new ArrayList<String>() : titles;
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // After setFragments the old pages are dropped and the new ones created.
        int index = mFragments.indexOf(object);
        // indexOf uses equals, so a fragment kept across setFragments moves to its new index,
        // while one missing from the new list gets POSITION_NONE and its page is removed.
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title list shorter than the page list gives the extra pages empty titles; with 3 pages
        // and 2 titles, page 2 gets "".
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}
