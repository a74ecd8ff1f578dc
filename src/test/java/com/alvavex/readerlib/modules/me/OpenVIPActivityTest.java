/*
 * These tests cover the wallet screen. The first credits a balance, waits until the recharge
 * choices have loaded, switches from the first choice to the second, and pays through the alipay
 * option. It expects a failure toast and no change to the balance. The second checks that the
 * records link opens the expense calendar. Screen values are compared with StringUtils.getBalance
 * output, so formatting changes cannot break the checks.
 */
package com.alvavex.readerlib.modules.me;

import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.balance;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: balance, recharge choices, a top-up that stays unpaid, and the records. */
@RunWith(RobolectricTestRunner.class)
public class OpenVIPActivityTest {
    private OpenVIPActivity a;

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlipayTopUpStaysUnpaid() throws Exception {
        LoginResult user = TestServer.signIn("13800001121");
        // Credits 500 so the final check can show that the failed top-up left the balance
        // untouched.
        TestMoney.creditBalance(TestServer.get(), user.userId, 500);
        a = Robolectric.buildActivity(OpenVIPActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tag on pvv_buy_sec is set once the recharge choices have arrived, so it
                // serves as the sign that the screen is ready.
                return a.findViewById(R.id.pvv_buy_sec).getTag() != null;
            }
        });
        assertEquals(StringUtils.getBalance(500, true), text(R.id.tv_vip_account_balance));
        // The first choice, 600, is selected on load. Tapping the second choice switches the
        // amount to 3000.
        assertEquals(StringUtils.getBalance(600, true), text(R.id.tv_payway_amount));
        a.findViewById(R.id.pvv_buy_sec).performClick();
        assertEquals(StringUtils.getBalance(3000, true), text(R.id.tv_payway_amount));
        a.findViewById(R.id.psv_alipay).performClick();
        a.findViewById(R.id.payVipLayout).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // The toast uses a custom view, so its text is read from tv_toast, not from the toast
        // itself.
        assertEquals(a.getString(R.string.recharge_fail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // One entry under the PayTask tag shows the payment step ran exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("PayTask").size());
        assertEquals(500, balance(user));
    }

    @Test
    public void theRecordsOpenTheExpenseCalendar() throws Exception {
        TestServer.signIn("13800001122");
        a = Robolectric.buildActivity(OpenVIPActivity.class).setup().get();
        // The click only starts an activity, so no data needs to load first.
        a.findViewById(R.id.tv_recharge_record).performClick();
        assertEquals(VerticalExpenseCalendarActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
