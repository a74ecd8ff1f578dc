/*
 * Robolectric tests of MyBooksActivity's shelf grid. Books saved in LiteOrm become tiles behind
 * one leading tile that opens LocalBookActivity. Choosing a tile by long press and confirming the
 * delete marks its row isDel; isUpload is set only when the server accepts the removal, as the
 * offline test shows.
 */
package com.alvavex.readerlib.modules.books;

import android.support.v7.widget.RecyclerView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.localbook.LocalBookActivity;
import com.google.gson.JsonElement;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBooksActivityTest {
    private MyBooksActivity a;
    private RecyclerView rv;

    @Before
    public void server() {
        TestServer.get();
    }

    /** A shelf row on this device, as the shelf's sync leaves it. */
    private static void save(long userId, long bookId) {
        BookRackInfo b = new BookRackInfo();
        b.userId = userId;
        b.bookId = bookId;
        // Setting lastReadTime to the book id fixes the display order: book 1002 counts as read
        // more recently than book 1001.
        b.lastReadTime = bookId;
        RApplication.getLiteOrm().save(b);
    }

    private static BookRackInfo row(long userId, long bookId) {
        // Returns the first row matching both user and book, and throws if there is none.
        return (BookRackInfo) RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                .whereEquals("userId", userId).whereAppendAnd().whereEquals("bookId", bookId)).get(0);
    }

    private void waitForTiles(final int tiles) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nothing lays out the list by itself here; measuring and laying it out at 1080 by
                // 1920 makes the RecyclerView bind its children, so the child count matches only
                // once every tile is bound.
                rv.measure(0, 0);
                rv.layout(0, 0, 1080, 1920);
                return rv.getAdapter().getItemCount() == tiles && rv.getChildCount() == tiles;
            }
        });
    }

    private void open(int tiles) throws Exception {
        a = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        rv = (RecyclerView) a.findViewById(R.id.my_books_rv);
        waitForTiles(tiles);
    }

    /** Chooses a tile with a long press and confirms the delete. */
    private void deleteTile(int index) {
        rv.getChildAt(index).performLongClick();
        a.findViewById(R.id.my_books_title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
    }

    /**
     * Returns only the reply's "data" member, sent with the user's token.
     */
    public static JsonElement post(LoginResult user, String path, String json) throws Exception {
        return TestServer.post(user.token, path, json).get("data");
    }

    private static String shelf(LoginResult user) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Joins the ids on the server shelf with spaces, so "1001" means exactly one book is left.
        for (JsonElement e : post(user, "app/content/bookrack/getBookList", "{\"pNo\":1,\"pSize\":0}").getAsJsonObject().getAsJsonArray("list")) {
            ids.append(e.getAsJsonObject().get("bookId").getAsLong()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void tilesOpenTheLocalBooksOrTheReaderAndChosenOnesAreDeleted() throws Exception {
        final LoginResult user = TestServer.signIn("13800000801");
        post(user, "app/content/bookrack/addBook", "{\"bookId\":1001}");
        post(user, "app/content/bookrack/addBook", "{\"bookId\":1002}");
        save(user.userId, 1001);
        save(user.userId, 1002);
        // Two saved books plus the local-books tile make three tiles.
        open(3);
        rv.getChildAt(0).performClick();
        assertEquals(LocalBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // newest read first
        rv.getChildAt(1).performClick();
        // Tile 1 is book 1002 because of the lastReadTime ordering set in save.
        assertEquals(1002, ((BookInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("INTENT_FLAG_OBJ")).bookId);

        // Deleting tile 1 removes book 1002; the wait ends once the server shelf holds only 1001
        // and two tiles remain.
        deleteTile(1);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1001".equals(shelf(user)) && rv.getAdapter().getItemCount() == 2;
            }
        });
        // The row stays on the device marked deleted, and isUpload 1 records that the server
        // accepted the removal.
        assertEquals(1, row(user.userId, 1002).isDel);
        assertEquals(1, row(user.userId, 1002).isUpload);
    }

    @Test
    public void offlineTheBooksLeaveTheDeviceAndWaitForTheUpload() throws Exception {
        LoginResult user = TestServer.signIn("13800000804");
        save(user.userId, 1001);
        String server = RApplication.BASE_URL;
        // Nothing listens on port 1 of the loopback address, so every request fails; the finally
        // block restores the address for later tests.
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        try {
            // One saved book plus the local-books tile makes two tiles; the delete still removes
            // the tile without the server.
            open(2);
            deleteTile(1);
            waitForTiles(1);
        } finally {
            RApplication.BASE_URL = server;
        }
        assertEquals(1, row(user.userId, 1001).isDel);
        // isUpload stays 0, so the deleted row is still waiting to be uploaded.
        assertEquals(0, row(user.userId, 1001).isUpload);
    }
}
