package com.alvavex.readerlib.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenStoreBookTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the book's details page, clicks the given read button and starts the reader it asks for. */
    static ActivityController<FBReader> openFromDetails(long bookId, int button) throws Exception {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBookDetails(search, bookId, 2);
        final SearchBookDetailsActivity d = Robolectric.buildActivity(SearchBookDetailsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.findViewById(R.id.book_details).getVisibility() == View.VISIBLE;
            }
        });
        d.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(d).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(d).getNextStartedActivity();
        return Robolectric.buildActivity(FBReader.class, intent).setup();
    }

    @Test
    public void aFreeTxtBookOpensAtItsFirstChapter() throws Exception {
        TestServer.signIn("13800001001");
        final FBReader reader = openFromDetails(1001, R.id.free_read).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        FBReaderApp app = reader.myFBReaderApp;
        assertEquals(1001, app.mBookRackInfo.bookId);
        assertEquals(4, app.mTotalChapterCount);
        assertEquals(0, app.mCurentChapterIndex);
        assertTrue(app.getViewWidget().getTextWidget().getText().toString().startsWith(ch(app, 0).chapterName));
        for (ChapterInfo c : app.mTotalChapterInfos) {
            assertTrue(c.chapterName, new File(c.savePath).isFile());
        }

        // the chapter read is kept, and opening the book again from the shelf returns to it
        app.getViewWidget().getTextWidget().performClick();
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        assertEquals(3, app.mCurrentChapterInfo.chapterSerialNumber);
        BookRackInfo row = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", 1001)).get(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToLoading(shelf, ObjectUitls.bookRackInfo2BookInfo(row));
        final FBReader again = Robolectric.buildActivity(FBReader.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.myFBReaderApp.Model != null;
            }
        });
        assertEquals(3, again.myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber);
    }

    private static ChapterInfo ch(FBReaderApp app, int i) {
        return app.mTotalChapterInfos.get(i);
    }

    @Test
    public void anUnpaidChapterStopsAtThePurchasePanel() throws Exception {
        TestServer.signIn("13800001002");
        final FBReader reader = openFromDetails(1002, R.id.qq_try_read).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        FBReaderApp app = reader.myFBReaderApp;
        assertEquals(2, app.mTotalChapterCount);
        assertEquals(2, app.mValidateChapterTotalCount);
        app.getViewWidget().getTextWidget().performClick();
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber == 2;
            }
        });
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(reader).peekNextStartedActivity() != null;
            }
        });
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1002, ((BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void anEpubIsDownloadedDecodedAndOpened() throws Exception {
        TestServer.signIn("13800001003");
        final FBReader reader = openFromDetails(1004, R.id.free_read).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        assertEquals(2, reader.myFBReaderApp.mBookRackInfo.fileFormat);
        assertTrue(reader.myFBReaderApp.Model.Book.getPath().endsWith(".epub"));
        assertTrue(reader.myFBReaderApp.getViewWidget().getTextWidget().getText().length() > 0);
    }
}
