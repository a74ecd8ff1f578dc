package com.alvavex.readerlib.modules.me;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.modules.me.myrights.MyRightsInterestsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.mocardtopup.MoCardTopUpActivityTest.layout;
import static com.alvavex.readerlib.modules.me.mocardtopup.MoCardTopUpActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeBadgeActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void aTabForEachBadgeType() throws Exception {
        TestServer.signIn("13800001241");
        final MeBadgeActivity activity = Robolectric.buildActivity(MeBadgeActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.me_badge_viewpager);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 0;
            }
        });
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.me_badge_tablayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(activity.getString(R.string.user_my_badge_cumulative_length), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.user_my_badge_activity_badge), tabs.getTabAt(3).getText().toString());
        layout(pager);
        assertTrue(shows(pager.getChildAt(0), "初窥门径"));
        tabs.getTabAt(2).select();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(pager, "持之以恒");
            }
        });
    }

    @Test
    public void rightsInstructionsGoBack() {
        MyRightsInterestsActivity activity = Robolectric.buildActivity(MyRightsInterestsActivity.class).setup().get();
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
