package com.alvavex.readerlib.view;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.modules.books.SearchActivity;
import com.alvavex.readerlib.modules.books.VIPAreaActivity;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.ui.ChoicenessChannelActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.BaseWebViewActivity;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLBookRackViewMTest {
    private LoginResult user;
    private HomeActivity home;
    private FLBookRackViewM shelf;

    @Before
    public void signIn() throws Exception {
        user = TestServer.signIn("13800000702");
    }

    static JsonObject post(String token, String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }

    private static FLBookRackViewM find(View v) {
        if (v instanceof FLBookRackViewM) {
            return (FLBookRackViewM) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FLBookRackViewM f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shelf = find(home.getWindow().getDecorView());
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shelf.findViewById(R.id.sv_shelf_thr), R.id.tv_custom).length() > 0
                        && text(shelf, R.id.tv_shelf_head).length() > 0
                        && ((RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend)).getChildCount() > 0;
            }
        });
    }

    private String next(String extra) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName() + (extra == null ? "" : ":" + next.getStringExtra(extra));
    }

    @Test
    public void shelfShowsBooksSentenceAndPicksAndOpensScreens() throws Exception {
        for (long id : new long[]{1001, 1002, 1005}) {
            post(user.token, "app/content/bookrack/addBook", "{\"bookId\":" + id + "}");
        }
        open();
        assertEquals("未读", text(shelf.findViewById(R.id.sv_shelf_fir), R.id.tv_custom));
        assertEquals("星海很大，但总有人记得回家的路。", text(shelf, R.id.tv_shelf_head));
        // the reading progress of the synced books went up
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return post(user.token, "app/content/bookrack/getBookReadProcess", "{\"bookId\":1005}").get("data").isJsonObject();
            }
        });

        shelf.findViewById(R.id.sv_shelf_fir).performClick();
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
        assertTrue(new Gson().fromJson(read.getStringExtra("INTENT_FLAG_OBJ"), BookInfo.class).bookId > 1000);

        RecyclerView picks = (RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend);
        picks.getChildAt(0).performClick();
        assertEquals(FBReader.class.getName() + ":{", next("INTENT_FLAG_STR").substring(0, FBReader.class.getName().length() + 2));

        // the day's sentence opens its page with the user's token; refresh moves on to the next one
        shelf.findViewById(R.id.tv_shelf_head).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("INTENT_FLAG_STR9").endsWith("token=" + user.token));
        shelf.findViewById(R.id.ib_shelf_refresh).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shelf, R.id.tv_shelf_head).equals("原来什么也不做，也是一件需要学习的事。");
            }
        });

        shelf.findViewById(R.id.book_rack_image_user).performClick();
        assertEquals(UserActivity.class.getName(), next(null));
        shelf.findViewById(R.id.book_rack_image_vip).performClick();
        assertEquals(VIPAreaActivity.class.getName(), next(null));
        shelf.findViewById(R.id.book_rack_recommend).performClick();
        assertEquals(ChoicenessChannelActivity.class.getName(), next(null));
        shelf.findViewById(R.id.ib_shelf_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(null));
        shelf.findViewById(R.id.ib_shelf_second).performClick();
        assertEquals(SLBookRackActivity.class.getName(), next(null));
    }

    @Test
    public void userActionsGoUpOnFocus() throws Exception {
        for (int i = 0; i < 21; i++) {
            UserActionInfo info = new UserActionInfo();
            info.userId = RApplication.userID;
            info.logType = 1;
            info.startTime = System.currentTimeMillis();
            RApplication.getLiteOrm().insert(info);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shelf = find(home.getWindow().getDecorView());
        shelf.onWindowFocusChanged(true);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RApplication.getLiteOrm().query(UserActionInfo.class).isEmpty();
            }
        });
    }

    @Test
    public void missingLocalBookIsOfferedForRemoval() throws Exception {
        RApplication.userID = 0;
        UserModel.getInstance().removeLoginResult();
        BookRackInfo local = new BookRackInfo();
        local.bookSourceType = 1;
        local.bookName = "旧书";
        local.author = "TXT";
        local.coverUrl = "res:///" + R.mipmap.img_bookcover_template;
        local.savePath = "/nowhere/旧书.txt";
        local.lastReadTime = System.currentTimeMillis();
        RApplication.getLiteOrm().insert(local);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shelf = find(home.getWindow().getDecorView());
        View first = shelf.findViewById(R.id.sv_shelf_fir);
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_local_book_view).getVisibility());
        assertEquals("旧书", text(first, R.id.tv_shelf_bookname_local));
        assertEquals("TXT", text(first, R.id.tv_custom));

        // the window's focus (as a device gives it) loads the shelf rows that a tap opens
        shelf.onWindowFocusChanged(true);
        final View tapped = first;
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                tapped.performClick();
                return ShadowDialog.getLatestDialog() instanceof CustomDialog;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RApplication.getLiteOrm().query(new QueryBuilder<>(BookRackInfo.class).whereEquals("bookSourceType", 1)).get(0).isDel == 1;
            }
        });
    }
}
