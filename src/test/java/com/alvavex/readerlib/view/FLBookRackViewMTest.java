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
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.modules.books.VIPAreaActivity;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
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
    private HomeActivity home;
    private FLBookRackViewM shelf;

    /** Posts to the stand-in as the user of the token. */
    public static JsonObject post(String token, String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestServer.get().getBaseUrl() + path + "?token=" + token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shelf = (FLBookRackViewM) ((ViewGroup) home.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
    }

    private String next() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shelfShowsBooksSentenceAndPicksAndOpensScreens() throws Exception {
        final LoginResult user = TestServer.signIn("13800000702");
        for (long id : new long[]{1001, 1002, 1005}) {
            post(user.token, "app/content/bookrack/addBook", "{\"bookId\":" + id + "}");
        }
        open();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(shelf.findViewById(R.id.sv_shelf_thr), R.id.tv_custom).equals("未读")
                        && text(shelf, R.id.tv_shelf_head).equals("星海很大，但总有人记得回家的路。")
                        && ((RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend)).getChildCount() == 3
                        // the synced books' reading progress went up
                        && post(user.token, "app/content/bookrack/getBookReadProcess", "{\"bookId\":1005}").get("data").isJsonObject();
            }
        });
        shelf.findViewById(R.id.sv_shelf_fir).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("INTENT_FLAG_OBJ").contains("\"bookId\":100"));
        ((RecyclerView) shelf.findViewById(R.id.rv_shelf_recommend)).getChildAt(0).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), pick.getComponent().getClassName());
        assertEquals(7, pick.getIntExtra("INTENT_FLAG_TYPE", 0));

        // the sentence opens its page with the user's token; refresh moves on to the next sentence
        shelf.findViewById(R.id.tv_shelf_head).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9").endsWith("token=" + user.token));
        shelf.findViewById(R.id.ib_shelf_refresh).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shelf, R.id.tv_shelf_head).equals("原来什么也不做，也是一件需要学习的事。");
            }
        });
        shelf.findViewById(R.id.book_rack_image_vip).performClick();
        assertEquals(VIPAreaActivity.class.getName(), next());
        shelf.findViewById(R.id.ib_shelf_second).performClick();
        assertEquals(SLBookRackActivity.class.getName(), next());
    }

    @Test
    public void missingLocalBookIsOfferedForRemovalAndActionsGoUp() throws Exception {
        RApplication.userID = 0;
        BookRackInfo local = new BookRackInfo();
        local.bookSourceType = 1;
        local.bookName = "旧书";
        local.author = "TXT";
        local.coverUrl = "res:///" + R.mipmap.img_bookcover_template;
        local.savePath = "/nowhere/旧书.txt";
        RApplication.getLiteOrm().insert(local);
        for (int i = 0; i < 21; i++) {
            RApplication.getLiteOrm().insert(new UserActionInfo());
        }
        open();
        final View first = shelf.findViewById(R.id.sv_shelf_fir);
        assertEquals("旧书", text(first, R.id.tv_shelf_bookname_local));
        assertEquals("TXT", text(first, R.id.tv_custom));
        // the window's focus (as a device gives it) loads the rows a tap opens, and sends the actions
        shelf.onWindowFocusChanged(true);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                first.performClick();
                return ShadowDialog.getLatestDialog() instanceof CustomDialog
                        && RApplication.getLiteOrm().query(UserActionInfo.class).isEmpty();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comfirm).performClick();
        assertEquals(1, RApplication.getLiteOrm().query(BookRackInfo.class).get(0).isDel);
    }
}
