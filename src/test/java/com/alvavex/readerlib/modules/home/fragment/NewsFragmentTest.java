package com.alvavex.readerlib.modules.home.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.util.NewsWebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private HomeActivity home;
    private RecyclerView list;

    private void waitForNews(final int count) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    @Test
    public void newsListPagesRefreshesAndOpensTheStory() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        list = (RecyclerView) home.findViewById(R.id.news_rlv);
        waitForNews(3);
        assertNotNull(((SimpleDraweeView) home.findViewById(R.id.newsLayout).findViewById(R.id.iv_loading)).getController());

        list.getChildAt(1).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), story.getComponent().getClassName());
        assertTrue(story.getStringExtra("INTENT_FLAG_STR9").startsWith(TestServer.get().getBaseUrl() + "webApp/news.html?newsId="));

        // at the end of the list the next page is asked for: there is none
        list.smoothScrollToPosition(2);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("没有更多数据了", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        // pull to refresh loads the first page again, in place of the list
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.layout_swipe_refresh))).onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
        waitForNews(3);
    }
}
