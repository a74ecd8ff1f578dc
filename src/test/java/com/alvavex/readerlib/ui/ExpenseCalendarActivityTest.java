/*
 * Checks that the expense calendar lists a user's paid orders and shows the page indicator. A
 * fresh user pays for two cards from the balance before the screen opens.
 */
package com.alvavex.readerlib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static org.junit.Assert.assertEquals;

/** The paged expense calendar: the user's paid orders and the page indicator. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseCalendarActivityTest {

    @Test
    public void paidOrdersAreListed() throws Exception {
        LoginResult user = TestServer.signIn("13800001161");
        // 3000 covers two cards at 1500, so two paid orders exist before the screen loads.
        TestMoney.creditBalance(TestServer.get(), user.userId, 3000);
        buyCards(user, 1);
        buyCards(user, 1);
        // windowFocusChanged(true) also gives the activity window focus, which setup alone does
        // not.
        final ExpenseCalendarActivity a = Robolectric.buildActivity(ExpenseCalendarActivity.class).setup()
                .windowFocusChanged(true).get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.expense_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the adapter is set, then reads the counts once.
                return list.getAdapter() != null;
            }
        });
        // One row for each of the two orders, all on a single page, so the indicator reads 1/1 and
        // the empty view is GONE.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1/1", ((TextView) a.findViewById(R.id.ind)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.no_expense).getVisibility());
    }
}
