/*
 * Follows the first-run guide, and the launches that show start recommendations. The first test
 * starts StartRecommendedActivity, builds GuideActivity from the intent it queued, moves to the
 * last of five pages and clicks the children; the guide finishes, and building the start screen
 * from the intent it queued starts nothing. The second test marks the guide as seen through the
 * "isStartFrist_new" preference. Each of its launches waits for lookTv and then taps, and
 * successive launches show successive recommendations from the server.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.home.HomeActivity;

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
    @Test
    public void guideLastPageLeadsBackToTheStart() {
        StartRecommendedActivity first = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(5, pages.getAdapter().getCount());
        // Jumps to the last page without animation; every child is clicked because the ViewPager's
        // child order need not match the page index.
        pages.setCurrentItem(4, false);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
        }
        Intent start = shadowOf(guide).getNextStartedActivity();
        assertTrue(guide.isFinishing());
        // the guide is shown once: the next start stays on the recommendation
        assertNull(shadowOf(Robolectric.buildActivity(StartRecommendedActivity.class, start).setup().get()).getNextStartedActivity());
    }

    private StartRecommendedActivity launch() throws Exception {
        final StartRecommendedActivity a = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lookTv turning visible marks the recommendation as loaded.
                return a.findViewById(R.id.lookTv).getVisibility() == View.VISIBLE;
            }
        });
        return a;
    }

    @Test
    public void oneRecommendationALaunchOpensBookOrPage() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        // Set to false before the launch so the start screen skips the guide.
        SharedPreferencesHelper.setSharedBoolean("isStartFrist_new", false);
        StartRecommendedActivity a = launch();
        a.findViewById(R.id.book_cover).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        // The cover opens the push path, type 7, with book 1001's JSON in INTENT_FLAG_STR.
        assertEquals(7, read.getIntExtra("INTENT_FLAG_TYPE", 0));
        assertTrue(read.getStringExtra("INTENT_FLAG_STR").contains("\"bookId\":1001"));
        // the home screen opens too, under the reader (the latest start comes first here)
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // the next launches show the next items: two more books (skipped to the home screen), then a page
        a = launch();
        // Skipping goes straight to the home screen.
        a.findViewById(R.id.tv_pass).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // This launch is only stepped through, so the following one reaches the page
        // recommendation.
        launch();
        a = launch();
        a.findViewById(R.id.lookTv).performClick();
        // The page's address travels in INTENT_FLAG_STR9 and is built from the server's base URL.
        assertEquals(TestServer.get().getBaseUrl() + "webApp/topic.html?topicId=1",
                shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9"));
    }
}
