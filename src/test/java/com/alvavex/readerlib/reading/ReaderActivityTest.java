package com.alvavex.readerlib.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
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
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.NoteActivity;
import com.alvavex.readerlib.ui.ReaderActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.OperatePopupWindow;
import com.alvavex.readerlib.view.ReaderView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.alvavex.readerlib.reading.OpenStoreBookTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /** Downloads the book's chapters through the reader and opens it in the app's own TXT reader. */
    static ActivityController<ReaderActivity> openTxtReader(long bookId, int button) throws Exception {
        final FBReader fb = OpenStoreBookTest.openFromDetails(bookId, button).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fb.myFBReaderApp.Model != null;
            }
        });
        return reopen(bookId);
    }

    static ActivityController<ReaderActivity> reopen(long bookId) throws Exception {
        BookRackInfo row = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("bookId", bookId).whereAppendAnd().whereEquals("userId", RApplication.userID)).get(0);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToReader(shelf, ObjectUitls.bookRackInfo2BookInfo(row));
        final ActivityController<ReaderActivity> c = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup();
        final ReaderView rv = (ReaderView) c.get().findViewById(R.id.reader_content);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                draw(rv);
                return rv.getEndPos() > 0;
            }
        });
        idle(1000);
        draw(rv);
        return c;
    }

    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getResources().getDisplayMetrics().widthPixels,
                v.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888)));
    }

    static void idle(long ms) throws Exception {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v, float x, float y) {
        draw(v);
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        draw(v);
    }

    /** A shown view with this id in any window (the reader's popups are windows of their own). */
    static View shown(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    static int serverCount(LoginResult user, String path, long bookId) throws Exception {
        return serverList(user, path, bookId).size();
    }

    static JsonArray serverList(LoginResult user, String path, long bookId) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"bookId\":\"" + bookId + "\",\"pNo\":\"1\",\"pSize\":\"100\"}")).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).getAsJsonObject("data").getAsJsonArray("list");
    }

    /** Whether the book's one local bookmark or note is marked as uploaded. */
    static boolean uploaded(Class<?> table) {
        List<?> rows = RApplication.getLiteOrm().query(new QueryBuilder(table).where("bookId = 1001 and uploadTag = 1"));
        return rows.size() == 1;
    }

    @Test
    public void readsPagesAndKeepsBookmarksAndUnderlines() throws Exception {
        final LoginResult user = TestServer.signIn("13800001010");
        ActivityController<ReaderActivity> c = openTxtReader(1001, R.id.free_read);
        final ReaderActivity a = c.get();
        final ReaderView rv = (ReaderView) a.findViewById(R.id.reader_content);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(0, rv.getBeginPos());

        // the middle of the page opens the menu; its bookmark box marks the page, here and on the server
        tap(rv, w / 2, 300);
        assertNotNull(shown(R.id.cb_popups_bookmark));
        shown(R.id.cb_popups_bookmark).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded(BookMarkInfo.class) && serverCount(user, "app/content/bookmark/getListByUser", 1001) == 1;
            }
        });

        // a long press underlines the line; a touch elsewhere ends the selection and keeps the note
        float x = 25 * a.getResources().getDisplayMetrics().density;
        touch(rv, MotionEvent.ACTION_DOWN, x, 20);
        idle(1000);
        touch(rv, MotionEvent.ACTION_UP, x, 20);
        touch(rv, MotionEvent.ACTION_DOWN, w - 10, 400);
        touch(rv, MotionEvent.ACTION_UP, w - 10, 400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded(ReadNoteInfo.class) && serverCount(user, "app/content/note/getListByUser", 1001) == 1;
            }
        });

        // opening the book again shows the kept bookmark and underline
        c.pause().stop().destroy();
        c = reopen(1001);
        final ReaderView rv2 = (ReaderView) c.get().findViewById(R.id.reader_content);
        assertEquals(1, rv2.getMarks().size());
        assertEquals(1, rv2.getSigns().size());

        // the selection menu's note item writes a thought on the underline, here and on the server
        tap(rv2, x, 20);
        shown(R.id.tv_popup_operate_note).performClick();
        Intent toNote = nextScreen(c.get());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, toNote).setup().get();
        ((EditText) note.findViewById(R.id.tv_note_idea)).setText("想法");
        note.findViewById(R.id.ibtn_note_finish).performClick();
        shadowOf(c.get()).receiveResult(toNote, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "想法".equals(serverList(user, "app/content/note/getListByUser", 1001)
                        .get(0).getAsJsonObject().get("noteThought").getAsString());
            }
        });

        // a tap on the underline offers to delete it; the server loses it when the reader closes
        tap(rv2, x, 20);
        TextView delete = (TextView) shown(R.id.tv_popup_operate_sign);
        assertEquals(a.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv2.getSigns().isEmpty();
            }
        });
        c.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverCount(user, "app/content/note/getListByUser", 1001) == 0;
            }
        });
    }

    @Test
    public void buyOpensTheBuyPageAndShareOffersTheBooksLink() throws Exception {
        TestServer.signIn("13800001011");
        ReaderActivity a = openTxtReader(1002, R.id.qq_try_read).get();
        ReaderView rv = (ReaderView) a.findViewById(R.id.reader_content);
        tap(rv, a.getResources().getDisplayMetrics().widthPixels / 2, 300);
        shown(R.id.btn_popups_buy).performClick();
        Intent buy = nextScreen(a);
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

    static Intent nextScreen(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theSelectionMenuKeepsANewUnderlineAndDeletesAnOldOne() throws Exception {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] firstSeen = new boolean[2];
        OperatePopupWindow menu = new OperatePopupWindow(a, new OperatePopupWindow.OperaterPopusListener() {
            @Override
            public void sign(ReaderView.Content sign, boolean isFirst) {
                firstSeen[isFirst ? 0 : 1] = true;
            }

            @Override
            public void note(ReaderView.Content sign) {
            }
        });
        ReaderView.Content sign = new ReaderView.Content();
        menu.show(new float[]{200, 240}, sign, true);
        TextView item = (TextView) shown(R.id.tv_popup_operate_sign);
        assertEquals(a.getString(R.string.sign), item.getText().toString());
        item.performClick();
        menu.show(new float[]{200, 240}, sign, false);
        item = (TextView) shown(R.id.tv_popup_operate_sign);
        assertEquals(a.getString(R.string.delete), item.getText().toString());
        item.performClick();
        assertTrue(firstSeen[0] && firstSeen[1]);
    }

    @Test
    public void pagesTurnForwardAndBackThroughAChapter() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(a.getFilesDir(), "chapter.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("第").append(i).append("段\n");
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        ReaderView rv = new ReaderView(a);
        rv.setFilePath(file.getPath());
        draw(rv);
        int firstEnd = rv.getEndPos();
        assertTrue(firstEnd > 0 && firstEnd < file.length());
        assertTrue(!rv.prev());

        assertTrue(rv.next());
        draw(rv);
        assertEquals(firstEnd, rv.getBeginPos());
        assertTrue(rv.prev());
        draw(rv);
        assertEquals(0, rv.getBeginPos());
        assertEquals(firstEnd, rv.getEndPos());

        while (rv.next()) {
            draw(rv);
        }
        assertEquals(file.length(), rv.getEndPos());
        assertEquals(100, rv.getProgress());

        // a larger font puts fewer lines on a page and keeps the place read
        rv.setProgress(50);
        draw(rv);
        int middle = rv.getBeginPos();
        assertTrue(middle > 0 && middle <= file.length() / 2);
        rv.setTextSize(40);
        draw(rv);
        assertTrue(rv.getBeginPos() <= middle && rv.getEndPos() > middle);
        rv.setBeginPos(0);
        draw(rv);
        assertTrue(rv.getEndPos() < firstEnd);
    }

    /** The shown view of the activity whose text is the given one, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View itemOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void theCatalogueOpensAChapterAndDeletesABookmark() throws Exception {
        final LoginResult user = TestServer.signIn("13800001012");
        ActivityController<ReaderActivity> c = openTxtReader(1001, R.id.free_read);
        ReaderActivity a = c.get();
        ReaderView rv = (ReaderView) a.findViewById(R.id.reader_content);
        int w = a.getResources().getDisplayMetrics().widthPixels;
        tap(rv, w / 2, 300);
        shown(R.id.cb_popups_bookmark).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded(BookMarkInfo.class);
            }
        });

        tap(rv, w / 2, 300);
        shown(R.id.rl_popups_catalog).performClick();
        Intent toCatalogue = nextScreen(a);
        ActivityController<CatalogueActivity> cc = Robolectric.buildActivity(CatalogueActivity.class, toCatalogue).setup();
        CatalogueActivity catalogue = cc.get();
        idle(500);
        ChapterInfo third = ((List<ChapterInfo>) toCatalogue.getSerializableExtra("INTENT_FLAG_OBJ_LIST0")).get(2);
        itemOf(withText(catalogue.getWindow().getDecorView(), third.chapterName)).performClick();
        assertTrue(catalogue.isFinishing());
        c.newIntent(nextScreen(catalogue));
        assertEquals(third.chapterName, a.getChapterName());
        idle(500);

        // the bookmark tab deletes the bookmark; the reader drops it, and the server when the reader closes
        tap(rv, w / 2, 300);
        shown(R.id.rl_popups_catalog).performClick();
        cc = Robolectric.buildActivity(CatalogueActivity.class, nextScreen(a)).setup();
        catalogue = cc.get();
        ((ViewPager) catalogue.findViewById(R.id.catalogue_viewpage)).setCurrentItem(0);
        idle(500);
        View decor = catalogue.getWindow().getDecorView();
        RecyclerView marks = (RecyclerView) decor.findViewById(R.id.boookmarks_recycleview);
        marks.getChildAt(0).performLongClick();
        shown(R.id.bookmark_popup_delete).performClick();
        catalogue.onBackPressed();
        shadowOf(a).receiveResult(toCatalogue, Activity.RESULT_OK, shadowOf(catalogue).getResultIntent());
        assertEquals(0, rv.getMarks().size());
        c.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverCount(user, "app/content/bookmark/getListByUser", 1001) == 0;
            }
        });
    }
}
