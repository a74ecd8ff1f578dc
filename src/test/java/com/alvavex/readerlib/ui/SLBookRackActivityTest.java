package com.alvavex.readerlib.ui;

import android.app.Dialog;
import android.content.Intent;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SLBookRackActivityTest {
    private LoginResult user;
    private SLBookRackActivity a;

    @Before
    public void shelf() throws Exception {
        user = TestServer.signIn("13800000703");
        long[] ids = {1001, 1002, 1005};
        for (int i = 0; i < ids.length; i++) {
            post("app/content/bookrack/addBook", "{\"bookId\":" + ids[i] + "}");
            BookRackInfo info = new BookRackInfo();
            info.userId = RApplication.userID;
            info.bookId = ids[i];
            info.bookName = "书" + ids[i];
            info.fileFormat = 1;
            info.lastReadTime = 100 - i;
            RApplication.getLiteOrm().insert(info);
        }
    }

    private JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }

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

    private String name(int position) {
        return ((TextView) grid().getChildAt(position).findViewById(R.id.second_bookname)).getText().toString();
    }

    @Test
    public void gridOpensBooksAndLocalBooks() throws Exception {
        a = Robolectric.buildActivity(SLBookRackActivity.class).setup().get();
        waitForGrid(4);
        assertEquals("书1001", name(1));
        assertEquals("书1005", name(3));

        grid().getChildAt(0).performClick();
        assertEquals(LocalBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        grid().getChildAt(2).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
        assertEquals(1002L, ((BookInfo) read.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void longPressDeletesOnServerAndShelf() throws Exception {
        a = Robolectric.buildActivity(SLBookRackActivity.class).setup().get();
        waitForGrid(4);
        grid().getChildAt(2).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_delete).getVisibility());
        assertEquals("1", ((TextView) a.findViewById(R.id.delCountTv)).getText().toString());

        a.findViewById(R.id.ib_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_comfirm).performClick();
        waitForGrid(3);
        assertEquals("书1005", name(2));
        assertEquals(View.GONE, a.findViewById(R.id.ib_delete).getVisibility());
        BookRackInfo gone = RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class).whereEquals("bookId", 1002)).get(0);
        assertEquals(1, gone.isDel);
        assertEquals(1, gone.isUpload);
        String list = post("app/content/bookrack/getBookList", "{\"pNo\":0,\"pSize\":50}").toString();
        assertTrue(list.contains("1001") && !list.contains("1002"));
    }

    @Test
    public void deletingTheLastBooksEmptiesTheGrid() throws Exception {
        a = Robolectric.buildActivity(SLBookRackActivity.class).setup().get();
        waitForGrid(4);
        grid().getChildAt(1).performLongClick();
        grid().getChildAt(2).findViewById(R.id.delete_checkbox).performClick();
        grid().getChildAt(3).findViewById(R.id.delete_checkbox).performClick();
        assertEquals("3", ((TextView) a.findViewById(R.id.delCountTv)).getText().toString());
        a.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        waitForGrid(1);
    }
}
