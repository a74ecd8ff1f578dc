/*
 * Covers the home screen's first-level shelf FLBookRackViewM and the second-level
 * SLBookRackActivity. open builds HomeActivity and takes the shelf as the first child of the first
 * fragment's view. Tests seed the server through post and the local LiteOrm database, then poll
 * with TestServer.idleUntil until the views reflect that data. Next they click books,
 * recommendations, the head sentence and buttons, and check the started intents. The grid helpers
 * read the RecyclerView that is the ViewPager's first child, and delete long-presses position 1,
 * ticks more positions and confirms.
 */
package com.alvavex.readerlib.view;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.modules.books.VIPAreaActivity;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.modules.localbook.LocalBookActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-level shelf (FLBookRackViewM and its ShelfViews, the home screen's first tab) and the second-level one. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    private HomeActivity home;
    private FLBookRackViewM shelf;
    private SLBookRackActivity a;

    /** Posts to the stand-in as the user of the token. */
    private static JsonObject post(String token, String path, String json) throws Exception {
        return TestServer.post(token, path, json);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Fragment 0 is the first tab and child 0 of its view is the shelf; if the layout changes,
        // this cast fails.
        shelf = (FLBookRackViewM) ((ViewGroup) home.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
    }

    @Test
    public void shelfShowsBooksSentenceAndPicksAndOpensScreens() throws Exception {
        final LoginResult user = TestServer.signIn("13800000702");
        // The books go on the server shelf before the home screen is built, so the shelf loads
        // them at start.
        for (long id : new long[]{1001, 1002, 1005}) {
            post(user.token, "app/content/bookrack/addBook", "{\"bookId\":" + id + "}");
        }
        open();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All four conditions are polled together: the third slot's label, the head
                // sentence, three recommendations, and a progress object for book 1005 on the
                // server, which shows the shelf uploaded reading progress.
                return text(shelf.findViewById(R.id.sv_shelf_thr), R.id.tv_custom).equals("未读")
                        && text(shelf, R.id.tv_shelf_head).equals("星海很大，但总有人记得回家的路。")
                        && ((RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend)).getChildCount() == 3
                        // the synced books' reading progress went up
                        && post(user.token, "app/content/bookrack/getBookReadProcess", "{\"bookId\":1005}").get("data").isJsonObject();
            }
        });
        shelf.findViewById(R.id.sv_shelf_fir).performClick();
        // The first slot opens a book whose JSON carries one of the three ids, all of which begin
        // with "100".
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("INTENT_FLAG_OBJ").contains("\"bookId\":100"));
        ((RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend)).getChildAt(0).performClick();
        // A recommendation opens the push path, type 7.
        assertEquals(7, shadowOf(home).getNextStartedActivity().getIntExtra("INTENT_FLAG_TYPE", 0));

        // the sentence opens its page with the user's token; refresh moves on to the next sentence
        shelf.findViewById(R.id.tv_shelf_head).performClick();
        // The sentence's page address ends with the signed-in user's token.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9").endsWith("token=" + user.token));
        shelf.findViewById(R.id.ib_shelf_refresh).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shelf, R.id.tv_shelf_head).equals("原来什么也不做，也是一件需要学习的事。");
            }
        });
        shelf.findViewById(R.id.book_rack_image_vip).performClick();
        assertEquals(VIPAreaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingLocalBookIsOfferedForRemovalAndActionsGoUp() throws Exception {
        // Runs as a guest with one local book of source type 1 whose savePath does not exist on
        // disk.
        RApplication.userID = 0;
        BookRackInfo local = new BookRackInfo();
        local.bookSourceType = 1;
        local.bookName = "旧书";
        local.author = "TXT";
        local.coverUrl = "res:///" + R.mipmap.img_bookcover_template;
        local.savePath = "/nowhere/旧书.txt";
        RApplication.getLiteOrm().insert(local);
        // Twenty-one actions are queued locally; after the window gains focus the table must be
        // empty, which shows they were sent.
        for (int i = 0; i < 21; i++) {
            RApplication.getLiteOrm().insert(new UserActionInfo());
        }
        open();
        final View first = shelf.findViewById(R.id.sv_shelf_fir);
        assertEquals("旧书", text(first, R.id.tv_shelf_bookname_local));
        assertEquals("TXT", text(first, R.id.tv_custom));
        // the window's focus (as a device gives it) loads the rows a tap opens, and sends the actions
        shelf.onWindowFocusChanged(true);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the looper by 600 ms and taps the first slot, since the rows
                // a tap needs load only after focus; the loop ends when a CustomDialog is showing
                // and the action table is empty.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                first.performClick();
                return ShadowDialog.getLatestDialog() instanceof CustomDialog
                        && RApplication.getLiteOrm().query(UserActionInfo.class).isEmpty();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        // Confirming marks the local row with isDel 1 instead of deleting it.
        assertEquals(1, RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class).whereEquals("bookSourceType", 1)).get(0).isDel);
    }

    private RecyclerView grid() {
        return (RecyclerView) ((ViewPager) a.findViewById(R.id.vp_slbook)).getChildAt(0);
    }

    private void waitForGrid(final int count) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid() != null && grid().getChildCount() == count;
            }
        });
    }

    /** Long-presses the first book, ticks the others given and deletes the selection. */
    private void delete(int... others) {
        // One second of looper time lets pending posts finish first; position 1 is the first book
        // because position 0 is the local-books entry, and delCountTv must read 1 plus the count
        // of extra ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid().getChildAt(1).performLongClick();
        for (int i : others) {
            grid().getChildAt(i).findViewById(R.id.delete_checkbox).performClick();
        }
        assertEquals("" + (1 + others.length), ((TextView) a.findViewById(R.id.delCountTv)).getText().toString());
        a.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
    }

    /** The second-level shelf: SLBookRackActivity. */
    @Test
    public void gridOpensBooksAndDeletesThem() throws Exception {
        LoginResult user = TestServer.signIn("13800000703");
        long[] ids = {1001, 1002, 1005};
        for (int i = 0; i < ids.length; i++) {
            post(user.token, "app/content/bookrack/addBook", "{\"bookId\":" + ids[i] + "}");
            BookRackInfo info = new BookRackInfo();
            info.userId = user.userId;
            info.bookId = ids[i];
            info.bookName = "书" + ids[i];
            // lastReadTime 100, 99, 98 orders the grid as 1001, 1002, 1005 after the local-books
            // entry at position 0, which is why child 2 shows 1002.
            info.lastReadTime = 100 - i;
            RApplication.getLiteOrm().insert(info);
        }
        a = Robolectric.buildActivity(SLBookRackActivity.class).setup().get();
        // Four children: the local-books entry plus the three books.
        waitForGrid(4);
        assertEquals("书1002", ((TextView) grid().getChildAt(2).findViewById(R.id.second_bookname)).getText().toString());
        grid().getChildAt(0).performClick();
        // Child 0 is the local-books entry and opens LocalBookActivity.
        assertEquals(LocalBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        grid().getChildAt(2).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(1002L, ((BookInfo) read.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);

        // Deletes position 1, book 1001: the local row gets isDel 1 and isUpload 1 and the server
        // list drops it, while 1002 stays.
        delete();
        waitForGrid(3);
        assertEquals(View.GONE, a.findViewById(R.id.ib_delete).getVisibility());
        BookRackInfo gone = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class).whereEquals("bookId", 1001)).get(0);
        assertEquals(1, gone.isDel);
        assertEquals(1, gone.isUpload);
        String list = post(user.token, "app/content/bookrack/getBookList", "{}").toString();
        assertTrue(list.contains("1002") && !list.contains("1001"));
        // with the last books gone only the local-books entry stays
        delete(2);
        waitForGrid(1);
    }
}
