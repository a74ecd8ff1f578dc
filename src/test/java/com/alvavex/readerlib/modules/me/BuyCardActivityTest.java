/*
 * These tests buy a reading card from the balance and check that it extends the current card. The
 * test signs in, credits 3000, and buys one card through BuyBookActivityTest's helpers so that an
 * end date exists. It then opens BuyCardActivity and waits for the loading dialog to close. It
 * checks the shown end date and price, pays, and confirms that the balance is empty and the end
 * date has moved by 30 days.
 */
package com.alvavex.readerlib.modules.me;

import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.balance;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.post;
import static org.junit.Assert.assertEquals;

/** The reading card: the cards on offer, the current card's end date, and buying one from the balance. */
@RunWith(RobolectricTestRunner.class)
public class BuyCardActivityTest {

    private static long cardEnd(LoginResult user) throws Exception {
        // The server is asked with an empty JSON body, and the reply's endTime is read as a long.
        // TimeUtils formats that value for display.
        return post(user, "app/user/userManage/judgeReadCard", "{}").getAsJsonObject().get("endTime").getAsLong();
    }

    @Test
    public void aCardBoughtFromTheBalanceExtendsTheCurrentOne() throws Exception {
        LoginResult user = TestServer.signIn("13800001141");
        // For the final balance check of 0 to hold, the 1500 shown as the price here plus whatever
        // buyCards spends must come to exactly 3000.
        TestMoney.creditBalance(TestServer.get(), user.userId, 3000);
        buyCards(user, 1);
        final BuyCardActivity a = Robolectric.buildActivity(BuyCardActivity.class).setup().get();
        // the balance reply closes the loading dialog and picks the balance, which covers a month card
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog must already hold the loading dialog when polling starts, or
                // this call throws.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        long end = cardEnd(user);
        assertEquals(TimeUtils.getTimeofDate(end), ((TextView) a.findViewById(R.id.valid_date)).getText().toString());
        assertEquals(StringUtils.getBalance(1500, true), ((TextView) a.findViewById(R.id.tv_payway_amount)).getText().toString());
        a.findViewById(R.id.payVipLayout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(0, balance(user));
        // Thirty days in milliseconds is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The 24L keeps
        // the product in long arithmetic.
        assertEquals(end + 30 * 24L * 60 * 60 * 1000, cardEnd(user));
    }
}
