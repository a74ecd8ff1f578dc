/*
 * These tests cover the local bookshelf. Each test writes files to emulated external storage,
 * stores matching BookRackInfo and FolderInfo rows through LiteOrm, and drives LocalBookActivity
 * with clicks, long presses and dialogs. The shelf is a ViewPager of RecyclerView pages. page()
 * picks the current page, and waitRows advances the main looper until that page holds the expected
 * number of rows. The shared setup stores a txt and a pdf, with the txt read more recently, so
 * positions 0 and 1 are known to every test. Two tests change the static
 * RConstant.APP_PACKAGE_NAME to get the paged grid, and they restore it in finally so later tests
 * see the usual value.
 */
package com.alvavex.readerlib.modules.localbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.FolderInfo;
import com.alvavex.readerlib.modules.reader.WPSHintActivity;
import com.alvavex.readerlib.util.LocalBookFileFilter;
import com.alvavex.readerlib.util.RConstant;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBookActivityTest {
    /**
     * This is the shelf under test. Some tests replace it after storing more rows, because the
     * data is loaded when the activity is built.
     */
    private LocalBookActivity a;

    @Before
    public void shelf() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        // With lastReadTime 2000 against 1000, 三国 sits at position 0 and 报告 at position 1. open(0)
        // and open(1) rely on that order.
        shelve("三国.txt", "第一回 宴桃园豪杰三结义。", 2000, 0);
        shelve("报告.pdf", "%PDF-1.4", 1000, 0);
        a = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
        // Waiting for both rows to be bound means any test can click at once.
        waitRows(2);
    }

    /**
     * Writes the text as UTF-8 into a file of that name and stores a shelf row pointing at it. The
     * row is returned so callers can use the id LiteOrm set on insert, as the folder tests do.
     */
    static BookRackInfo shelve(String name, String text, long time, int folder) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        BookRackInfo b = new BookRackInfo();
        b.bookSourceType = 1;
        b.savePath = f.getPath();
        // The book name is everything before the first dot, so "三国.txt" becomes "三国". A name
        // without a dot makes indexOf return -1 and substring throw.
        b.bookName = name.substring(0, name.indexOf('.'));
        b.fileFormat = LocalBookFileFilter.getFileFormat(f);
        b.lastReadTime = time;
        // Folder 0 stands for the top-level shelf; moving a book back out of a folder sets it to
        // 0.
        b.belongLocalFolder = folder;
        RApplication.getLiteOrm().insert(b);
        return b;
    }

    /**
     * Stores a folder whose bookBelongId is the given id, with lastReadTime 3000 - id. That sorts
     * every seeded folder above the books' times of 2000 or less. The preference is left holding
     * the last id passed, which is 10 after the paging test's loop.
     */
    private static void folder(String name, int id) {
        FolderInfo f = new FolderInfo();
        f.folderName = name;
        f.bookBelongId = id;
        f.lastReadTime = 3000 - id;
        RApplication.getLiteOrm().insert(f);
        SharedPreferencesHelper.setSharedInt("local_book_folder_num", id);
    }

    private RecyclerView page() {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_slbook);
        // The child at the current item's index is taken as that page's RecyclerView.
        return (RecyclerView) vp.getChildAt(vp.getCurrentItem());
    }

    private void waitRows(final int n) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by 50 ms, so delayed posts run. The poll
                // succeeds only when the count equals n and row 0 has a bound holder, because
                // later clicks need that view.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return page() != null && page().getAdapter().getItemCount() == n
                        && page().findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    /**
     * Returns the Intent that the tap started, or null if it started none, as in the missing-file
     * test.
     */
    private Intent open(int position) {
        page().findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aTxtOpensInTheReader() throws Exception {
        Intent reader = open(0);
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        Robolectric.buildActivity(FBReader.class, reader).setup();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reader loads the book off the test's own steps, so the test polls until a
                // model exists before reading its path.
                return FBReader.instance.myFBReaderApp.Model != null;
            }
        });
        assertTrue(FBReader.instance.myFBReaderApp.Model.Book.getPath().endsWith("三国.txt"));
    }

    @Test
    public void theBreaderShelfShowsNineCellsAPage() throws Exception {
        String app = RConstant.APP_PACKAGE_NAME;
        // Under this package name the shelf shows nine cells a page. Two setup books plus eight
        // new ones make 10, so page one holds 9 and page two holds 1, and the indicator reads 1/2,
        // then 2/2.
        RConstant.APP_PACKAGE_NAME = "com.alvavex.breader";
        try {
            for (int i = 0; i < 8; i++) {
                shelve("书" + i + ".txt", "正文", 500 - i, 0);
            }
            a = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
            waitRows(9);
            assertEquals("1/2", ((TextView) a.findViewById(R.id.text_ind)).getText().toString());
            a.findViewById(R.id.btn_next).performClick();
            waitRows(1);
            assertEquals("2/2", ((TextView) a.findViewById(R.id.text_ind)).getText().toString());
        } finally {
            // The field is static, so leaving the breader value would change every later test in
            // the same process.
            RConstant.APP_PACKAGE_NAME = app;
        }
    }

    @Test
    public void theBreaderShelfPagesBooksPastTwoFolderPages() throws Exception {
        String app = RConstant.APP_PACKAGE_NAME;
        RConstant.APP_PACKAGE_NAME = "com.alvavex.breader";
        try {
            // 10 folders and 9 books give 19 entries. At nine a page that is 9, 9 and 1 entries,
            // so the indicator should reach 3/3.
            for (int i = 0; i < 10; i++) {
                folder("夹" + i, i + 1);
            }
            for (int i = 0; i < 7; i++) {
                shelve("书" + i + ".txt", "正文", 500 - i, 0);
            }
            a = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
            waitRows(9);
            a.findViewById(R.id.btn_next).performClick();
            // One second of looper time lets the page change settle before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("3/3", ((TextView) a.findViewById(R.id.text_ind)).getText().toString());
            ViewPager vp = (ViewPager) a.findViewById(R.id.vp_slbook);
            // The last attached child of the pager is read as the third page. Its single entry is
            // the least recently read book, 书6, with lastReadTime 500 - 6 = 494.
            RecyclerView last = (RecyclerView) vp.getChildAt(vp.getChildCount() - 1);
            assertEquals(1, last.getAdapter().getItemCount());
            assertEquals("书6", ((TextView) last.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.local_bookname)).getText().toString());
        } finally {
            RConstant.APP_PACKAGE_NAME = app;
        }
    }

    @Test
    public void aBlankNewFolderBesideASignSuffixedOneTakesTheDefaultName() throws Exception {
        String name = a.getString(R.string.defult_folder_name);
        // A folder named with the default name plus "-" already exists. The test checks that a new
        // folder with a blank name still gets the plain default name.
        folder(name + "-", 1);
        a = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
        // There are three rows, because the folder (lastReadTime 2999) sorts ahead of both books,
        // and that puts 三国 at position 1.
        waitRows(3);
        // A long press enters selection mode with that row selected. Idling lets the bottom bar
        // with add_folder appear.
        page().findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.add_folder).performClick();
        // The new-folder entry is confirmed without typing a name, so the name must come from the
        // default.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_folder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        List<FolderInfo> made = RApplication.getLiteOrm().query(new QueryBuilder<FolderInfo>(FolderInfo.class)
                .whereEquals("folderName", name));
        // Exactly one folder carries the bare default name, so it did not clash with the existing
        // "-" folder.
        assertEquals(1, made.size());
        assertEquals("三国", RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("belongLocalFolder", made.get(0).bookBelongId)).get(0).bookName);
    }

    @Test
    public void aBookWhoseFileIsGoneIsOfferedForRemoval() throws Exception {
        // Only the file is removed; its shelf row stays. Tapping that row must not start the
        // reader.
        new File(Environment.getExternalStorageDirectory(), "三国.txt").delete();
        // No activity is started, so open returns null and a removal dialog is shown instead.
        assertEquals(null, open(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        // Confirming removes the row, which leaves only the pdf on the shelf.
        waitRows(1);
    }

    @Test
    public void aPdfWithoutWpsShowsTheWpsHint() throws Exception {
        // checkActivities(true) makes an Intent that nothing resolves fail as it would on a
        // device. That sends the reader down its path for a pdf with no viewer app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Position 1 is the pdf, so its Intent is fed straight into FBReader.
        final FBReader reader = Robolectric.buildActivity(FBReader.class, open(1)).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reader finishes itself once it has given up on the file, and only after that
                // is the hint Intent checked.
                return reader.isFinishing();
            }
        });
        assertEquals(WPSHintActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedBooksMoveIntoANewFolderThatOpens() throws Exception {
        // A long press on 三国 selects it. Moving the selection into a new folder should turn row 0
        // into that folder.
        page().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.add_folder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_folder_name)).setText("名著");
        d.findViewById(R.id.dialog_comfirm).performClick();
        // The folder sorts first, so the wait ends when row 0 shows the folder view, not a book
        // view.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder first = page().findViewHolderForAdapterPosition(0);
                return first != null && first.itemView.findViewById(R.id.item_folder).getVisibility() == View.VISIBLE;
            }
        });
        List<FolderInfo> folders = RApplication.getLiteOrm().query(FolderInfo.class);
        assertEquals(1, folders.size());
        assertEquals("名著", folders.get(0).folderName);
        BookRackInfo moved = RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("belongLocalFolder", folders.get(0).bookBelongId)).get(0);
        assertEquals("三国", moved.bookName);
        Intent folder = open(0);
        assertEquals(LocalBookFolderActivity.class.getName(), folder.getComponent().getClassName());
        // The folder row passes its FolderInfo under INTENT_FLAG_OBJ12. The folder screen's tests
        // read the same key.
        assertEquals("名著", ((FolderInfo) folder.getSerializableExtra("INTENT_FLAG_OBJ12")).folderName);
    }

    @Test
    public void theSelectedBooksAreDeletedFromTheShelf() throws Exception {
        // A long press on 报告 selects it, and ticking 三国's checkbox adds a second book. The counter
        // then joins the two string resources around the number 2.
        page().findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        page().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_checkbox).performClick();
        assertEquals(a.getString(R.string.local_book_chose) + 2 + a.getString(R.string.book),
                ((TextView) a.findViewById(R.id.select_book_count)).getText().toString());
        a.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty-shelf view becomes visible once the last row is gone.
                return a.findViewById(R.id.no_local_book).getVisibility() == View.VISIBLE;
            }
        });
        // This counts rows whose isDel is still 0. Rows that were marked and rows that were
        // removed both pass.
        assertEquals(0, RApplication.getLiteOrm().query(new QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("isDel", 0)).size());
    }
}
