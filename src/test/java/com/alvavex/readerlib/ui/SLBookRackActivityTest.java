package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.localbook.LocalBookActivity;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.view.FLBookRackViewMTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SLBookRackActivityTest {
    private SLBookRackActivity a;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid().getChildAt(1).performLongClick();
        for (int i : others) {
            grid().getChildAt(i).findViewById(R.id.delete_checkbox).performClick();
        }
        assertEquals("" + (1 + others.length), ((TextView) a.findViewById(R.id.delCountTv)).getText().toString());
        a.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
    }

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
            info.lastReadTime = 100 - i;
            RApplication.getLiteOrm().insert(info);
        }
        a = Robolectric.buildActivity(SLBookRackActivity.class).setup().get();
        waitForGrid(4);
        assertEquals("书1002", ((TextView) grid().getChildAt(2).findViewById(R.id.second_bookname)).getText().toString());
        grid().getChildAt(0).performClick();
        assertEquals(LocalBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        grid().getChildAt(2).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(1002L, ((BookInfo) read.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);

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
