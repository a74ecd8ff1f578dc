package com.alvavex.readerlib.modules.message;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.login.LoginActivityTest;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.BaseWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    private static RecyclerView open(final int count) throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_message_list);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String click(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        Intent next = shadowOf((MessageActivity) list.getContext()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void messagesOpenAndReadingThemClearsTheUserCentreDot() throws Exception {
        TestServer.signIn("13800001231");
        ActivityController<UserActivity> centre = Robolectric.buildActivity(UserActivity.class).setup();
        final UserActivity user = centre.get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.findViewById(R.id.iv_new_msg_dot).getVisibility() == View.VISIBLE;
            }
        });
        centre.pause().stop();
        RecyclerView list = open(3);
        MessageActivity activity = (MessageActivity) list.getContext();
        // newest first: the web page, the book, the welcome text
        assertEquals(BaseWebViewActivity.class.getName(), click(list, 0));
        assertEquals(SearchBookDetailsActivity.class.getName(), click(list, 1));
        list.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("欢迎来到书城", ((TextView) shown.findViewById(R.id.tv_msg_detail_title)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tv_msg_detail_content)).getText().toString().startsWith("欢迎加入"));

        centre.restart().resume();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.findViewById(R.id.iv_new_msg_dot).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void webMessageGetsTheToken() throws Exception {
        TestServer.signIn("13800001232");
        RecyclerView list = open(3);
        list.getChildAt(0).performClick();
        Intent web = shadowOf((MessageActivity) list.getContext()).getNextStartedActivity();
        assertEquals(RApplication.BASE_URL + "webApp/guide_gk/rights.html?token=" + UserModel.getInstance().getLocalToken(),
                web.getStringExtra("INTENT_FLAG_STR9"));
    }

    @Test
    public void longPressDeletesOnTheServer() throws Exception {
        TestServer.signIn("13800001233");
        RecyclerView list = open(3);
        list.getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_del).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        open(2);
    }

    @Test
    public void scrollingPastTheLastPageSaysNoMore() throws Exception {
        TestServer.signIn("13800001234");
        RecyclerView list = open(3);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 300, 0));
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.no_more_data).equals(LoginActivityTest.toast());
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
