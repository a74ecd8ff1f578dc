/*
 * Drives SearchBookDetailsActivity as a guest or a signed-in user against TestServer. The open
 * helper reaches the page the way search results do, through ReaderJumpManager.jumpToBookDetails,
 * and waits until either the details or the error view shows. Tests then click buttons and use
 * nextScreen to wait for and take the next started screen, checking its class and the BookInfo or
 * BookInfoBean it carries. RApplication.userID, the global vipCardInvalidType and the UserModel
 * login are shared between steps, so the order of steps inside a test matters. shelfRow and post
 * read the server's side to confirm what the page wrote.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.BuyCardActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBookDetailsActivityTest {
    /**
     * Kept so a test can pause and resume the same page, as the borrow test does after buying a
     * card.
     */
    private ActivityController<SearchBookDetailsActivity> controller;
    private SearchBookDetailsActivity a;

    /**
     * Starts the server and zeroes userID so every test begins as a guest; tests that need an
     * account call signIn themselves.
     */
    @Before
    public void guest() {
        TestServer.get();
        RApplication.userID = 0;
    }

    /** Opens the details of a book the way the search results do, and waits for them. */
    private void open(long bookId) throws Exception {
        // A plain Activity acts as the caller, and the intent the jump queued on it builds the
        // details page, so the page gets exactly the extras the jump sets.
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBookDetails(search, bookId, 2);
        controller = Robolectric.buildActivity(SearchBookDetailsActivity.class, shadowOf(search).getNextStartedActivity()).setup();
        a = controller.get();
        // Loading is asynchronous; either view becoming visible ends the wait, so an unknown book
        // returns here too.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.book_details).getVisibility() == View.VISIBLE
                        || a.findViewById(R.id.http_error).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Runs the main looper, its clock included (the screen posts with delays), until the condition holds. */
    private Intent nextScreen() throws Exception {
        // Waits until a start is queued without removing it (peek), then pops it, so each call
        // consumes one start and the next call waits for a new one.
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

    /**
     * Compares with a resource string, so the wait ends when a label switches, for example
     * monthly_privileges going from no_open_monthly_borrow to open_monthly_borrow.
     */
    private void waitForText(final int id, final int stringId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(id).equals(a.getString(stringId));
            }
        });
    }

    private static JsonElement post(LoginResult user, String path, String json) throws Exception {
        // Only the data member of the reply is returned, so callers choose getAsJsonObject or
        // getAsJsonArray themselves.
        return TestServer.post(user.token, path, json).get("data");
    }

    /** The user's shelf row for the book on the server, or null. */
    private static JsonObject shelfRow(LoginResult user, long bookId) throws Exception {
        // Scans the first page's list for a matching bookId and returns null when none matches;
        // the shelf test polls until it stops being null.
        JsonObject page = post(user, "app/content/bookrack/getBookList", "{\"pNo\":\"1\",\"pSize\":\"0\"}").getAsJsonObject();
        for (JsonElement e : page.getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("bookId").getAsLong() == bookId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void addToShelfPutsTheBookOnTheUsersShelf() throws Exception {
        final LoginResult user = TestServer.signIn("13909090001");
        open(1002);
        // The add button clicked next sits in the source_qq section, so that section has to be
        // visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.source_qq).getVisibility());
        a.findViewById(R.id.qq_add_bookrack).performClick();
        // The label and clickability change as soon as the click runs, while the server row
        // appears later, so only the server check is polled.
        assertEquals(a.getString(R.string.has_been_bookrack), text(R.id.qq_add_bookrack));
        assertFalse(a.findViewById(R.id.qq_add_bookrack).isClickable());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shelfRow(user, 1002) != null;
            }
        });
    }

    @Test
    public void tryReadOpensTheBookInTheReader() throws Exception {
        open(1002);
        // Try-read works as a guest; the reader gets the VIEW action and a BookInfo with isTryRead
        // 1.
        a.findViewById(R.id.qq_try_read).performClick();
        Intent reader = nextScreen();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("android.fbreader.action.VIEW", reader.getAction());
        BookInfo book = (BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ");
        assertEquals(1002, book.bookId);
        assertEquals(1, book.isTryRead);
    }

    @Test
    public void readFreeOffersToResumeTheServersReadingPosition() throws Exception {
        LoginResult user = TestServer.signIn("13909090002");
        // Two positions are uploaded first: 35.0 for book 1001 at chapter 100102 and position
        // "3,0,0", and 60.0 for book 1004 with chapter 0.
        post(user, "app/content/bookrack/uploadReadProcess", "{\"userId\":\"" + user.userId + "\",\"list\":["
                + "{\"bookId\":1001,\"readNum\":35.0,\"lastReadTime\":5,\"readPosition\":\"3,0,0\",\"lastChapterId\":100102},"
                + "{\"bookId\":1004,\"readNum\":60.0,\"lastReadTime\":5,\"readPosition\":\"7,0,0\",\"lastChapterId\":0}]}");
        open(1001);
        a.findViewById(R.id.free_read).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tip formats readNum as a percentage, so 35.0 appears as "35.0%".
        assertEquals(a.getString(R.string.book_progress_tip, "35.0%"),
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Confirming carries the server's chapter id and position into the BookInfo the reader
        // gets.
        dialog.findViewById(R.id.dialog_comfirm).performClick();
        BookInfo resumed = (BookInfo) nextScreen().getSerializableExtra("INTENT_FLAG_OBJ");
        assertEquals(100102, resumed.lastReadChapterId);
        assertEquals("3,0,0", resumed.readPosition);

        // an epub needs no chapter; declining starts from the beginning
        open(1004);
        a.findViewById(R.id.free_read).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
        BookInfo fromStart = (BookInfo) nextScreen().getSerializableExtra("INTENT_FLAG_OBJ");
        assertEquals(1004, fromStart.bookId);
        // Declining drops the server position, even though 60.0 was uploaded for this book: the
        // position is empty and readNum is 0.
        assertEquals("", fromStart.readPosition);
        assertEquals(0f, fromStart.readNum, 0f);
    }

    @Test
    public void buyOpensTheBuyPageWithTheBooksPrice() throws Exception {
        TestServer.signIn("13909090003");
        open(1005);
        // The download button on a paid book opens BuyBookActivity; the price 800 for book 1005
        // comes from the server's book data.
        a.findViewById(R.id.qq_download).performClick();
        Intent buy = nextScreen();
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        BookInfoBean book = (BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ");
        assertEquals(1005, book.bookId);
        assertEquals(800, book.totalPrice);
    }

    @Test
    public void borrowingNeedsAValidReadingCard() throws Exception {
        LoginResult user = TestServer.signIn("13909090004");
        open(1003);
        // The card check is asynchronous, so the test waits until the label shows
        // no_open_monthly_borrow before clicking it.
        waitForText(R.id.monthly_privileges, R.string.no_open_monthly_borrow);
        assertEquals(View.VISIBLE, a.findViewById(R.id.monthly_privileges).getVisibility());
        a.findViewById(R.id.monthly_privileges).performClick();
        assertEquals(BuyCardActivity.class.getName(), nextScreen().getComponent().getClassName());

        // Setting validated by hand does not get the borrow through: the click still leads to
        // BuyCardActivity and the state ends as isNotVip.
        RApplication.vipCardInvalidType = RApplication.VipCardInvalidType.validated;
        a.findViewById(R.id.jv_borrow_read).performClick();
        assertEquals(BuyCardActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(RApplication.VipCardInvalidType.isNotVip, RApplication.vipCardInvalidType);

        // the user buys a card and comes back: the page asks again and offers the borrow
        TestMoney.creditBalance(TestServer.get(), user.userId, 1500);
        long orderNo = post(user, "app/operation/order/create", "{\"items\":[{\"itemId\":501,\"itemNum\":1,\"itemType\":4}]}")
                .getAsJsonObject().get("orderNo").getAsLong();
        post(user, "app/pay/bill/launch", "{\"amount\":\"1500\",\"billType\":\"0\",\"channel\":\"0\",\"orderNo\":\"" + orderNo + "\"}");
        // Pausing and resuming makes the page check the card again; the label then turns to
        // open_monthly_borrow and the button to borrow_read.
        controller.pause().resume();
        waitForText(R.id.monthly_privileges, R.string.open_monthly_borrow);
        assertEquals(a.getString(R.string.borrow_read), text(R.id.jv_borrow_read));
        a.findViewById(R.id.jv_borrow_read).performClick();
        Intent reader = nextScreen();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // A borrow marks both the BookInfo handed to the reader and the user's server shelf row
        // with isBorrow 1.
        assertEquals(1, ((BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ")).isBorrow);
        assertEquals(1, shelfRow(user, 1003).get("isBorrow").getAsInt());
    }

    @Test
    public void borrowErrorCodes() throws Exception {
        TestServer.signIn("13909090005");
        open(1003);
        // 63030: the card has run out
        a.borrowInvalidate(63030, "");
        assertEquals(RApplication.VipCardInvalidType.invalidated, RApplication.vipCardInvalidType);
        assertEquals(BuyCardActivity.class.getName(), nextScreen().getComponent().getClassName());

        // 61019: the server no longer knows the login; it is dropped here too and the page closes
        LoginResult stale = new LoginResult();
        stale.userId = RApplication.userID;
        stale.token = "expired";
        UserModel.getInstance().saveLoginResult(stale);
        a.findViewById(R.id.jv_borrow_read).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(0, RApplication.userID);
        assertNull(UserModel.getInstance().getLocalLoginResult());
    }

    @Test
    public void aGuestIsSentToLoginForTheCardBorrowAndBuy() throws Exception {
        // As a guest, each of the three buttons opens LoginActivity; each nextScreen call consumes
        // one of those starts.
        open(1003);
        a.findViewById(R.id.monthly_privileges).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        a.findViewById(R.id.jv_borrow_read).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        a.findViewById(R.id.jv_download).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void anUnknownBookShowsTheErrorPage() throws Exception {
        // Book 999 is not on the server, so the error view is visible and the details are GONE.
        open(999);
        assertEquals(View.VISIBLE, a.findViewById(R.id.http_error).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.book_details).getVisibility());
    }
}
