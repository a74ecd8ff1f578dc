/*
 * Exercises ReaderActivity and its ReaderView, the TXT reader that reads chapter files the store
 * reader downloaded. Most tests therefore call openBook first to fetch the chapters and save the
 * shelf row, and then call open on the same book. The fields c, rv, x and w are set by open and
 * used by the touch helpers, and the tests destroy the old controller before reopening. Bookmarks
 * and underlined notes are checked both in the view and on the test server, whose list endpoints
 * are polled until the background upload or delete has landed. The last two tests build
 * OperatePopupWindow and ReaderView directly, with no server.
 */
package com.alvavex.readerlib.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.NoteActivity;
import com.alvavex.readerlib.ui.ReaderActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.OperatePopupWindow;
import com.alvavex.readerlib.view.ReaderView;
import com.google.gson.JsonArray;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.reading.ReadingKit.idle;
import static com.alvavex.readerlib.reading.ReadingKit.itemOf;
import static com.alvavex.readerlib.reading.ReadingKit.nextScreen;
import static com.alvavex.readerlib.reading.ReadingKit.openBook;
import static com.alvavex.readerlib.reading.ReadingKit.post;
import static com.alvavex.readerlib.reading.ReadingKit.shown;
import static com.alvavex.readerlib.reading.ReadingKit.waitFor;
import static com.alvavex.readerlib.reading.ReadingKit.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own TXT reader, opened on chapters the store reader downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    /**
     * Controller of the ReaderActivity that open started last. The tests drive its lifecycle and
     * hand activity results back through it.
     */
    private ActivityController<ReaderActivity> c;
    /**
     * The activity's page view; touch, tap and the waits in open all act on it.
     */
    private ReaderView rv;
    /**
     * x is 25dp converted to pixels (density × 25), a point near the left margin where long
     * presses select text. w is the screen width in pixels, so w / 2 is the centre tap that opens
     * the menu and w - 10 is a point at the right edge.
     */
    private float x, w;

    /**
     * Finds the shelf row for this book and the current user. The userId filter matters because
     * several accounts can have rows for one book. It then builds ReaderActivity from the intent
     * jumpToReader started. get(0) throws if openBook never saved the row.
     */
    private void open(long bookId) throws Exception {
        BookRackInfo row = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", bookId).whereAppendAnd().whereEquals("userId", RApplication.userID)).get(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToReader(shelf, ObjectUitls.bookRackInfo2BookInfo(row));
        c = Robolectric.buildActivity(ReaderActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        rv = (ReaderView) c.get().findViewById(R.id.reader_content);
        w = rv.getResources().getDisplayMetrics().widthPixels;
        x = 25 * rv.getResources().getDisplayMetrics().density;
        // Each poll draws first, so getEndPos reflects a laid-out page. A positive end means text
        // is showing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                draw(rv);
                return rv.getEndPos() > 0;
            }
        });
        // Lets the screen's delayed posts run before the test starts touching it.
        idle(1000);
    }

    /**
     * Renders the view into a screen-sized ARGB_8888 bitmap. The tests call this wherever the page
     * must be laid out before positions are read or a touch is judged.
     */
    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getResources().getDisplayMetrics().widthPixels,
                v.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Builds one event with both down and event time set to now and no meta state, and dispatches
     * it straight to rv.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Draws first so the tap is judged against the current page. Down and up then go to the same
     * point with no time between, which counts as a tap; a centre tap opens the menu.
     */
    private void tap(float x, float y) {
        draw(rv);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Fetches the user's list for book 1001, page 1 with up to 100 entries, and returns data.list.
     * what is the path segment, bookmark or note.
     */
    private static JsonArray serverList(LoginResult user, String what) throws Exception {
        return post(user, "app/content/" + what + "/getListByUser", "{\"bookId\":\"1001\",\"pNo\":\"1\",\"pSize\":\"100\"}")
                .getAsJsonObject("data").getAsJsonArray("list");
    }

    /** Waits until the one local bookmark or note is uploaded and the server holds it. */
    private static void uploaded(final LoginResult user, final Class<?> table, final String what) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A row with uploadTag 1 is one the upload has marked done. The condition needs
                // exactly one such row and exactly one server entry, so a duplicate on either side
                // keeps it waiting until waitFor times out.
                List<?> rows = RApplication.getLiteOrm().query(new QueryBuilder(table).where("bookId = 1001 and uploadTag = 1"));
                return rows.size() == 1 && serverList(user, what).size() == 1;
            }
        });
    }

    /**
     * Polls until the user's list on the server is empty, that is, until the delete has reached
     * it. waitFor fails after 15 seconds.
     */
    private static void gone(final LoginResult user, final String what) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverList(user, what).size() == 0;
            }
        });
    }

    @Test
    public void keepsBookmarksAndUnderlinesWithTheirNotesHereAndOnTheServer() throws Exception {
        final LoginResult user = TestServer.signIn("13800001010");
        openBook(1001, R.id.free_read);
        open(1001);
        // A freshly opened book starts at offset 0. The centre tap then opens the menu, whose
        // bookmark checkbox marks this page.
        assertEquals(0, rv.getBeginPos());
        tap(w / 2, 300);
        shown(R.id.cb_popups_bookmark).performClick();
        uploaded(user, BookMarkInfo.class, "bookmark");

        // a long press selects the line; a touch elsewhere ends the selection and keeps it as a note
        touch(MotionEvent.ACTION_DOWN, x, 20);
        // Holding for a second between down and up makes this a long press on the top text, which
        // selects the line.
        idle(1000);
        touch(MotionEvent.ACTION_UP, x, 20);
        // The tap near the right edge, lower down, ends the selection, and the line is kept as an
        // underline, uploaded as a note.
        touch(MotionEvent.ACTION_DOWN, w - 10, 400);
        touch(MotionEvent.ACTION_UP, w - 10, 400);
        uploaded(user, ReadNoteInfo.class, "note");

        // Destroying and reopening shows that the bookmark and underline come back with the new
        // activity, not just in the old view.
        c.pause().stop().destroy();
        open(1001);
        assertEquals(1, rv.getMarks().size());
        assertEquals(1, rv.getSigns().size());

        // the selection menu writes a thought on the underline in NoteActivity, then deletes it
        tap(x, 20);
        shown(R.id.tv_popup_operate_note).performClick();
        Intent toNote = nextScreen(c.get());
        // NoteActivity is built from the intent the reader started. Its result is handed back by
        // hand through receiveResult, because the two activities are built separately.
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, toNote).setup().get();
        ((EditText) note.findViewById(R.id.tv_note_idea)).setText("想法");
        note.findViewById(R.id.ibtn_note_finish).performClick();
        shadowOf(c.get()).receiveResult(toNote, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        // The thought reaches the server asynchronously, so the test polls until the first note's
        // noteThought equals the typed text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "想法".equals(serverList(user, "note").get(0).getAsJsonObject().get("noteThought").getAsString());
            }
        });
        // Tapping the same underline again labels the sign item delete, since the line is already
        // underlined. Clicking it removes the underline.
        tap(x, 20);
        TextView delete = (TextView) shown(R.id.tv_popup_operate_sign);
        assertEquals(c.get().getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // The activity is destroyed before polling, so the delete must reach the server even
        // though the screen is gone.
        c.pause().stop().destroy();
        gone(user, "note");
    }

    @Test
    public void bookmarksAndNotesOnTheServerAreBroughtToANewDeviceForTheirUserAlone() throws Exception {
        LoginResult user = TestServer.signIn("13800001013");
        // Seeds one bookmark and one note (offsets 0 to 19 in chapter 100101) on the server before
        // the device has any rows. They can reach the view only through the sync on opening.
        post(user, "app/content/bookmark/add", "{\"bookId\":1001,\"chapterId\":100101,\"markContent\":\"第一章\",\"markLocation\":0}");
        post(user, "app/content/note/add", "{\"bookId\":1001,\"chapterId\":100101,\"noteStart\":0,\"noteEnd\":19,"
                + "\"originalContent\":\"第一章\",\"noteThought\":\"想法\"}");
        openBook(1001, R.id.free_read);
        open(1001);
        // That sync arrives after open returns, so the test waits instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getMarks().size() == 1 && rv.getSigns().size() == 1;
            }
        });

        // another user of the same device is shown none of them
        c.pause().stop().destroy();
        // A second account on the same device: open picks the row with the new userId, and the
        // view must show none of the first user's underlines.
        TestServer.signIn("13800001014");
        openBook(1001, R.id.free_read);
        open(1001);
        assertEquals(0, rv.getSigns().size());
    }

    /** Signs in, opens book 1001 to read free, bookmarks its first page and waits for the upload. */
    private LoginResult bookmarked(String phone) throws Exception {
        LoginResult user = TestServer.signIn(phone);
        openBook(1001, R.id.free_read);
        open(1001);
        tap(w / 2, 300);
        shown(R.id.cb_popups_bookmark).performClick();
        uploaded(user, BookMarkInfo.class, "bookmark");
        return user;
    }

    @Test
    public void theCatalogueOpensAChapterAndDeletesABookmark() throws Exception {
        LoginResult user = bookmarked("13800001012");

        tap(w / 2, 300);
        shown(R.id.rl_popups_catalog).performClick();
        Intent toCatalogue = nextScreen(c.get());
        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class, toCatalogue).setup().get();
        idle(500);
        // The catalogue receives the chapter list serialized under INTENT_FLAG_OBJ_LIST0. The
        // third entry's name is found on screen and its row is clicked. The intent the catalogue
        // then starts is delivered to the existing reader through newIntent, which must switch to
        // that chapter.
        ChapterInfo third = ((List<ChapterInfo>) toCatalogue.getSerializableExtra("INTENT_FLAG_OBJ_LIST0")).get(2);
        itemOf(withText(catalogue.getWindow().getDecorView(), third.chapterName)).performClick();
        c.newIntent(nextScreen(catalogue));
        assertEquals(third.chapterName, c.get().getChapterName());
        idle(500);

        tap(w / 2, 300);
        shown(R.id.rl_popups_catalog).performClick();
        toCatalogue = nextScreen(c.get());
        catalogue = Robolectric.buildActivity(CatalogueActivity.class, toCatalogue).setup().get();
        ((ViewPager) catalogue.findViewById(R.id.catalogue_viewpage)).setCurrentItem(0);
        idle(500);
        ((RecyclerView) catalogue.findViewById(R.id.boookmarks_recycleview)).getChildAt(0).performLongClick();
        shown(R.id.bookmark_popup_delete).performClick();
        // The catalogue's result is handed back by hand. It must leave the view with no marks, and
        // the server list must then empty.
        catalogue.onBackPressed();
        shadowOf(c.get()).receiveResult(toCatalogue, Activity.RESULT_OK, shadowOf(catalogue).getResultIntent());
        assertEquals(0, rv.getMarks().size());
        c.pause().stop().destroy();
        gone(user, "bookmark");
    }

    @Test
    public void aBookmarkDeletedBeforeTheServerAnswersIsNotBroughtBackByTheSync() throws Exception {
        // bookmarked leaves one uploaded bookmark. The activity is destroyed so that open starts a
        // new one.
        LoginResult user = bookmarked("13800001015");
        c.pause().stop().destroy();

        // a slow server (it answers nothing while its lock is held): the bookmark goes before the
        // chapters and marks of the opening arrive
        synchronized (TestServer.get()) {
            open(1001);
            tap(w / 2, 300);
            shown(R.id.cb_popups_bookmark).performClick();
        }
        idle(3000);
        assertEquals(0, rv.getMarks().size());
    }

    @Test
    public void theMenuSetsTheFontSizeBuysAndSharesTheBooksLink() throws Exception {
        TestServer.signIn("13800001011");
        openBook(1002, R.id.qq_try_read);
        open(1002);
        tap(w / 2, 300);
        // The rb_popups_font5 option must set a text size of 24.
        shown(R.id.rl_popups_font_size).performClick();
        shown(R.id.rb_popups_font5).performClick();
        assertEquals(24, (int) rv.getTextSize());
        // Buy passes the book to BuyBookActivity as a serialized BookInfoBean. Share then shows a
        // popup whose WeChat item appears only later, hence the wait.
        shown(R.id.btn_popups_buy).performClick();
        Intent buy = nextScreen(c.get());
        assertEquals(BuyBookActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1002, ((BookInfoBean) buy.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
        shown(R.id.ibtn_popups_share).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(R.id.tv_popup_share_wechat) != null;
            }
        });
    }

    @Test
    public void aGuestsBuyGoesToLoginWithoutLeavingTheLoadingDialog() throws Exception {
        // The server is obtained without signing in, and userID is set to 0, so the reader runs as
        // a guest.
        TestServer.get();
        RApplication.userID = 0;
        openBook(1002, R.id.qq_try_read);
        open(1002);
        tap(w / 2, 300);
        shown(R.id.btn_popups_buy).performClick();
        // A guest's buy must start LoginActivity, and the latest dialog, the loading one, must no
        // longer be showing.
        assertEquals(LoginActivity.class.getName(), nextScreen(c.get()).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSelectionMenuOffersToKeepANewUnderlineAndToDeleteAnOldOne() throws Exception {
        // Builds the selection popup on a bare activity with a listener that records which kind of
        // sign call arrived: index 0 for isFirst true, index 1 for false.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] asked = new boolean[2];
        OperatePopupWindow menu = new OperatePopupWindow(a, new OperatePopupWindow.OperaterPopusListener() {
            @Override
            public void sign(ReaderView.Content sign, boolean isFirst) {
                asked[isFirst ? 0 : 1] = true;
            }

            @Override
            public void note(ReaderView.Content sign) {
            }
        });
        // Shown at (200, 240) for a new underline (first true), the item reads sign; for an
        // existing one it reads delete. Each click must reach sign with that same flag.
        for (boolean first : new boolean[]{true, false}) {
            menu.show(new float[]{200, 240}, new ReaderView.Content(), first);
            TextView item = (TextView) shown(R.id.tv_popup_operate_sign);
            assertEquals(a.getString(first ? R.string.sign : R.string.delete), item.getText().toString());
            item.performClick();
        }
        assertTrue(asked[0] && asked[1]);
    }

    @Test
    public void pagesTurnForwardAndBackAndKeepTheirPlaceAcrossFontSizes() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Writes a 60-line UTF-8 chapter file and lays out a ReaderView on it directly. Positions
        // are compared with file.length(), a byte count.
        File file = new File(a.getFilesDir(), "chapter.txt");
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 1; i <= 60; i++) {
            out.write(("第" + i + "段\n").getBytes("UTF-8"));
        }
        out.close();
        ReaderView view = new ReaderView(a);
        view.setFilePath(file.getPath());
        draw(view);
        int firstEnd = view.getEndPos();
        // The first page starts at 0 and ends inside the file, and prev returns false because
        // nothing comes before it.
        assertTrue(firstEnd > 0 && firstEnd < file.length() && !view.prev());
        // next makes the old end the new begin. prev then restores exactly the first page, with
        // the same begin and end.
        assertTrue(view.next());
        draw(view);
        assertEquals(firstEnd, view.getBeginPos());
        assertTrue(view.prev());
        draw(view);
        assertEquals(0, view.getBeginPos());
        assertEquals(firstEnd, view.getEndPos());
        // Turning to the end, with a redraw after each turn, leaves progress at 100.
        while (view.next()) {
            draw(view);
        }
        assertEquals(100, view.getProgress());

        // setProgress(50) lands on a page start in the first half of the file. At text size 40,
        // the page holding that offset is kept: it starts at or before it and ends after it.
        view.setProgress(50);
        draw(view);
        int middle = view.getBeginPos();
        assertTrue(middle > 0 && middle <= file.length() / 2);
        view.setTextSize(40);
        draw(view);
        assertTrue(view.getBeginPos() <= middle && view.getEndPos() > middle);
        // Back at offset 0, the larger text fits less on a page, so the first page ends before the
        // one measured at the default size.
        view.setBeginPos(0);
        draw(view);
        assertTrue(view.getEndPos() < firstEnd);
    }
}
