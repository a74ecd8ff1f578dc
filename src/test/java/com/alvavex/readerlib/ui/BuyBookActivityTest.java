package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.SwitchView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyBookActivityTest {
    private LoginResult user;
    private ActivityController<BuyBookActivity> controller;
    private BuyBookActivity a;

    public static JsonElement post(LoginResult user, String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).get("data");
    }

    public static int balance(LoginResult user) throws Exception {
        return post(user, "app/pay/account/getBalanceInfo", "{\"subAccType\":\"1\"}").getAsJsonObject()
                .get("avaBalance").getAsInt();
    }

    /** Runs the main looper with its clock (the views post with delays) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in with a credited balance. */
    private void signIn(String phone, int credit) throws Exception {
        user = TestServer.signIn(phone);
        TestServer.get().creditBalance(user.userId, credit);
    }

    /** Opens the buy page the way the details page does, and waits for the price. */
    private void open(long bookId) throws Exception {
        BookInfoBean book = new Gson().fromJson(post(user, "app/content/book/getBookInfo",
                "{\"bookId\":\"" + bookId + "\"}"), BookInfoBean.class);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBuyBook(details, book);
        controller = Robolectric.buildActivity(BuyBookActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        a = controller.get();
        waitForPrice();
    }

    private void waitForPrice() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(R.id.price_chapter).isEmpty();
            }
        });
    }

    /** Buys reading cards (501, 1500 fen and 30 points each) from the user's balance. */
    public static void buyCards(LoginResult user, int count) throws Exception {
        JsonObject order = post(user, "app/operation/order/create",
                "{\"items\":[{\"itemId\":501,\"itemNum\":" + count + ",\"itemType\":4}]}").getAsJsonObject();
        order.addProperty("billType", "0");
        order.addProperty("channel", "0");
        post(user, "app/pay/bill/launchByOuter", order.toString());
    }

    /** A 1-yuan coupon for 100 points: four reading cards (6000 fen) bring 120. */
    static void coupon(LoginResult user) throws Exception {
        buyCards(user, 4);
        post(user, "app/operation/giftCenter/exchange", "{\"giftId\":\"1\"}");
    }

    /** The amount of the user's newest paid order. */
    static int lastPaidAmount(LoginResult user) throws Exception {
        return post(user, "app/operation/order/getListByUser", "{\"orderStatus\":\"3\",\"pNo\":\"1\",\"pSize\":\"10\"}")
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("amount").getAsInt();
    }

    private void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private Intent nextScreen() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void buyingChaptersFromTheBalanceOpensTheReader() throws Exception {
        signIn("13800001101", 10000);
        coupon(user);
        open(1002);
        assertEquals(StringUtils.getBalance(4000, true), text(R.id.balance));
        // the coupon is offered with its switch off: the order is paid from the balance
        assertEquals(View.VISIBLE, a.findViewById(R.id.couponLayout).getVisibility());
        assertEquals(text(R.id.price_chapter), text(R.id.total_price));
        a.findViewById(R.id.go_buy).performClick();
        Intent reader = nextScreen();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("INTENT_FLAG_IS_BUY_CHAPTER", false));
        assertEquals(4000 - lastPaidAmount(user), balance(user));
        assertTrue(lastPaidAmount(user) > 0);
    }

    @Test
    public void theCouponSwitchPaysAsItShows() throws Exception {
        signIn("13800001102", 10000);
        coupon(user);
        open(1002);
        SwitchView sv = (SwitchView) a.findViewById(R.id.sv_setting_view);
        touch(sv);
        assertTrue(sv.mIsOn);
        assertEquals(StringUtils.getBalance(0, true), text(R.id.total_price));
        a.findViewById(R.id.go_buy).performClick();
        assertEquals(FBReader.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(0, lastPaidAmount(user));
        assertEquals(4000, balance(user));
    }

    @Test
    public void buyingTheWholeBookFromTheBalanceOpensTheReader() throws Exception {
        signIn("13800001103", 1000);
        open(1005);
        a.findViewById(R.id.go_buy).performClick();
        Intent reader = nextScreen();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(1005, ((BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
        assertEquals(200, balance(user));
    }

    @Test
    public void alipayAndWechatLeaveTheBookUnpaidAndTheBuyButtonFree() throws Exception {
        signIn("13800001104", 100);
        open(1005);
        for (int id : new int[]{R.id.psv_alipay_un_original, R.id.psv_wechat_un_original}) {
            a.findViewById(id).performClick();
            a.findViewById(R.id.go_buy).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return a.findViewById(R.id.go_buy).isClickable();
                }
            });
        }
        JsonArray orders = post(user, "app/operation/order/getListByUser", "{\"orderStatus\":\"0\",\"pNo\":\"1\",\"pSize\":\"10\"}")
                .getAsJsonObject().getAsJsonArray("list");
        assertEquals(2, orders.size());
        for (JsonElement o : orders) assertFalse(o.getAsJsonObject().get("orderStatus").getAsInt() == 3);
        assertEquals(100, balance(user));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
