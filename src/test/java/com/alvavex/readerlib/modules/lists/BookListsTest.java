/*
 * These Robolectric tests check the public book list screens of a guest against the stub
 * TestServer. Each test calls open, which builds an activity into the shared field and waits until
 * the server's book names are shown. It then taps rows, banners or category entries on that
 * screen. Each check reads the Intent that the tap queued, and most look at its id and action
 * extras. The topic test also builds the web page that the list starts and calls its JavaScript
 * bridge, once from the test thread and once from a worker thread. That shows how the bridge
 * behaves off the main thread.
 */
package com.alvavex.readerlib.modules.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.articles.ArticleListActivity;
import com.alvavex.readerlib.modules.books.JSActivityInterface;
import com.alvavex.readerlib.modules.books.NewBookActivity;
import com.alvavex.readerlib.modules.books.VIPAreaActivity;
import com.alvavex.readerlib.modules.freebook.FreeBookActivity;
import com.alvavex.readerlib.modules.hotsale.HotSaleListActivity;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.topic.TopicListActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.home.BookstoreTest.all;
import static com.alvavex.readerlib.modules.home.BookstoreTest.next;
import static com.alvavex.readerlib.modules.home.BookstoreTest.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    /**
     * Holds the activity most recently built by open. tapFirst and the clicks that follow read
     * from it, so each call to open changes the screen that later steps act on.
     */
    private Activity a;

    @Before
    public void guest() {
        // Starts the stub server, or reuses it, before any activity sends a request. A userID of 0
        // makes the screens act as signed out, which is why the banner and card taps below lead to
        // LoginActivity.
        TestServer.get();
        RApplication.userID = 0;
    }

    private void open(Class<? extends Activity> screen, int nameId, String names) throws Exception {
        // setup() takes the activity through create, start and resume. waitForTexts then blocks
        // until the views with nameId show the listed names, so any tap that follows finds rows
        // already bound.
        a = Robolectric.buildActivity(screen).setup().get();
        waitForTexts(a, nameId, names);
    }

    /** Taps the first row of the list and checks the details page it opens. */
    private void tapFirst(int listId, long bookId, int action) {
        ((RecyclerView) a.findViewById(listId)).getChildAt(0).performClick();
        // This is the Intent queued by the row click. If the click started nothing, it is null and
        // the next line throws.
        Intent details = shadowOf(a).getNextStartedActivity();
        // Both extras default to 0 here, so a missing id or action fails against the non-zero
        // expected values.
        assertEquals(bookId, details.getLongExtra("INTENT_FLAG_ID", 0));
        assertEquals(action, details.getIntExtra("INTENT_FLAG_ACTION", 0));
    }

    @Test
    public void theVipAreaShowsItsBooksBannersAndCardRow() throws Exception {
        open(VIPAreaActivity.class, R.id.vip_area_books_name, "长河往事 第七颗卫星");
        // On the VIP area, the first row is book 1003 and it opens with action 3. The new and free
        // lists use 4, and the hot and article detail lists use 5.
        tapFirst(R.id.vip_area_rv, 1003, 3);
        final ViewPager banners = (ViewPager) a.findViewById(R.id.vip_area_banner_vp);
        // The banner pages arrive with a separate reply. The test idles until the adapter is set
        // and at least one page view is attached, so counting and clicking never meet an empty
        // pager.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getAdapter() != null && banners.getChildCount() > 0;
            }
        });
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        // Because the user is a guest, a banner tap asks for sign-in rather than opening its
        // target.
        assertEquals(LoginActivity.class.getName(), next(a));
        a.findViewById(R.id.vip_area_open_vip_card_container).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
    }

    @Test
    public void newAndFreeBooks() throws Exception {
        open(NewBookActivity.class, R.id.search_bookname, "第七颗卫星 逆风少年 长河往事 雾城旧案 星海拾遗 山居手记");
        tapFirst(R.id.new_book_rv, 1006, 4);
        // open replaces the VIP activity in the field. The free list shows only two of the six
        // books seen on the new list.
        open(FreeBookActivity.class, R.id.search_bookname, "星海拾遗 山居手记");
        tapFirst(R.id.free_book_rv, 1001, 4);
    }

    @Test
    public void theHotAndArticleListsShowACategoryAtATime() throws Exception {
        // 热销 first: every book, the most read first; then 悬疑
        open(HotSaleListActivity.class, R.id.hot_sale_book_name, "雾城旧案 第七颗卫星 长河往事 星海拾遗 山居手记 逆风少年");
        ((RecyclerView) a.findViewById(R.id.rv_hot_sale_column)).getChildAt(2).performClick();
        // The chip at index 2 is the 悬疑 category, and choosing it narrows the list to the single
        // book below.
        waitForTexts(a, R.id.hot_sale_book_name, "雾城旧案");
        tapFirst(R.id.rv_hot_sale_detail_list, 1002, 5);
        // 精选 first: every book, the newest first; then 历史
        open(ArticleListActivity.class, R.id.hot_sale_book_name, "第七颗卫星 逆风少年 长河往事 雾城旧案 星海拾遗 山居手记");
        ((RecyclerView) a.findViewById(R.id.rv_hot_sale_column)).getChildAt(3).performClick();
        // The chip at index 3 is 历史, which leaves only book 1003, the same book that led the VIP
        // area.
        waitForTexts(a, R.id.hot_sale_book_name, "长河往事");
        tapFirst(R.id.rv_hot_sale_detail_list, 1003, 5);
    }

    @Test
    public void aTopicOpensItsWebPageWithShareAndTheBridge() throws Exception {
        open(TopicListActivity.class, R.id.adapter_topic_item_name, "抬头看看星空 把日子过慢一点");
        ((RecyclerView) a.findViewById(R.id.rv_topic_list)).getChildAt(1).performClick();
        // Robolectric does not launch the started activity by itself, so the page is built from
        // the Intent that the second topic row queued.
        Activity page = Robolectric.buildActivity(BaseWebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitForTexts(page, R.id.base_title_name, "慢生活");
        page.findViewById(R.id.base_title_share).performClick();
        // The share button opens a popup window, not a new activity.
        assertTrue(shadowOf(page.getApplication()).getLatestPopupWindow().isShowing());
        // the page's script opens a book through the bridge
        ViewGroup container = (ViewGroup) ((ViewGroup) page.findViewById(R.id.base_webview_activity)).getChildAt(0);
        // The WebView is reached as the first child of the first child of base_webview_activity.
        // Changing the layout nesting breaks these casts.
        WebView web = (WebView) container.getChildAt(0);
        // The URL carries topicId=2 for the second row. startsWith allows further query parameters
        // after it.
        assertTrue(web.getUrl().startsWith(TestServer.get().getBaseUrl() + "webApp/topic.html?topicId=2"));
        // "android" is the name under which the page's script sees the bridge object.
        final JSActivityInterface bridge = (JSActivityInterface) shadowOf(web).getJavascriptInterface("android");
        // The script passes the book id as a string, and the started Intent carries it as the long
        // 1004.
        bridge.callBookDetailByAndroid("1004");
        assertEquals(1004, shadowOf(page).getNextStartedActivity().getLongExtra("INTENT_FLAG_ID", 0));
        // on the bridge's own thread, the script's dialog shows and a jump to an app not installed is skipped
        shadowOf(page.getApplication()).checkActivities(true);
        // A one-element array lets the anonymous Runnable hand a Throwable back to the test
        // thread.
        final Throwable[] failed = new Throwable[1];
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.callDilogByAndroid("提示", "活动已结束");
                    bridge.callJumpByAndroid("com.absent.app", "com.absent.app.MainActivity");
                } catch (Throwable t) {
                    failed[0] = t;
                }
            }
        });
        script.start();
        // join makes sure both bridge calls have returned before failed[0] is read.
        script.join();
        assertNull(failed[0]);
        // The bridge's dialog is posted to the main looper. It exists only after the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
