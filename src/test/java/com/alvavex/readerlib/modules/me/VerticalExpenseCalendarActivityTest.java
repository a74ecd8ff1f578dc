/*
 * Tests the expense calendar's two lists, orders and recharges, against the server. openWithOrders
 * signs in a new user, credits 1500 before each month-card purchase, and builds the activity into
 * the field a, so both tabs have one entry per purchase. The helpers wait on adapter counts that
 * include one header and one footer beyond the data rows. They drive paging by laying the list out
 * and clicking the footer, and they check that a tap or a tab switch reloads the first page rather
 * than appending to it.
 */
package com.alvavex.readerlib.modules.me;

import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.view.lfrecyclerview.LFRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static org.junit.Assert.assertEquals;

/** The records: paid orders and recharges, ten a page, the footer loading the next. */
@RunWith(RobolectricTestRunner.class)
public class VerticalExpenseCalendarActivityTest {
    /**
     * Set by openWithOrders and read by pageThrough and the tests; each test replaces it.
     */
    private VerticalExpenseCalendarActivity a;

    /** Rows of the list without its header and footer, once the count is reached. */
    private void waitForRows(final RecyclerView rv, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The + 2 covers the header and footer, so 10 data rows means 12 items.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows + 2;
            }
        });
    }

    /** Scrolls to the footer and taps it. */
    private TextView footer(RecyclerView rv) throws Exception {
        // Scrolls to the last item and lays the list out at 480 by 800 so the footer view is
        // created; measure(0, 0) passes UNSPECIFIED specs. If the footer is not laid out,
        // findViewByPosition returns null.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return (TextView) rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
    }

    private void pageThrough(final int listId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list lives in a tab fragment, so its view may not exist yet.
                return a.findViewById(listId) != null;
            }
        });
        LFRecyclerView rv = (LFRecyclerView) a.findViewById(listId);
        // Worked through for 12 entries: the first page shows 10, and one footer click loads the
        // last 2.
        waitForRows(rv, 10);
        footer(rv).performClick();
        waitForRows(rv, 12);
        final TextView footer = footer(rv);
        // After 12 rows the footer still offers more. Only a further click that returns nothing
        // switches it to no_more_data, leaving 12 + 2 = 14 items.
        assertEquals(a.getString(R.string.look_more_data), footer.getText().toString());
        footer.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer.getText().toString().equals(a.getString(R.string.no_more_data));
            }
        });
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    /** Signs in a new user who buys a month card the given number of times, then opens the calendar. */
    private void openWithOrders(String phone, int orders) throws Exception {
        LoginResult user = TestServer.signIn(phone);
        for (int i = 0; i < orders; i++) {
            // Each purchase is preceded by its own 1500 credit, so the recharge list gets one
            // entry per loop as well.
            TestMoney.creditBalance(TestServer.get(), user.userId, 1500);
            buyCards(user, 1);
        }
        a = Robolectric.buildActivity(VerticalExpenseCalendarActivity.class).setup().get();
    }

    @Test
    public void ordersAndRechargesPageByTen() throws Exception {
        openWithOrders("13800001131", 12);
        pageThrough(R.id.rv_expense);
        ((FragmentTabHost) a.findViewById(R.id.calendar_tab_host)).setCurrentTab(1);
        pageThrough(R.id.rv_recharge);
    }

    @Test
    public void returningToOrdersDoesNotRepeatThem() throws Exception {
        openWithOrders("13800001132", 11);
        final LFRecyclerView rv = (LFRecyclerView) a.findViewById(R.id.rv_expense);
        waitForRows(rv, 10);
        // With 11 orders, the footer click brings the list to 11 rows, or 13 items.
        footer(rv).performClick();
        waitForRows(rv, 11);
        FragmentTabHost tabs = (FragmentTabHost) a.findViewById(R.id.calendar_tab_host);
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        // Waits for any change from 13, then requires exactly 12. A reload that appended to the
        // old rows would give 21 + 2 and fail.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() != 11 + 2;
            }
        });
        assertEquals(10 + 2, rv.getAdapter().getItemCount());
    }

    private static void touch(RecyclerView rv, int action, float y) {
        // Each event uses the current uptime as both down time and event time, at x = 100.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void aTapWhileTheRefreshResultShowsDoesNotRefreshAgain() throws Exception {
        openWithOrders("13800001133", 1);
        final LFRecyclerView rv = (LFRecyclerView) a.findViewById(R.id.rv_expense);
        waitForRows(rv, 1);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // a pull down from below the rows, let go past the refresh height
        touch(rv, MotionEvent.ACTION_DOWN, 500);
        touch(rv, MotionEvent.ACTION_MOVE, 600);
        touch(rv, MotionEvent.ACTION_MOVE, 750);
        touch(rv, MotionEvent.ACTION_UP, 750);
        // Position 0 is the header, and its first child is the text that shows the refresh state.
        final TextView state = (TextView) ((ViewGroup) rv.getLayoutManager().findViewByPosition(0)).getChildAt(0);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.getText().toString().equals("刷新成功");
            }
        });
        // A plain tap at the same spot must leave the state text unchanged.
        touch(rv, MotionEvent.ACTION_DOWN, 750);
        touch(rv, MotionEvent.ACTION_UP, 750);
        assertEquals("刷新成功", state.getText().toString());
    }
}
