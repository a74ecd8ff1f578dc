/*
 * Drives LoadActivity under Robolectric against TestServer with a signed-in user. It covers a
 * pushed free epub, a push with no usable book, and a shelved VIP book opened with and without a
 * reading card. The shelved helper adds the book on the server, reads back the shelf row, stores
 * it in the local LiteOrm database and builds the intent the first-level shelf sends. The load
 * helper starts the screen with such an intent, idles the main looper until the screen finishes,
 * then asserts that the next started screen is FBReader.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvavex.readerlib.R;

import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.util.ObjectUitls;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private LoginResult user;

    /**
     * Runs before every test, so post and shelved use this field's token and userId; a test that
     * reassigns user must do so before it builds its intent.
     */
    @Before
    public void signIn() throws Exception {
        user = TestServer.signIn("13800001402");
    }

    private JsonObject post(String path, String json) throws Exception {
        return TestServer.post(user.token, path, json);
    }

    /** The book as the older shelf hands it over: on the shelf, as JSON. */
    private Intent shelved(long bookId) throws Exception {
        post("app/content/bookrack/addBook", "{\"bookId\":\"" + bookId + "\"}");
        // The first list entry is taken, so this relies on the book just added being the first row
        // the server returns.
        JsonObject row = post("app/content/bookrack/getBookList", "{\"pNo\":\"1\",\"pSize\":\"10\",\"userId\":\"" + user.userId + "\"}")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        BookRackInfo rack = new Gson().fromJson(row, BookRackInfo.class);
        // The local copy is the row the borrow test later queries for isBorrow, so it has to exist
        // before the screen runs.
        RApplication.getLiteOrm().insert(rack);
        // The flag marks the intent as coming from the first-level shelf, and the book travels as
        // JSON of the BookInfo converted from the shelf row.
        return new Intent().putExtra("INTENT_FLAG_IS_FROM_FLBOOKBACK", true)
                .putExtra("INTENT_FLAG_OBJ", new Gson().toJson(ObjectUitls.bookRackInfo2BookInfo(rack)));
    }

    /** Starts the screen with the book and waits until it hands the book to the reader. */
    private Intent load(Intent intent) throws Exception {
        // The caller's intent has no component, so it is retargeted at LoadActivity; setup runs
        // create, start and resume.
        final LoadActivity a = Robolectric.buildActivity(LoadActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), LoadActivity.class)).setup().get();
        // Each poll moves the main looper's clock on by 100 ms so delayed posts run, and the loop
        // ends once the screen is finishing, after it has started the reader.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return a.isFinishing();
            }
        });
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        return reader;
    }

    @Test
    public void aFreeEpubIsDownloadedAndOpened() throws Exception {
        JsonObject epub = post("app/operation/push/getUserResourceList", "{\"appType\":\"1\",\"imei\":\"0\",\"isStartup\":\"1\"}")
                .getAsJsonArray("data").get(1).getAsJsonObject();
        // Index 1 of the push list must be book 1004; asserting it here makes a change in the
        // server data fail before the load.
        assertEquals(1004, epub.get("bookId").getAsLong());
        // Type 7 with the push JSON in INTENT_FLAG_STR is the push path; besides opening the
        // reader it must leave exactly one local shelf row for this book and user.
        load(new Intent().putExtra("INTENT_FLAG_TYPE", 7).putExtra("INTENT_FLAG_STR", epub.toString()));
        assertEquals(1, RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", 1004).whereAppendAnd().whereEquals("userId", user.userId)).size());
    }

    @Test
    public void aPushWithoutABookIsRefused() {
        // The push JSON carries only a bookId, so the screen refuses it during setup: it is
        // finishing at once and its toast, read through the custom layout's tv_toast, needs no
        // server wait.
        LoadActivity a = Robolectric.buildActivity(LoadActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
                .putExtra("INTENT_FLAG_TYPE", 7).putExtra("INTENT_FLAG_STR", "{\"bookId\":1004}")).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("书籍无效！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void aVipBookIsBorrowedWithTheCard() throws Exception {
        Intent shelved = shelved(1003);
        // The account is credited 1500 and then pays exactly 1500 for one unit of item 501 of type
        // 4, which buys the card before the book is loaded.
        TestMoney.creditBalance(TestServer.get(), user.userId, 1500);
        long orderNo = post("app/operation/order/create", "{\"items\":[{\"itemId\":501,\"itemNum\":1,\"itemType\":4}]}")
                .getAsJsonObject("data").get("orderNo").getAsLong();
        post("app/pay/bill/launch", "{\"amount\":\"1500\",\"billType\":\"0\",\"channel\":\"0\",\"orderNo\":\"" + orderNo + "\"}");
        load(shelved);
        // After the load, the global card state reads validated and the local row for book 1003
        // has isBorrow set to 1.
        assertEquals(RApplication.VipCardInvalidType.validated, RApplication.vipCardInvalidType);
        assertEquals(1, RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", 1003).whereAppendAnd().whereEquals("userId", user.userId)).get(0).isBorrow);
    }

    @Test
    public void withoutACardTheVipBookOpensItsTrial() throws Exception {
        // A second account that never bought a card; the load still ends in FBReader, and the card
        // state is left as isNotVip.
        user = TestServer.signIn("13800001403");
        load(shelved(1003));
        assertEquals(RApplication.VipCardInvalidType.isNotVip, RApplication.vipCardInvalidType);
    }
}
