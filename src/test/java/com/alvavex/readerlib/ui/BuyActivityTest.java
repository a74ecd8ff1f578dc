/*
 * Drives the screen shown when a VIP book's free trial ends, opened with book 1003 just as the
 * reader's loading screen would open it. For each test, tap signs in a fresh user, gives them
 * money and optional reading cards, opens the screen, taps one control and returns the intent that
 * the tap started. The tests then check which screen comes next and what it carries. The field a
 * holds the opened screen so that a test can still read its views after tap returns.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.me.BuyCardActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.google.gson.Gson;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The end of a free trial of a VIP book: buy it, or borrow it with a reading card. */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    /**
     * Set by each call to tap; a test uses it after tap to read the screen's tip text.
     */
    private BuyActivity a;

    /** Opens the trial's end the way the reader's loading screen does, and taps the control. */
    private Intent tap(String phone, int cards, int control) throws Exception {
        // Each test passes its own phone number, so each test works with its own account on the
        // shared server.
        LoginResult user = TestServer.signIn(phone);
        // The credit equals the card price times the count, so buying the cards brings the balance
        // back to zero. For example, one card means 1500 in and 1500 out; with zero cards nothing
        // is credited.
        TestMoney.creditBalance(TestServer.get(), user.userId, 1500 * cards);
        if (cards > 0) buyCards(user, cards);
        // The book comes from the server, then passes through both ObjectUitls conversions to
        // reach the BookInfo form the jump expects.
        BookInfoBean bean = new Gson().fromJson(post(user, "app/content/book/getBookInfo", "{\"bookId\":\"1003\"}"),
                BookInfoBean.class);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBuyActivity(reader, ObjectUitls.bookRackInfo2BookInfo(ObjectUitls.bookInfoBean2BookRackInfo(bean)));
        a = Robolectric.buildActivity(BuyActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // The tap must wait until the buy panel is visible; before that, the book's state has not
        // loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.ll_buy_book).getVisibility() == View.VISIBLE;
            }
        });
        a.findViewById(control).performClick();
        // The click may start its activity only after a server reply, so the test waits for an
        // intent before taking it. getNextStartedActivity then removes that intent from the
        // shadow's queue.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void buyOpensTheBuyPageWithTheBook() throws Exception {
        Intent buy = tap("13800001111", 0, R.id.buy_panel_buy);
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        // The extra under INTENT_FLAG_OBJ holds the BookInfoBean for the same book.
        assertEquals(1003, ((BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void withoutACardBorrowingLeadsToTheCards() throws Exception {
        assertEquals(BuyCardActivity.class.getName(), tap("13800001112", 0, R.id.ll_borrow).getComponent().getClassName());
        // Besides leading to the card page, borrowing without a card leaves the trial-finished tip
        // on the screen.
        assertEquals(a.getString(R.string.probation_finish), ((TextView) a.findViewById(R.id.tv_tip)).getText().toString());
    }

    @Test
    public void aValidCardBorrowsTheBookIntoTheReader() throws Exception {
        Intent reader = tap("13800001113", 1, R.id.ll_borrow);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // isBorrow is 1 when the card lends the book instead of selling it.
        assertEquals(1, ((BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ")).isBorrow);
    }
}
