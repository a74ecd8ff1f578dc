package com.alvavex.readerlib.modules.me;

import android.view.View;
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
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.ui.BuyBookActivityTest.balance;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.post;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The reading card: the cards on offer, the current card's end, and buying one. */
@RunWith(RobolectricTestRunner.class)
public class BuyCardActivityTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private LoginResult user;
    private BuyCardActivity a;

    private long cardEnd() throws Exception {
        return post(user, "app/user/userManage/judgeReadCard", "{}").getAsJsonObject().get("endTime").getAsLong();
    }

    /** A user who has a month card and 1500 fen left opens the cards. */
    private void open(String phone) throws Exception {
        user = TestServer.signIn(phone);
        TestServer.get().creditBalance(user.userId, 3000);
        buyCards(user, 1);
        a = Robolectric.buildActivity(BuyCardActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((TextView) a.findViewById(R.id.tv_payway_amount)).getText().toString().isEmpty()
                        && a.findViewById(R.id.ll_valid_date).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(TimeUtils.getTimeofDate(cardEnd()), ((TextView) a.findViewById(R.id.valid_date)).getText().toString());
        assertEquals(StringUtils.getBalance(1500, true), ((TextView) a.findViewById(R.id.tv_payway_amount)).getText().toString());
    }

    @Test
    public void aCardBoughtFromTheBalanceExtendsTheCurrentOne() throws Exception {
        open("13800001141");
        final long end = cardEnd();
        a.findViewById(R.id.payVipLayout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(0, balance(user));
        assertEquals(end + 30 * DAY, cardEnd());
    }

    @Test
    public void anAlipayCardStaysUnpaid() throws Exception {
        open("13800001142");
        long end = cardEnd();
        a.findViewById(R.id.psv_alipay).performClick();
        a.findViewById(R.id.payVipLayout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("PayTask").isEmpty();
            }
        });
        assertFalse(a.isFinishing());
        assertEquals(1500, balance(user));
        assertEquals(end, cardEnd());
    }
}
