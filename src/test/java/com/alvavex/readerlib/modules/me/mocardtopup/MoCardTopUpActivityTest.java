package com.alvavex.readerlib.modules.me.mocardtopup;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.modules.login.LoginActivityTest;
import com.alvavex.readerlib.modules.me.myrights.MyRigthsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.UserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoCardTopUpActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    public static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(final String toast) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(LoginActivityTest.toast());
            }
        });
    }

    /** Types the card key, is asked for the image's code (61009), types it and submits. */
    private static MoCardTopUpActivity askCode(String key, final long userId) throws Exception {
        MoCardTopUpActivity activity = Robolectric.buildActivity(MoCardTopUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_recharge_code)).setText(key);
        assertTrue(activity.findViewById(R.id.btn_recharge_submit).isEnabled());
        activity.findViewById(R.id.btn_recharge_submit).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastCaptcha(userId) != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_verification).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_recharge_submit).isEnabled());
        return activity;
    }

    @Test
    public void giftCardPointsBuyACouponThatRightsShow() throws Exception {
        long userId = TestServer.signIn("13800001251").userId;
        final MoCardTopUpActivity activity = askCode("MOKA-2025-0001", userId);
        ((EditText) activity.findViewById(R.id.et_verification_code)).setText(TestServer.get().lastCaptcha(userId));
        assertTrue(activity.findViewById(R.id.btn_recharge_submit).isEnabled());
        activity.findViewById(R.id.btn_recharge_submit).performClick();
        waitFor(activity.getString(R.string.recharge_success));

        ((FragmentTabHost) activity.findViewById(R.id.mocard_tab_host)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView gifts = (RecyclerView) activity.findViewById(R.id.rcv_integral);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "100".equals(text(activity, R.id.usrIntegralCountTv)) && gifts.getAdapter().getItemCount() == 2;
            }
        });
        layout(gifts);
        gifts.getChildAt(0).findViewById(R.id.btnExchange).performClick();
        waitFor(activity.getString(R.string.item_integral_exchange_success));
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(text(activity, R.id.usrIntegralCountTv));
            }
        });

        final MyRigthsActivity rights = Robolectric.buildActivity(MyRigthsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) rights.findViewById(R.id.rcv_interest);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        layout(list);
        assertTrue(shows(list, "1元阅读券"));
        assertEquals(View.VISIBLE, rights.findViewById(R.id.interest_content).getVisibility());
    }

    @Test
    public void wrongImageCodeAsksAgain() throws Exception {
        final long userId = TestServer.signIn("13800001252").userId;
        MoCardTopUpActivity activity = askCode("MOKA-2025-0002", userId);
        final String first = TestServer.get().lastCaptcha(userId);
        ((EditText) activity.findViewById(R.id.et_verification_code)).setText(first.equals("00000") ? "11111" : "00000");
        activity.findViewById(R.id.btn_recharge_submit).performClick();
        waitFor("验证码错误");
        assertEquals("", ((EditText) activity.findViewById(R.id.et_verification_code)).getText().toString());
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastCaptcha(userId) != null;
            }
        });
    }

    @Test
    public void noRightsShowTheEmptyView() throws Exception {
        TestServer.signIn("13800001253");
        final MyRigthsActivity rights = Robolectric.buildActivity(MyRigthsActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rights.findViewById(R.id.interest_empty).getVisibility() == View.VISIBLE;
            }
        });
    }
}
