/*
 * Drives the store's FBReader-based reader end to end under Robolectric against the test server.
 * Each test signs in, opens a book from its details page through ReadingKit.openBook, and checks
 * what the reader loaded. The TXT test also reopens the book from its shelf row in the local
 * database, to show the chapter being read was kept. The paid-book test follows next-chapter
 * clicks until the purchase screen starts. The EPUB test checks only the file type and that text
 * was laid out.
 */
package com.alvavex.readerlib.reading;

import android.app.Activity;
import android.content.Intent;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.reading.ReadingKit.menu;
import static com.alvavex.readerlib.reading.ReadingKit.nextScreen;
import static com.alvavex.readerlib.reading.ReadingKit.openBook;
import static com.alvavex.readerlib.reading.ReadingKit.reader;
import static com.alvavex.readerlib.reading.ReadingKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenStoreBookTest {

    @Test
    public void aTxtBookOpensItsDownloadedChaptersAndReturnsToTheChapterRead() throws Exception {
        TestServer.signIn("13800001001");
        // openBook clicks the chosen read button on the details page and returns only once the
        // reader's Model is set, so the book is already open here.
        FBReader reader = openBook(1001, R.id.free_read).get();
        FBReaderApp app = reader.myFBReaderApp;
        // Book 1001 must come with four chapters, and the first page must begin with the first
        // chapter's name. Every chapter must already exist as a saved file, so the whole book was
        // downloaded before it opened.
        assertEquals(4, app.mTotalChapterCount);
        assertTrue(app.getViewWidget().getTextWidget().getText().toString().startsWith(app.mTotalChapterInfos.get(0).chapterName));
        for (ChapterInfo c : app.mTotalChapterInfos) {
            assertTrue(new File(c.savePath).isFile());
        }
        // Opening the menu and then clicking next-chapter twice moves from serial 1 to serial 3 (1
        // + 2).
        menu(reader);
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        assertEquals(3, app.mCurrentChapterInfo.chapterSerialNumber);

        // Reopens the book the way the shelf does: the saved row for book 1001 is converted to a
        // book and passed to jumpToLoading from a bare activity. The reader started by that intent
        // must resume on chapter 3, which shows the chapter read was stored in the row.
        BookRackInfo row = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class).whereEquals("bookId", 1001)).get(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToLoading(shelf, ObjectUitls.bookRackInfo2BookInfo(row));
        assertEquals(3, reader(shadowOf(shelf).getNextStartedActivity()).get().myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber);
    }

    @Test
    public void anUnpaidChapterStopsAtThePurchasePanel() throws Exception {
        TestServer.signIn("13800001002");
        // The try-read button opens book 1002 with two validated chapters. The first next-chapter
        // click can therefore still land on chapter 2, while the second goes past them.
        final FBReader reader = openBook(1002, R.id.qq_try_read).get();
        assertEquals(2, reader.myFBReaderApp.mValidateChapterTotalCount);
        menu(reader);
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        // The chapter change finishes asynchronously, so the test waits for serial 2 before
        // clicking again.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber == 2;
            }
        });
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        // Going past the validated chapters starts BuyBookActivity instead of turning the page.
        // The book travels as a serialized BookInfoBean under INTENT_FLAG_OBJ.
        Intent buy = nextScreen(reader);
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1002, ((BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void anEpubIsDownloadedDecodedAndOpened() throws Exception {
        TestServer.signIn("13800001003");
        FBReaderApp app = openBook(1004, R.id.free_read).get().myFBReaderApp;
        // A path ending in .epub shows the downloaded file was opened as an EPUB. Non-empty widget
        // text shows it was decoded and laid out.
        assertTrue(app.Model.Book.getPath().endsWith(".epub"));
        assertTrue(app.getViewWidget().getTextWidget().getText().length() > 0);
    }
}
