package com.alvavex.readerlib.reading;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.reader.CatalogActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.alvavex.readerlib.reading.OpenStoreBookTest.waitFor;
import static com.alvavex.readerlib.reading.ReaderActivityTest.idle;
import static com.alvavex.readerlib.reading.ReaderActivityTest.itemOf;
import static com.alvavex.readerlib.reading.ReaderActivityTest.nextScreen;
import static com.alvavex.readerlib.reading.ReaderActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    static int serverMarks(LoginResult user, long bookId) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + "app/content/bookmark/getListByUser?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"bookId\":\"" + bookId + "\"}")).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).getAsJsonArray("data").size();
    }

    @Test
    public void aBookmarkSyncsAndTheCatalogueListsChaptersAndOpensOne() throws Exception {
        final LoginResult user = TestServer.signIn("13800001020");
        ActivityController<FBReader> rc = OpenStoreBookTest.openFromDetails(1001, R.id.free_read);
        final FBReader reader = rc.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        idle(1500); // the opening's own sync with the server's (empty) bookmarks ends first
        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        reader.findViewById(R.id.reader_menu_panel_bookmark).performClick();
        // the next chapter is opened, and with it the bookmarks sync
        reader.findViewById(R.id.reader_menu_panel_chapter_next).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverMarks(user, 1001) == 1;
            }
        });

        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_catalog)).setChecked(true);
        Intent toCatalog = nextScreen(reader);
        final CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, toCatalog).setup().get();
        idle(500);
        View decor = catalog.getWindow().getDecorView();
        ChapterInfo third = reader.myFBReaderApp.mTotalChapterInfos.get(2);
        assertNotNull(withText(decor, reader.myFBReaderApp.mTotalChapterInfos.get(0).chapterName));
        itemOf(withText(decor, third.chapterName)).performClick();
        rc.newIntent(nextScreen(catalog));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.mCurrentChapterInfo.chapterSerialNumber == 3;
            }
        });

        // the bookmark tab deletes the bookmark, and the next sync deletes it on the server
        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_catalog)).setChecked(true);
        CatalogActivity again = Robolectric.buildActivity(CatalogActivity.class, nextScreen(reader)).setup().get();
        ((FragmentTabHost) again.findViewById(R.id.catalog_tab_host)).setCurrentTab(2);
        idle(500);
        ListView marks = (ListView) again.findViewById(R.id.catalog_bookmark_lv);
        assertEquals(1, marks.getCount());
        marks.getOnItemLongClickListener().onItemLongClick(marks, marks.getChildAt(0), 0, 0);
        ReaderActivityTest.shown(R.id.popup_del).performClick();
        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        reader.findViewById(R.id.reader_menu_panel_chapter_pre).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverMarks(user, 1001) == 0;
            }
        });
    }

    @Test
    public void aNoteOnTheServerIsPulledIntoTheNotesTab() throws Exception {
        LoginResult user = TestServer.signIn("13800001021");
        Request sync = new Request.Builder().url(TestServer.get().getBaseUrl() + "app/content/bookmark/sync?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"list\":[{\"bookId\":1001,\"chapterId\":100101,"
                        + "\"clientMarkId\":9,\"type\":1,\"noteContent\":\"云端的想法\",\"originalContent\":\"拾遗号是一艘老船\",\"isDelete\":0}]}")).build();
        new OkHttpClient().newCall(sync).execute().close();
        final FBReader reader = OpenStoreBookTest.openFromDetails(1001, R.id.free_read).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        idle(1500);
        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_catalog)).setChecked(true);
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, nextScreen(reader)).setup().get();
        ((FragmentTabHost) catalog.findViewById(R.id.catalog_tab_host)).setCurrentTab(1);
        idle(500);
        assertNotNull(withText(catalog.getWindow().getDecorView(), "云端的想法"));
    }

    static JsonObject post(LoginResult user, String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }

    @Test
    public void theCatalogueDownloadsTheChaptersBoughtSinceTheBookWasOpened() throws Exception {
        LoginResult user = TestServer.signIn("13800001022");
        final FBReader reader = OpenStoreBookTest.openFromDetails(1002, R.id.qq_try_read).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.myFBReaderApp.Model != null;
            }
        });
        TestServer.get().creditBalance(user.userId, 100000);
        long orderNo = post(user, "app/operation/order/create", "{\"items\":[{\"itemId\":1002,\"itemNum\":1,\"itemType\":1}]}")
                .getAsJsonObject("data").get("orderNo").getAsLong();
        post(user, "app/pay/bill/launch", "{\"billType\":\"0\",\"channel\":\"0\",\"orderNo\":\"" + orderNo + "\"}");

        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_catalog)).setChecked(true);
        final CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, nextScreen(reader)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return catalog.mChapterInfos.size() == 5;
            }
        });
        idle(500);
        catalog.findViewById(R.id.tv_download_purchased_chapter).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                for (ChapterInfo c : RApplication.getLiteOrm().query(new QueryBuilder<ChapterInfo>(ChapterInfo.class).whereEquals("bookId", 1002))) {
                    if (c.savePath != null && new File(c.savePath).isFile()) n++;
                }
                return n == 5;
            }
        });
    }
}
