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
import com.google.gson.JsonElement;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.ui.BuyBookActivityTest.buyCards;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.post;
import static com.alvavex.readerlib.ui.BuyBookActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The end of a free trial: buy the book, or borrow it with a reading card. */
@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
    private LoginResult user;
    private BuyActivity a;

    /** Opens the trial's end for a VIP book the way the reader's loading screen does. */
    private void open(String phone, int cards) throws Exception {
        user = TestServer.signIn(phone);
        TestServer.get().creditBalance(user.userId, 1500 * cards);
        if (cards > 0) buyCards(user, cards);
        BookInfoBean bean = new Gson().fromJson(post(user, "app/content/book/getBookInfo", "{\"bookId\":\"1003\"}"),
                BookInfoBean.class);
        BookInfo book = ObjectUitls.bookRackInfo2BookInfo(ObjectUitls.bookInfoBean2BookRackInfo(bean));
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBuyActivity(reader, book);
        a = Robolectric.buildActivity(BuyActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.ll_buy_book).getVisibility() == View.VISIBLE;
            }
        });
    }

    private Intent click(int id) throws Exception {
        a.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void buyOpensTheBuyPageWithTheBook() throws Exception {
        open("13800001111", 0);
        Intent buy = click(R.id.buy_panel_buy);
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1003, ((BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void withoutACardBorrowingLeadsToTheCards() throws Exception {
        open("13800001112", 0);
        assertEquals(a.getString(R.string.probation_finish), text(R.id.tv_tip));
        assertEquals(BuyCardActivity.class.getName(), click(R.id.ll_borrow).getComponent().getClassName());
    }

    @Test
    public void aValidCardBorrowsTheBookIntoTheReader() throws Exception {
        open("13800001113", 1);
        assertTrue(text(R.id.tv_borrow).startsWith("您已开通借阅卡"));
        Intent reader = click(R.id.ll_borrow);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, ((BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ")).isBorrow);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JsonElement e : post(user, "app/content/bookrack/getBookList", "{\"pNo\":\"1\",\"pSize\":\"0\"}")
                        .getAsJsonObject().getAsJsonArray("list")) {
                    if (e.getAsJsonObject().get("bookId").getAsLong() == 1003) return true;
                }
                return false;
            }
        });
    }
}
