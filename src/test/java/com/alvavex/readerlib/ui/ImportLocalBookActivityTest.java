/*
 * Tests the local-book import screen and its search against small files written to external
 * storage. Each test starts from the same tree: at the root, two book files, a jpg and a books
 * folder holding a 1 KB txt and a pdf. The screen opens once the root list shows three rows. The
 * helper idle runs the looper with its clock, plus short real sleeps, until the list holds a given
 * number of rows, and fails after 10 seconds. The tests then select, shelve, delete, reopen
 * folders and search, and check the shelf table, the file system and the rows.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportLocalBookActivityTest {
    private File root;
    private ActivityController<ImportLocalBookActivity> c;

    @Before
    public void files() throws Exception {
        TestServer.get();
        // userID is set to 0 before the screen opens.
        RApplication.userID = 0;
        root = Environment.getExternalStorageDirectory();
        // Sizes are in KB; the 1 KB file is the one the search test expects to be left out.
        make("三国演义.txt", 20);
        make("books/三国小.txt", 1);
        make("Sanguo.epub", 20);
        make("sanguo.jpg", 20);
        make("books/三国志.pdf", 20);
        c = Robolectric.buildActivity(ImportLocalBookActivity.class).setup();
        // Three rows at the root: by the other tests, two of them are the files that select-all
        // shelves, and position 2 opens the books folder.
        idle(c.get().findViewById(R.id.fl_logical_book_content), 3);
    }

    private void make(String name, int kb) throws Exception {
        File f = new File(root, name);
        // mkdirs creates the books folder on first use; the files are filled with zero bytes.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[kb * 1024]);
        out.close();
    }

    private static RecyclerView list(View screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_logical_book);
    }

    /** Runs the main looper, clock included, until the list holds n rows. */
    private static void idle(View screen, int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while ((list(screen) == null || list(screen).getAdapter() == null || list(screen).getAdapter().getItemCount() != n)
                && System.currentTimeMillis() < end);
        assertEquals(n, list(screen).getAdapter().getItemCount());
    }

    /**
     * The number of BookRackInfo rows in the local database, which is what adding to the shelf
     * writes.
     */
    private int shelved() {
        return RApplication.getLiteOrm().query(BookRackInfo.class).size();
    }

    @Test
    public void selectAllAddsTheFilesOfTheFolderToTheShelf() throws Exception {
        ImportLocalBookActivity a = c.get();
        a.findViewById(R.id.tv_logical_book_all_select).performClick();
        final TextView add = (TextView) a.findViewById(R.id.tv_logical_book_addrack);
        long end = System.currentTimeMillis() + 10000;
        // The add button's text ends with the selected count in parentheses; (2) means both root
        // files were picked. The deadline is shared with the shelf wait below.
        while (!add.getText().toString().endsWith("(2)") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        add.performClick();
        while (shelved() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, shelved());
    }

    @Test
    public void aFolderOpensDeletesItsSelectedFileAndIsReopenedNextTime() throws Exception {
        ImportLocalBookActivity a = c.get();
        // Position 2 at the root is the books folder, which lists two rows.
        list(a.findViewById(R.id.fl_logical_book_content)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(a.findViewById(R.id.fl_logical_book_content), 2);
        assertTrue(((TextView) a.findViewById(R.id.tv_logical_book_path)).getText().toString().contains("books"));
        // Position 1 in the folder is the pdf, which is selected and then deleted from disk.
        list(a.findViewById(R.id.fl_logical_book_content)).findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.tv_logical_book_del).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (new File(root, "books/三国志.pdf").exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(new File(root, "books/三国志.pdf").exists());
        // The first screen is destroyed before a new one is built, so the new one can only know
        // the folder from what the first one left behind.
        c.pause().stop().destroy();

        ImportLocalBookActivity again = Robolectric.buildActivity(ImportLocalBookActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh screen opens again in the books folder.
        assertTrue(((TextView) again.findViewById(R.id.tv_logical_book_path)).getText().toString().contains("books"));
    }

    @Test
    public void theSearchScansForBooksByNameOrPinyinAboveTheMinimumSize() throws Exception {
        // Added only here, giving the pinyin search its target.
        make("水浒传.txt", 20);
        c.get().findViewById(R.id.iv_local_search).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        SearchLocalActivity s = Robolectric.buildActivity(SearchLocalActivity.class, next).setup().get();
        View screen = s.findViewById(R.id.fl_search_book_content);
        EditText word = (EditText) s.findViewById(R.id.search_local_book);
        // A word that matches nothing leaves zero rows and shows the empty view.
        word.setText("xyz");
        idle(screen, 0);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_search_local_none).getVisibility());
        // sanguo matches Chinese names by pinyin and Latin names regardless of case; three rows
        // remain, as the 1 KB txt falls below the minimum size.
        word.setText("sanguo");
        idle(screen, 3);
        assertEquals(View.GONE, s.findViewById(R.id.ll_search_local_none).getVisibility());
        // Pinyin with an apostrophe between syllables still finds the one matching file.
        word.setText("shui'hu");
        idle(screen, 1);
        assertEquals("水浒传.txt", ((TextView) list(screen).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_logical_book_name)).getText().toString());
    }
}
