package com.alvavex.readerlib.ui;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportLocalBookActivityTest {
    private File root;

    @Before
    public void files() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        root = Environment.getExternalStorageDirectory();
        make(new File(root, "三国.txt"), 20);
        make(new File(root, "b.epub"), 20);
        make(new File(root, "c.jpg"), 20);
        new File(root, "shelf").mkdirs();
        make(new File(root, "shelf/d.pdf"), 20);
    }

    static void make(File f, int kb) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[kb * 1024]);
        out.close();
    }

    static void idle(RecyclerView rv, int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (rv.getAdapter() == null || rv.getAdapter().getItemCount() < n) {
            assertTrue("waiting for rows", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list(ImportLocalBookActivity a) {
        return (RecyclerView) a.getSupportFragmentManager().findFragmentById(R.id.fl_logical_book_content)
                .getView().findViewById(R.id.rv_logical_book);
    }

    @Test
    public void selectAllAddsTheFilesOfTheFolderToTheShelf() throws Exception {
        ImportLocalBookActivity a = Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get();
        RecyclerView rv = list(a);
        idle(rv, 3);
        assertEquals(3, rv.getAdapter().getItemCount());
        a.findViewById(R.id.tv_logical_book_all_select).performClick();
        idle(rv, 3);
        a.findViewById(R.id.tv_logical_book_addrack).performClick();
        long end = System.currentTimeMillis() + 10000;
        List<BookRackInfo> added;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            added = RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class).whereEquals("bookSourceType", 1));
        } while (added.size() < 2 && System.currentTimeMillis() < end);
        assertEquals(2, added.size());
    }

    @Test
    public void aFolderOpensDeletesItsSelectedFileAndIsReopenedNextTime() throws Exception {
        org.robolectric.android.controller.ActivityController<ImportLocalBookActivity> c =
                Robolectric.buildActivity(ImportLocalBookActivity.class).setup();
        ImportLocalBookActivity a = c.get();
        idle(list(a), 3);
        list(a).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list(a);
        idle(rv, 1);
        assertTrue(((TextView) a.findViewById(R.id.tv_logical_book_path)).getText().toString().contains("shelf"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        a.findViewById(R.id.tv_logical_book_del).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (new File(root, "shelf/d.pdf").exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(new File(root, "shelf/d.pdf").exists());
        c.pause().stop().destroy();

        ImportLocalBookActivity again = Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) again.findViewById(R.id.tv_logical_book_path)).getText().toString().contains("shelf"));
    }
}
