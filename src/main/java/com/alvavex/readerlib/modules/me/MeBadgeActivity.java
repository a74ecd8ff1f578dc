/*
 * Shows the user's badge wall as tabs over a ViewPager, with one MeBadgeFragment per badge
 * category. During init, initTab styles the TabLayout and links it to the ViewPager. loadData asks
 * MeBadgePresenter for the badges of RApplication.userID, and the presenter answers on
 * setBadgeInfos. initContent then rebuilds the tabs and fragments from that list. The pager
 * adapter is created on the first non-null result and afterwards is only handed new fragments.
 */
package com.alvavex.readerlib.modules.me;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.me.adapter.MeBadgePagerAdapter;
import com.alvavex.readerlib.modules.me.bean.BadgeInfo;
import com.alvavex.readerlib.ui.RBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MeBadgeActivity extends RBaseActivity implements View.OnClickListener, MeBadgeFragment.OnFragmentInteractionListener, MeBadgeContract.IView {

    private TextView meBadgeTitleBack;
    private TextView meBadgeTitleName;
    private TabLayout meBadgeTabLayout;
    private ViewPager meBadgeViewPager;
    private MeBadgePagerAdapter meBadgePagerAdapter;
    private MeBadgePresenter meBadgePresenter;
    /**
     * Categories from the last setBadgeInfos call; it starts empty and is replaced, never merged.
     */
    private List<BadgeInfo> badgeInfos = new ArrayList<>();

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_me_badge;
    }

    @Override
    protected void configViews() {
        meBadgeTitleBack = (TextView) findViewById(R.id.base_title_back);
        meBadgeTitleName = (TextView) findViewById(R.id.base_title_name);
        meBadgeTabLayout = (TabLayout) findViewById(R.id.me_badge_tablayout);
        meBadgeViewPager = (ViewPager) findViewById(R.id.me_badge_viewpager);
    }

    @Override
    protected void init() {
        meBadgePresenter = new MeBadgePresenter(this);
        meBadgeTitleBack.setOnClickListener(this);
        meBadgeTitleName.setText(R.string.user_my_badge);
        initTab();
    }

    @Override
    protected void loadData() {
        meBadgePresenter.getBadgeInfos(RApplication.userID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_title_back) {
            finish();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setBadgeInfos(List<BadgeInfo> badgeInfos) {
        // A null list is stored but not drawn, so whatever tabs are on screen stay there.
        this.badgeInfos = badgeInfos;
        if (this.badgeInfos != null) {
            initContent();
        }
    }

    private void initTab() {
        // The mode is set again to MODE_FIXED at the end of this method, so only that later call
        // decides how the tabs are laid out.
        meBadgeTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        meBadgeTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tem_color), ContextCompat.getColor(this, R.color.black));
        meBadgeTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.black));
        ViewCompat.setElevation(meBadgeTabLayout, 10);

        // Links tabs and pager so swiping pages and tapping tabs stay in step.
        meBadgeTabLayout.setupWithViewPager(meBadgeViewPager);
        meBadgeTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Synchronized on the activity so two overlapping rebuilds cannot interleave their changes to
     * the tabs and lists.
     */
    private synchronized void initContent() {
        // Clears tabs from an earlier result so a second response does not add a second set.
        meBadgeTabLayout.removeAllTabs();
        List<String> titles = new ArrayList<>();
        List<Fragment> meBadgeFragments = new ArrayList<>();
        boolean isActivityBadge = false;
        // Each badgeType from 1 to 4 adds a title, a tab and a fragment at the same index, keeping
        // the three lists in step; other types add nothing, and a repeated type adds a repeated
        // tab.
        for (BadgeInfo b : badgeInfos) {
            String title;
            switch (b.badgeType) {
                case 1:
                    title = getString(R.string.user_my_badge_cumulative_length);
                    titles.add(title);
                    meBadgeTabLayout.addTab(meBadgeTabLayout.newTab().setText(title));
                    meBadgeFragments.add(MeBadgeFragment.newInstance(b.list));
                    break;
                case 2:
                    title = getString(R.string.user_my_badge_reader_book);
                    titles.add(title);
                    meBadgeTabLayout.addTab(meBadgeTabLayout.newTab().setText(title));
                    meBadgeFragments.add(MeBadgeFragment.newInstance(b.list));
                    break;
                case 3:
                    title = getString(R.string.user_my_badge_continuous_learning);
                    titles.add(title);
                    meBadgeTabLayout.addTab(meBadgeTabLayout.newTab().setText(title));
                    meBadgeFragments.add(MeBadgeFragment.newInstance(b.list));
                    break;
                case 4:
                    isActivityBadge = true;
                    title = getString(R.string.user_my_badge_activity_badge);
                    titles.add(title);
                    meBadgeTabLayout.addTab(meBadgeTabLayout.newTab().setText(title));
                    meBadgeFragments.add(MeBadgeFragment.newInstance(b.list));
                    break;
            }
        }

        // The activity badge tab always appears; for example, groups of types 1 and 3 give three
        // tabs, the last one a fragment built with a null list.
        if (!isActivityBadge) {
            String title = getString(R.string.user_my_badge_activity_badge);
            titles.add(title);
            meBadgeTabLayout.addTab(meBadgeTabLayout.newTab().setText(title));
            meBadgeFragments.add(MeBadgeFragment.newInstance(null));
        }

        // The first result builds the adapter with both fragments and titles; later results pass
        // only the new fragment list to the existing adapter.
        if (meBadgePagerAdapter == null) {
            meBadgePagerAdapter = new MeBadgePagerAdapter(getSupportFragmentManager(), meBadgeFragments, titles);
            meBadgeViewPager.setAdapter(meBadgePagerAdapter);
        } else {
            meBadgePagerAdapter.setFragments(meBadgeFragments);
        }
    }
}
