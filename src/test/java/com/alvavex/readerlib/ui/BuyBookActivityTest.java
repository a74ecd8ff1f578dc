/*
 * Tests the buy page for chapters and for whole books, opened with a book fetched from the test
 * server just as the details page opens it. The static helpers post to the server as a signed-in
 * user, read the balance and buy month cards; the other purchase tests reuse them. Each test signs
 * in its own phone number, sets up money or a coupon, opens the page, taps pay options or the buy
 * button, and then checks both the next started activity and the orders and balance stored on the
 * server. The fields user and a carry the account and the open page between the helpers within a
 * test.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.me.OpenVIPActivity;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying chapters (BuyChapterView) or a whole book (BuyBookView); the helpers serve the other purchase tests. */
@RunWith(RobolectricTestRunner.class)
public class BuyBookActivityTest {
    private LoginResult user;
    private BuyBookActivity a;

    /**
     * Returns only the response's data member, signed with the user's token.
     */
    public static JsonElement post(LoginResult user, String path, String json) throws Exception {
        return TestServer.post(user.token, path, json).get("data");
    }

    /**
     * Reads avaBalance as an int in fen; the tests compare it with amounts in fen.
     */
    public static int balance(LoginResult user) throws Exception {
        return post(user, "app/pay/account/getBalanceInfo", "{}").getAsJsonObject().get("avaBalance").getAsInt();
    }

    /** Buys month cards (1500 fen and 30 points each) from the balance. */
    public static void buyCards(LoginResult user, int count) throws Exception {
        // The server creates an order for count units of item 501. The order object it returns is
        // posted back to the pay endpoint with the channel added, which settles it from the
        // balance.
        JsonObject order = post(user, "app/operation/order/create",
                "{\"items\":[{\"itemId\":501,\"itemNum\":" + count + ",\"itemType\":4}]}").getAsJsonObject();
        order.addProperty("channel", "0");
        post(user, "app/pay/bill/launchByOuter", order.toString());
    }

    /** Signs in with 10000 fen, of which four cards take 6000, and exchanges their points for a coupon. */
    private void signInWithCoupon(String phone) throws Exception {
        // With 10000 credited and 4 × 1500 spent on cards, the balance is 4000; the chapter tests
        // assert this value. The cards' points then pay for gift 1, the coupon.
        user = TestServer.signIn(phone);
        TestMoney.creditBalance(TestServer.get(), user.userId, 10000);
        buyCards(user, 4);
        post(user, "app/operation/giftCenter/exchange", "{\"giftId\":\"1\"}");
    }

