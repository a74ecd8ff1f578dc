/*
 * Tests HomeActivity's start-up work and its news tab. The first test signs in and waits until
 * both a dialog and a toast appear, then checks the daily sign-in toast and stored day, the tab
 * labels, the buttons that open the user, shelf and search screens, and the update dialog that
 * ends in an install intent. The second runs as a guest on the third page, NewsFragment, covering
 * opening a story, paging at the end of the list and pull-to-refresh. Helpers read the latest
 * toast's text and the next started activity's class name.
 */
package com.alvavex.readerlib.modules.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.SearchActivity;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.util.NewsWebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;
    /**
     * The news list, assigned by the news test before waitForNews reads it.
     */
    private RecyclerView list;

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private String next() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsButtonsSignInAndUpdate() throws Exception {
        TestServer.forgetFileProviderRoots();
        TestServer.signIn("13800000701");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the sign-in toast and the dialog come after start-up, so the wait needs
                // each of them before going on.
                return ShadowDialog.getLatestDialog() != null && ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("签到成功，已连续签到1天，获得5积分", toast());
        // The sign-in day is stored as the day of the year and compared with today's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SharedPreferencesHelper.getSharedLong("SIGNIN_TAG", 0));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals("资讯", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.textView)).getText().toString());

        home.findViewById(R.id.book_rack_image_user).performClick();
        assertEquals(UserActivity.class.getName(), next());
        home.findViewById(R.id.ib_shelf_second).performClick();
        assertEquals(SLBookRackActivity.class.getName(), next());
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On the bookstore page the second shelf button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ib_shelf_second).getVisibility());
        home.findViewById(R.id.ib_shelf_search).performClick();
        assertEquals(SearchActivity.class.getName(), next());

        // the update offer downloads the new version and hands it to the installer
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_comfirm).performClick();
        // Confirming the update finishes the home screen once the download is handed off, so the
        // wait is on isFinishing.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        Intent install = shadowOf(home).getNextStartedActivity();
        // The install intent is recognised by the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private void waitForNews(final int count) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match, so the rows are laid out as children before any is
                // clicked.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    /** News, the third tab: NewsFragment. */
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
        // The story URL is built on the server's base URL plus the news page path.
        assertTrue(story.getStringExtra("INTENT_FLAG_STR9").startsWith(TestServer.get().getBaseUrl() + "webApp/news.html?newsId="));

        // at the end of the list the next page is asked for: there is none
        list.smoothScrollToPosition(2);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("没有更多数据了", toast());

        // pull to refresh loads the first page again, in place of the list
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.layout_swipe_refresh))).onRefresh();
        // The refresh clears the adapter straight away.
        assertEquals(0, list.getAdapter().getItemCount());
        // the next frame is drawn, then a row still shown is tapped before the page comes back
        while (list.isLayoutRequested()) {
            // runOneTask runs one queued task at a time instead of idling the clock, so the loop
            // stops as soon as the layout pass has run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Children may still be attached after the adapter emptied; each is clicked, and the test
        // passes only if those clicks do not throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        // The first page then comes back with its three rows.
        waitForNews(3);
    }
}
