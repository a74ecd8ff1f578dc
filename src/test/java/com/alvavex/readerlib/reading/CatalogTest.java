/*
 * Tests the catalogue and bookmark and note sync between the reader and the server, using
 * ReadingKit to open a book in FBReader, show its menu, open the catalogue, idle and post to the
 * server as a user. serverMarks re-posts the server's bookmark query for book 1001 until the list
 * reaches an expected size, and each test moves to another chapter before checking it. The first
 * test adds, follows and deletes a bookmark. The second pulls a server note into the notes tab and
 * pushes an edit back. The third buys book 1002 while it is open and checks that the catalogue's
 * download button stores all five chapters as files.
 */
package com.alvavex.readerlib.reading;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.reader.CatalogActivity;
import com.alvavex.readerlib.modules.reader.EditNoteActivity;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.reading.ReadingKit.idle;
import static com.alvavex.readerlib.reading.ReadingKit.itemOf;
import static com.alvavex.readerlib.reading.ReadingKit.menu;
import static com.alvavex.readerlib.reading.ReadingKit.nextScreen;
import static com.alvavex.readerlib.reading.ReadingKit.openBook;
import static com.alvavex.readerlib.reading.ReadingKit.openCatalog;
import static com.alvavex.readerlib.reading.ReadingKit.post;
import static com.alvavex.readerlib.reading.ReadingKit.shown;
import static com.alvavex.readerlib.reading.ReadingKit.waitFor;
import static com.alvavex.readerlib.reading.ReadingKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The store reader's catalogue (CatalogActivity) and its bookmark sync with the server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private static void serverMarks(final LoginResult user, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The bookId is sent as a string in the JSON body, and the count is the size of
                // the data array.
                return post(user, "app/content/bookmark/getListByUser", "{\"bookId\":\"1001\"}").getAsJsonArray("data").size() == count;
            }
        });
    }

    @Test
    public void aBookmarkSyncsAndTheCatalogueOpensAChapterAndDeletesTheBookmark() throws Exception {
        LoginResult user = TestServer.signIn("13800001020");
        // Opens book 1001 through its free_read button and keeps the controller so later catalogue
        // results can be fed back with newIntent.
        ActivityController<FBReader> rc = openBook(1001, R.id.free_read);
        final FBReader reader = rc.get();
        idle(3000); // the opening's own sync with the server's (empty) bookmarks ends first
        menu(reader);
        // Adds a bookmark at the current reading position.
        reader.findViewById(R.id.reader_menu_panel_bookmark).performClick();
        // opening the next chapter syncs the bookmarks
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        serverMarks(user, 1);

        CatalogActivity catalog = openCatalog(reader);
        View decor = catalog.getWindow().getDecorView();
        // Chapter names are taken from the reader's own chapter list, so the catalogue must at
        // least list the first one.
        assertNotNull(withText(decor, reader.myFBReaderApp.mTotalChapterInfos.get(0).chapterName));
        // Clicking the third chapter (index 2) makes the catalogue start an intent. Passing it to
        // the reader must move it to chapterSerialNumber 3, so serial numbers here count from 1.
        itemOf(withText(decor, reader.myFBReaderApp.mTotalChapterInfos.get(2).chapterName)).performClick();
        rc.newIntent(nextScreen(catalog));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber == 3;
            }
        });

        catalog = openCatalog(reader);
        ((FragmentTabHost) catalog.findViewById(R.id.catalog_tab_host)).setCurrentTab(2);
        idle(500);
        ListView marks = (ListView) catalog.findViewById(R.id.catalog_bookmark_lv);
        assertEquals(1, marks.getCount());
        // Calls the long-click listener directly with the first row, position 0 and id 0 to open
        // the delete popup.
        marks.getOnItemLongClickListener().onItemLongClick(marks, marks.getChildAt(0), 0, 0);
        shown(R.id.popup_del).performClick();
        menu(reader);
        reader.findViewById(R.id.reader_menu_panel_chapter_pre).performClick();
        // The deletion reaches the server only with the next chapter change, here to the previous
        // chapter, after which the server must hold 0 bookmarks.
        serverMarks(user, 0);
    }

    @Test
    public void aNoteOnTheServerIsPulledIntoTheNotesTabAndAnEditGoesBack() throws Exception {
        final LoginResult user = TestServer.signIn("13800001021");
        // Seeds the server with a type 1 entry carrying note text for chapter 100101 before the
        // book opens, so the opening sync pulls it in.
        post(user, "app/content/bookmark/sync", "{\"list\":[{\"bookId\":1001,\"chapterId\":100101,\"clientMarkId\":9,"
                + "\"type\":1,\"noteContent\":\"云端的想法\",\"originalContent\":\"拾遗号是一艘老船\",\"isDelete\":0}]}");
        FBReader reader = openBook(1001, R.id.free_read).get();
        idle(3000);
        CatalogActivity catalog = openCatalog(reader);
        ((FragmentTabHost) catalog.findViewById(R.id.catalog_tab_host)).setCurrentTab(1);
        idle(500);
        assertNotNull(withText(catalog.getWindow().getDecorView(), "云端的想法"));

        // EditNoteActivity edits the note; the next sync carries the edit to the server
        Bookmark note = reader.getCollection().bookmarks(new BookmarkQuery(reader.myFBReaderApp.Model.Book, 1, 50, 0, 0)).get(0);
        Intent edit = new Intent(reader, EditNoteActivity.class);
        FBReaderIntents.putBookmarkExtra(edit, note);
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_note_note)).setText("改过的想法");
        editor.findViewById(R.id.edit_note_finish).performClick();
        idle(300);
        menu(reader);
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the first entry of the server's list is checked, since the server holds
                // just this one note.
                return "改过的想法".equals(post(user, "app/content/bookmark/getListByUser", "{\"bookId\":\"1001\"}")
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("noteContent").getAsString());
            }
        });
    }

    @Test
    public void theCatalogueDownloadsTheChaptersBoughtSinceTheBookWasOpened() throws Exception {
        LoginResult user = TestServer.signIn("13800001022");
        // Opens book 1002 through its try-read button before buying it, so the reader starts with
        // the book unbought.
        FBReader reader = openBook(1002, R.id.qq_try_read).get();
        // The credit of 100000 lets the order for item 1002 (itemType 1) be paid, and launching
        // the bill with the returned orderNo completes the purchase.
        TestMoney.creditBalance(TestServer.get(), user.userId, 100000);
        long orderNo = post(user, "app/operation/order/create", "{\"items\":[{\"itemId\":1002,\"itemNum\":1,\"itemType\":1}]}")
                .getAsJsonObject("data").get("orderNo").getAsLong();
        post(user, "app/pay/bill/launch", "{\"billType\":\"0\",\"channel\":\"0\",\"orderNo\":\"" + orderNo + "\"}");

        final CatalogActivity catalog = openCatalog(reader);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The catalogue must list all five chapters of book 1002 before the download is
                // started.
                return catalog.mChapterInfos.size() == 5;
            }
        });
        idle(500);
        catalog.findViewById(R.id.tv_download_purchased_chapter).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                // Counts chapters of book 1002 in the local database whose savePath names an
                // existing file. The wait ends only when all five are on disk.
                for (ChapterInfo c : RApplication.getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("bookId", 1002))) {
                    n += c.savePath != null && new File(c.savePath).isFile() ? 1 : 0;
                }
                return n == 5;
            }
        });
    }
}
