package com.alvavex.readerlib.modules.books;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.localbook.LocalBookActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBooksActivityTest {
    private MyBooksActivity a;
    private RecyclerView rv;

    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    private static void save(long userId, long bookId) {
        BookRackInfo b = new BookRackInfo();
        b.userId = userId;
        b.bookId = bookId;
        b.bookName = "书" + bookId;
        b.lastReadTime = bookId;
        RApplication.getLiteOrm().save(b);
    }

    private void open(final int tiles) throws Exception {
        a = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
        rv = (RecyclerView) a.findViewById(R.id.my_books_rv);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rv.measure(0, 0);
                rv.layout(0, 0, 1080, 1920);
                return rv.getAdapter().getItemCount() == tiles && rv.getChildCount() == tiles;
            }
        });
    }

    public static JsonElement post(LoginResult user, String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).get("data");
    }

    private static String shelf(LoginResult user) throws Exception {
        StringBuilder ids = new StringBuilder();
        JsonObject page = post(user, "app/content/bookrack/getBookList", "{\"pNo\":\"1\",\"pSize\":\"0\"}").getAsJsonObject();
        for (JsonElement e : page.getAsJsonArray("list")) ids.append(e.getAsJsonObject().get("bookId").getAsLong()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void tilesOpenTheLocalBooksAndTheReader() throws Exception {
        save(0, 1002);
        open(2);
        rv.getChildAt(0).performClick();
        assertEquals(LocalBookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        rv.getChildAt(1).performClick();
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(1002, ((BookInfo) reader.getSerializableExtra("INTENT_FLAG_OBJ")).bookId);
    }

    @Test
    public void deletingChosenBooksRemovesThemFromTheServerAndTheDevice() throws Exception {
        final LoginResult user = TestServer.signIn("13800000801");
        post(user, "app/content/bookrack/addBook", "{\"bookId\":\"1001\"}");
        post(user, "app/content/bookrack/addBook", "{\"bookId\":\"1002\"}");
        save(user.userId, 1001);
        save(user.userId, 1002);
        open(3);
        // newest read first: tile 1 is 1002
        deleteTile(1);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1001".equals(shelf(user)) && rv.getAdapter().getItemCount() == 2;
            }
        });
        BookRackInfo gone = row(user.userId, 1002);
        assertEquals(1, gone.isDel);
        assertEquals(1, gone.isUpload);
    }

    @Test
    public void offlineTheBooksGoFromTheDeviceAndWaitForTheUpload() throws Exception {
        LoginResult user = TestServer.signIn("13800000804");
        save(user.userId, 1001);
        String server = RApplication.BASE_URL;
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        try {
            open(2);
            deleteTile(1);
            TestServer.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rv.getAdapter().getItemCount() == 1;
                }
            });
        } finally {
            RApplication.BASE_URL = server;
        }
        assertEquals(0, row(user.userId, 1001).isUpload);
    }

    /** Chooses a tile with a long press and confirms the delete. */
    private void deleteTile(int index) {
        rv.getChildAt(index).performLongClick();
        a.findViewById(R.id.my_books_title_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
    }

    private static BookRackInfo row(long userId, long bookId) {
        return (BookRackInfo) RApplication.getLiteOrm().query(new QueryBuilder(BookRackInfo.class)
                .whereEquals("userId", userId).whereAppendAnd().whereEquals("bookId", bookId)).get(0);
    }

    @Test
    public void aGuestsBooksAreDeletedOnTheDevice() throws Exception {
        save(0, 1003);
        open(2);
        deleteTile(1);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 1;
            }
        });
    }
}
