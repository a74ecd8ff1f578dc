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
import com.alvavex.readerlib.modules.books.SearchActivity;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;

    private String next() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsButtonsSignInAndUpdate() throws Exception {
        TestServer.signIn("13800000701");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("签到成功，已连续签到1天，获得5积分",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SharedPreferencesHelper.getSharedLong("SIGNIN_TAG", 0));
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout);
        assertEquals("资讯", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.textView)).getText().toString());

        home.findViewById(R.id.book_rack_image_user).performClick();
        assertEquals(UserActivity.class.getName(), next());
        home.findViewById(R.id.ib_shelf_second).performClick();
        assertEquals(SLBookRackActivity.class.getName(), next());
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(View.GONE, home.findViewById(R.id.ib_shelf_second).getVisibility());
        home.findViewById(R.id.ib_shelf_search).performClick();
        assertEquals(SearchActivity.class.getName(), next());

        // the update offer downloads the new version and hands it to the installer
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_comfirm).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
