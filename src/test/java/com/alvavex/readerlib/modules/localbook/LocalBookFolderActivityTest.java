/*
 * These tests cover the screen that shows one local folder, opened with its FolderInfo as an
 * Intent extra. Before each test, folders 7 and 8 are stored with two books in folder 7 and one in
 * folder 8. The screen then opens on folder 7, so exactly two rows are expected. waitRows advances
 * the main looper until the first pager page shows the expected rows. stored() reloads the folder
 * row from the database, which lets tests check renames and deletion there instead of only on
 * screen.
 */
package com.alvavex.readerlib.modules.localbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.FolderInfo;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.localbook.LocalBookActivityTest.shelve;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalBookFolderActivityTest {
    private LocalBookFolderActivity a;
    /**
     * This bean gets its id from LiteOrm on insert, and stored() looks the row up by that id.
     */
    private FolderInfo folder;
    /**
     * 水浒 has the later read time, 2000, so it is expected at position 0 of the folder.
     */
    private BookRackInfo first;

    @Before
    public void open() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        folder = folder("名著", 7);
        // 杂志 gives the rename test a name that is already taken. Its book, 读者, must not appear in
        // folder 7.
        folder("杂志", 8);
        first = shelve("水浒.txt", "第一回 张天师祈禳瘟疫", 2000, 7);
        shelve("西游.epub", "PK", 1000, 7);
        shelve("读者.txt", "卷首语", 500, 8);
        a = Robolectric.buildActivity(LocalBookFolderActivity.class,
                new Intent().putExtra("INTENT_FLAG_OBJ12", folder)).setup().get();
        waitRows(2);
    }

    /**
     * Unlike the shelf test's helper, this one sets no read time and does not touch the
     * folder-number preference.
     */
    private static FolderInfo folder(String name, int id) {
        FolderInfo f = new FolderInfo();
        f.folderName = name;
        f.bookBelongId = id;
        RApplication.getLiteOrm().insert(f);
        return f;
    }

    private RecyclerView page() {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_slbook);
        return (RecyclerView) vp.getChildAt(0);
    }

    private void waitRows(final int n) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // When n is 0 no holder can exist, so only the count is checked. Otherwise the
                // last position, n - 1, must be bound, which means every row is ready to click.
                return page() != null && page().getAdapter().getItemCount() == n
                        && (n == 0 || page().findViewHolderForAdapterPosition(n - 1) != null);
            }
        });
    }

    private FolderInfo stored() {
        java.util.List<FolderInfo> rows = RApplication.getLiteOrm().query(
                new com.litesuits.orm.db.assit.QueryBuilder<FolderInfo>(FolderInfo.class).whereEquals("id", folder.id));
        // Returns null once the row is gone, which the deletion test relies on.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void aBookOfTheFolderOpensInTheReader() {
        page().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void renameKeepsTheNameOfAnotherFolder() {
        a.findViewById(R.id.current_folder_name).performClick();
        ((EditText) a.findViewById(R.id.edit_folder_name)).setText("杂志");
        a.findViewById(R.id.cancel).performClick();
        assertEquals("名著", stored().folderName);
        // One second of looper time lets delayed work from the refused rename run before the
        // second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.current_folder_name).performClick();
        ((EditText) a.findViewById(R.id.edit_folder_name)).setText("四大名著");
        a.findViewById(R.id.cancel).performClick();
        // The accepted name is written both to the database and to the title view.
        assertEquals("四大名著", stored().folderName);
        assertEquals("四大名著", ((TextView) a.findViewById(R.id.current_folder_name)).getText().toString());
    }

    @Test
    public void aBookMovesBackToTheShelfAndTheLastDeleteRemovesTheFolder() throws Exception {
        page().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.add_folder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView folders = (RecyclerView) d.findViewById(R.id.rv_local_folder);
        shadowOf(Looper.getMainLooper()).idle();
        // The move dialog lists the top-level shelf first, under the local_book string.
        assertEquals(a.getString(R.string.local_book), ((TextView) folders.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitRows(1);
        // Moving to the shelf sets belongLocalFolder to 0.
        assertEquals(0, RApplication.getLiteOrm().query(new com.litesuits.orm.db.assit.QueryBuilder<BookRackInfo>(BookRackInfo.class)
                .whereEquals("id", first.id)).get(0).belongLocalFolder);

        // Deleting the one remaining book empties the folder. The test then checks that the folder
        // row itself is removed.
        page().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        waitRows(0);
        assertEquals(null, stored());
    }
}
