/*
 * Tests the message list against the server. open builds a fresh MessageActivity, waits until its
 * adapter holds the expected count, and lays the list out so rows can be clicked; click taps a row
 * and returns the intent the activity started. The tests check where each message type leads, that
 * reading messages hides the user centre's new-message dot, that deleting one leaves two and an
 * empty next page changes nothing, and that a link to another site keeps its URL unchanged. The
 * layout, wait and text helpers come from UserActivityTest.
 */
package com.alvavex.readerlib.modules.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.user.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.TestMessages;

import static com.alvavex.readerlib.modules.me.UserActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Each call builds a new activity, so after a delete, open(2) reads the server's list afresh.
     */
    private static RecyclerView open(final int count) throws Exception {
        final RecyclerView list = (RecyclerView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.rv_message_list);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        return (RecyclerView) layout(list);
    }

    private static Intent click(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        // The row's context is taken to be the MessageActivity itself, so its recorded starts can
        // be read.
        return shadowOf((MessageActivity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void messagesOpenByTypeAndReadingThemClearsTheDot() throws Exception {
        TestServer.signIn("13800001231");
        // The centre is kept as a controller so it can be stopped while the messages are read,
        // then restarted to show the dot's new state.
        final ActivityController<UserActivity> centre = Robolectric.buildActivity(UserActivity.class).setup();
        waitShows(centre.get().findViewById(R.id.iv_new_msg_dot), "");
        centre.pause().stop();
        RecyclerView list = open(3);
        // newest first: a web page, a book, a text
        assertEquals(RApplication.BASE_URL + "webApp/guide_gk/rights.html?token=" + UserModel.getInstance().getLocalToken(),
                click(list, 0).getStringExtra("INTENT_FLAG_STR9"));
        assertEquals(SearchBookDetailsActivity.class.getName(), click(list, 1).getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, click(list, 2)).setup().get();
        assertTrue(text(detail, R.id.tv_msg_detail_content).startsWith("欢迎加入"));

        // isShown is false if the dot or any of its parents is hidden.
        centre.restart().resume();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !centre.get().findViewById(R.id.iv_new_msg_dot).isShown();
            }
        });
    }

    @Test
    public void deleteAndThePastTheEndPage() throws Exception {
        TestServer.signIn("13800001232");
        RecyclerView list = open(3);
        // A long click on the middle row opens the popup whose delete entry removes that message.
        list.getChildAt(1).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_del).performClick();
        list = open(2);
        // a drag up at the end of the list asks for page 2, which is empty
        long t = android.os.SystemClock.uptimeMillis();
        // An upward drag of 100 pixels, from y = 400 to 300, over one second.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 300, 0));
        waitToast(RuntimeEnvironment.getApplication().getString(R.string.no_more_data));
        // The empty page leaves the two remaining messages in place.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aLinkToAnotherSiteIsOpenedWithoutTheToken() throws Exception {
        long userId = TestServer.signIn("13800001233").userId;
        // A type 4 message with an external URL is sent last, so it is the newest and sits at
        // position 0 of the four.
        TestMessages.send(TestServer.get(), userId, 4, "合作活动", "http://partner.example/offer.html");
        RecyclerView list = open(4);
        assertEquals("http://partner.example/offer.html", click(list, 0).getStringExtra("INTENT_FLAG_STR9"));
    }
}