    /**
     * Asks for the first page of at most 9 of the user's orders in the given status and returns
     * the list array.
     */
    private JsonArray orders(int status) throws Exception {
        return post(user, "app/operation/order/getListByUser", "{\"orderStatus\":\"" + status + "\",\"pNo\":\"1\",\"pSize\":\"9\"}")
                .getAsJsonObject().getAsJsonArray("list");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the buy page the way the details page does, and waits for the price. */
    private void open(long bookId) throws Exception {
        // Used when a test should act only after the price has loaded.
        start(bookId);
        waitForPrice();
    }

    /**
     * Split from open so that one test can act between the balance appearing and the price
     * arriving.
     */
    private void start(long bookId) throws Exception {
        BookInfoBean book = new Gson().fromJson(post(user, "app/content/book/getBookInfo", "{\"bookId\":\"" + bookId + "\"}"),
                BookInfoBean.class);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBuyBook(details, book);
        a = Robolectric.buildActivity(BuyBookActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /**
     * The page counts as loaded once the chapter price text is non-empty.
     */
    private void waitForPrice() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(R.id.price_chapter).isEmpty();
            }
        });
    }

    /**
     * Waits for the started activity, then takes it from the shadow's queue, so each intent is
     * returned only once.
     */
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
    public void chaptersOfAPresetArePaidFromTheBalanceWhileTheCouponIsOff() throws Exception {
        signInWithCoupon("13800001101");
        open(1002);
        // 10000 credited minus four cards at 1500 leaves 4000, shown in the format
        // StringUtils.getBalance gives.
        assertEquals(StringUtils.getBalance(4000, true), text(R.id.balance));
        // Choosing a chapter preset makes the page load a new price, so it waits again.
        a.findViewById(R.id.ll_original_four).performClick();
        waitForPrice();
        String price = text(R.id.price_chapter);
        // With the coupon switch off, the total equals the chapter price.
        assertEquals(price, text(R.id.total_price));
        a.findViewById(R.id.go_buy).performClick();
        Intent reader = nextScreen();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // The reader is told the purchase was of chapters.
        assertTrue(reader.getBooleanExtra("INTENT_FLAG_IS_BUY_CHAPTER", false));
        // The newest order in status 3 is the one just paid from the balance; the preset bought 3
        // chapters.
        JsonObject order = orders(3).get(0).getAsJsonObject();
        assertEquals(3, order.getAsJsonArray("items").get(0).getAsJsonObject().get("itemNum").getAsInt());
        assertEquals(price, StringUtils.getBalance(order.get("amount").getAsInt(), true));
        // The balance drops by exactly the order's amount, for example 4000 − 95 = 3905 when the
        // preset costs 95.
        assertEquals(4000 - order.get("amount").getAsInt(), balance(user));
    }

    @Test
    public void theCouponSwitchOnPaysWithTheCoupon() throws Exception {
        signInWithCoupon("13800001102");
        open(1002);
        a.findViewById(R.id.ll_original_four).performClick();
        waitForPrice();
        // For this user the preset costs 95 fen, a price the coupon covers.
        assertEquals(StringUtils.getBalance(95, true), text(R.id.price_chapter));
        SwitchView sv = (SwitchView) a.findViewById(R.id.sv_setting_view);
        // A single ACTION_DOWN is enough to toggle the SwitchView; mIsOn shows its new state.
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(sv.mIsOn);
        // With the coupon on, nothing is left to pay, so the order's amount is 0 and the balance
        // stays 4000.
        assertEquals(StringUtils.getBalance(0, true), text(R.id.total_price));
        a.findViewById(R.id.go_buy).performClick();
        assertEquals(FBReader.class.getName(), nextScreen().getComponent().getClassName());
        JsonObject order = orders(3).get(0).getAsJsonObject();
        assertEquals(3, order.getAsJsonArray("items").get(0).getAsJsonObject().get("itemNum").getAsInt());
        assertEquals(0, order.get("amount").getAsInt());
        assertEquals(4000, balance(user));
    }

    @Test
    public void aCouponIsOfferedOnlyForAPriceItCovers() throws Exception {
        user = TestServer.signIn("13800001106");
        // The coupon comes from a gift card instead of cards. Activation needs a verify code, so a
        // GET request first makes the server issue one, and lastCaptcha reads it back for the
        // activate request.
        TestMoney.addGiftCard(TestServer.get(), "TEST-1106", 100);
        new OkHttpClient().newCall(new Request.Builder().url(TestServer.get().getBaseUrl()
                + "app/operation/refillCard/getActivateVerifyCode?token=" + user.token).build()).execute().close();
        post(user, "app/operation/giftCenter/activateDetail", "{\"secretKey\":\"TEST-1106\",\"verifyCode\":\""
                + TestServer.get().lastCaptcha(user.userId) + "\"}");
        post(user, "app/operation/giftCenter/exchange", "{\"giftId\":\"1\"}");
        // Book 1006 shows the coupon row at first.
        open(1006);
        assertEquals(View.VISIBLE, a.findViewById(R.id.couponLayout).getVisibility());
        a.findViewById(R.id.ll_original_four).performClick();
        waitForPrice();
        // After choosing the preset priced 136 fen, the coupon row is hidden, so this coupon is
        // not offered for that price.
        assertEquals(StringUtils.getBalance(136, true), text(R.id.price_chapter));
        assertEquals(View.GONE, a.findViewById(R.id.couponLayout).getVisibility());
        // For the whole book 1005, the coupon option in the other payment list stays hidden as
        // well.
        open(1005);
        assertEquals(View.GONE, a.findViewById(R.id.psv_coupon_un_original).getVisibility());
    }

    @Test
    public void aShortBalanceOffersTheTopUpInsteadOfTheBuy() throws Exception {
        // No money is credited, so the balance is zero.
        user = TestServer.signIn("13800001105");
        open(1002);
        // With too little balance, the buy button is INVISIBLE and the top-up button leads to the
        // VIP page.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.go_buy).getVisibility());
        a.findViewById(R.id.go_charge).performClick();
        assertEquals(OpenVIPActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aWholeBookFromTheBalanceOpensInTheReader() throws Exception {
        user = TestServer.signIn("13800001103");
        // 1000 credited and 200 left afterwards, so the whole book 1005 cost 800 from the balance.
        TestMoney.creditBalance(TestServer.get(), user.userId, 1000);
        open(1005);
        assertEquals(View.GONE, a.findViewById(R.id.psv_coupon_un_original).getVisibility());
        a.findViewById(R.id.go_buy).performClick();
        assertEquals(1005, ((BookInfo) nextScreen().getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
        assertEquals(200, balance(user));
    }

    @Test
    public void alipayAndWechatLeaveTheBookUnpaidAndTheBuyButtonFree() throws Exception {
        user = TestServer.signIn("13800001104");
        TestMoney.creditBalance(TestServer.get(), user.userId, 100);
        open(1005);
        // Each round picks one external payment option and presses buy. It waits until the button
        // becomes clickable again, then runs one more second of looper time so the attempt
        // finishes before the next option.
        for (int id : new int[]{R.id.psv_alipay_un_original, R.id.psv_wechat_un_original}) {
            a.findViewById(id).performClick();
            a.findViewById(R.id.go_buy).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return a.findViewById(R.id.go_buy).isClickable();
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The list for status 0 holds two orders, one per attempt, and neither is in status 3, the
        // status the balance payments reach. The balance of 100 is untouched.
        JsonArray orders = orders(0);
        assertEquals(2, orders.size());
        for (JsonElement o : orders) assertNotEquals(3, o.getAsJsonObject().get("orderStatus").getAsInt());
        assertEquals(100, balance(user));
    }

    @Test
    public void aPayOptionTappedBeforeThePriceArrivesIsKept() throws Exception {
        user = TestServer.signIn("13800001107");
        // Only the page is started; waiting for the price here would leave no moment to tap before
        // it arrives.
        start(1005);
        // runOneTask moves the looper one posted task at a time, so the loop stops as soon as the
        // balance is shown, normally before the price has arrived. The counter caps the loop at
        // 2000 rounds of 5 ms.
        for (int i = 0; text(R.id.balance).isEmpty(); i++) {
            assertTrue("no balance shown", i < 2000);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        a.findViewById(R.id.psv_alipay_un_original).performClick();
        waitForPrice();
        // The option chosen early still shows the price that arrived afterwards as its amount.
        assertEquals(text(R.id.price_chapter), text(R.id.tv_amount_un_original));
    }

    @Test
    public void aBalancePaymentRefusedByTheServerFreesTheBuyButton() throws Exception {
        user = TestServer.signIn("13800001108");
        // The page opens with 1600 of balance; buying a card after that spends 1500 on the server,
        // leaving 100, while the page still shows the old balance. The server therefore refuses
        // the 800 book.
        TestMoney.creditBalance(TestServer.get(), user.userId, 1600);
        open(1005);
        buyCards(user, 1);
        a.findViewById(R.id.go_buy).performClick();
        // The looper runs 1.5 seconds so the refused reply can reach the page; the test passes
        // only if the buy button becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.go_buy).isClickable();
            }
        });
    }
}
