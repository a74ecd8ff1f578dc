package com.alvavex.readerlib.modules.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.SearchActivity;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        TestServer.signIn("13800000701");
    }

    private void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowToast.getLatestToast() != null;
            }
        });
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private String next() {
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            if (!next.getComponent().getClassName().startsWith("org.geometerplus")) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void tabsButtonsUpdateAndSignIn() throws Exception {
        open();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("资讯", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.textView)).getText().toString());
        // the update offer, from newestUpdateInfo
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(((TextView) update.findViewById(R.id.version_info)).getText().toString().contains("阅读月卡"));
        update.findViewById(R.id.dialog_cancle).performClick();
        // the daily sign-in: a toast with the points, and the day stored
        assertEquals("签到成功，已连续签到1天，获得5积分", toast());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SharedPreferencesHelper.getSharedLong("SIGNIN_TAG", 0));

        home.findViewById(R.id.book_rack_image_user).performClick();
        assertEquals(UserActivity.class.getName(), next());
        home.findViewById(R.id.ib_shelf_second).performClick();
        assertEquals(SLBookRackActivity.class.getName(), next());

        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.GONE, home.findViewById(R.id.ib_shelf_second).getVisibility());
        home.findViewById(R.id.ib_shelf_search).performClick();
        assertEquals(SearchActivity.class.getName(), next());
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(View.GONE, home.findViewById(R.id.ib_shelf_search).getVisibility());
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        open();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_comfirm).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.downloading).getVisibility());
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void signsInOnceADay() throws Exception {
        SharedPreferencesHelper.setSharedLong("SIGNIN_TAG", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertNull(ShadowToast.getLatestToast());
    }
}
