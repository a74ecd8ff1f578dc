/*
 * Checks the start screen's two paths. With default preferences it opens GuideActivity at once;
 * with "isStartFrist_new" set to false it counts down, opens HomeActivity and finishes. The
 * countdown is driven by advancing the main looper's clock: after 1 s nothing has started, and
 * after 5 s in total home has.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Looper;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.modules.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRecommendedActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void firstLaunchOpensTheGuide() {
        StartRecommendedActivity activity = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchCountsDownToHome() {
        // Must be set before the activity is built, since its setup decides between the guide and
        // the countdown.
        SharedPreferencesHelper.setSharedBoolean("isStartFrist_new", false);
        StartRecommendedActivity activity = Robolectric.buildActivity(StartRecommendedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
