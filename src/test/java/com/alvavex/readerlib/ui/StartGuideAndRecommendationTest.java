package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGuideAndRecommendationTest {
    @Before
    public void guest() {
        TestServer.get();
        RApplication.userID = 0;
    }

    @Test
    public void guideLastPageLeadsBackToTheStart() {
        StartRecommendedActivity first = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                pages.getChildAt(i).performClick();
            }
        }
        Intent start = shadowOf(guide).getNextStartedActivity();
        assertEquals(StartRecommendedActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // the guide is shown once: the next start shows the recommendation
        StartRecommendedActivity again = Robolectric.buildActivity(StartRecommendedActivity.class, start).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private StartRecommendedActivity launch() throws Exception {
        final StartRecommendedActivity a = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.lookTv).getVisibility() == View.VISIBLE;
            }
        });
        return a;
    }

    @Test
    public void oneRecommendationALaunchOpensBookOrPage() throws Exception {
        SharedPreferencesHelper.setSharedBoolean("isStartFrist_new", false);
        for (long bookId : new long[]{1001, 1004, 1002}) {
            StartRecommendedActivity a = launch();
            a.findViewById(R.id.book_cover).performClick();
            Intent read = shadowOf(a).getNextStartedActivity();
            assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
            assertEquals(7, read.getIntExtra("INTENT_FLAG_TYPE", 0));
            assertTrue(read.getStringExtra("INTENT_FLAG_STR").contains("\"bookId\":" + bookId));
            // the home screen opens first, under the reader (the latest start comes first here)
            assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        StartRecommendedActivity a = launch();
        a.findViewById(R.id.lookTv).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestServer.get().getBaseUrl() + "webApp/topic.html?topicId=1", page.getStringExtra("INTENT_FLAG_STR9"));
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
