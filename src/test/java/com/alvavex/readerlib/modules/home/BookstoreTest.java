/*
 * Exercises the bookstore: the chosen-channel screen and its batches, the banner carousel on the
 * home screen's second page, the error page and reload, and category channels for a guest, for a
 * reading-card holder and for a user who adds a tag. The static helpers find views by id anywhere
 * in the window, laying out RecyclerViews so every row has a view, join their texts with spaces,
 * and idle until those texts begin with an expected prefix. Tests run as a guest unless they sign
 * in through TestServer.signIn. Each test builds its own screens, and channel() stores the home
 * activity in the shared field.
 */
package com.alvavex.readerlib.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.books.NewBookActivity;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.BuyCardActivity;
import com.alvavex.readerlib.ui.ChoicenessChannelActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.alvavex.readerlib.util.RConstant;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static com.alvavex.readerlib.modules.books.MyBooksActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {
    /**
     * Set by channel() and by tests that build the home screen themselves; helpers below read it.
     */
    private HomeActivity home;

    @Before
    public void guest() {
        TestServer.get();
        RApplication.userID = 0;
    }

    /** Every view with the id on the screen, its lists laid out tall enough to hold all their rows. */
    public static List<View> all(Activity a, int id) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        // Each RecyclerView is measured and laid out exactly at 1080 x 20000 px before its
        // children are visited, so rows beyond the normal screen height get views and their texts
        // are found.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 20000);
        }
        if (v.getId() == id) out.add(v);
        // The instanceof check is part of the loop condition, so a plain View ends the recursion
        // with no children visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    public static String texts(Activity a, int id) {
        StringBuilder b = new StringBuilder();
        // Each match is cast to TextView and followed by a space; trim drops only the last one, so
        // two names give "A B", and a prefix ending in a space, as in "VIP热读 VIP新书 ", matches only
        // when a third text follows.
        for (View v : all(a, id)) b.append(((TextView) v).getText()).append(' ');
        return b.toString().trim();
    }

    public static void waitForTexts(final Activity a, final int id, final String start) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // startsWith, so further texts after the expected ones are allowed.
                return texts(a, id).startsWith(start);
            }
        });
    }

    public static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The home screen's bookstore on a channel tab, once its sections show (the next tab's follow). */
    private void channel(int tab, String sections) throws Exception {
        // A fresh home screen each call; page 1 of the outer pager is the bookstore, then the
        // inner pager moves to the channel tab.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((ViewPager) home.findViewById(R.id.bookstore_viewPager)).setCurrentItem(tab);
        waitForTexts(home, R.id.fragment_book_city_item_name, sections);
    }

    @Test
    public void theChosenChannelsCardsAndTheVipBatch() throws Exception {
        // the last batch started at the second VIP pick; the next one starts over
        SharedPreferencesHelper.setSharedInt(RConstant.SHARE_KEY_ORDERNO_BOOKS, 2);
        Activity a = Robolectric.buildActivity(ChoicenessChannelActivity.class).setup().get();
        waitForTexts(a, R.id.book_cover_tv_fir, "第七颗卫星 逆风少年");
        // the new-books card: the newest at its head, three more below
        assertEquals("雾城旧案", texts(a, R.id.book_cover_tv_thr));
        // Asking for another batch replaces the first cover row, which now begins with "长河往事".
        a.findViewById(R.id.multi_one_ll_change_batch).performClick();
        waitForTexts(a, R.id.book_cover_tv_fir, "长河往事");
        a.findViewById(R.id.book_cover_fir).performClick();
        assertEquals(SearchBookDetailsActivity.class.getName(), next(a));
        // The second card's more link opens the new-books list.
        a.findViewById(R.id.multi_two_tv_more).performClick();
        assertEquals(NewBookActivity.class.getName(), next(a));
    }

    @Test
    public void eachBannerOpensWhatItsTypeNames() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        final UltraViewPager pager = (UltraViewPager) home.findViewById(R.id.bookstore_banner);
        // Banners come from a response, so the wait is for an adapter with at least one page.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        Map<String, Intent> opened = new HashMap<>();
        // scrollNextPage runs in the loop update, so each of the six passes collects the views of
        // the page then showing.
        for (int i = 0; i < 6; i++, pager.scrollNextPage()) {
            List<View> banners = new ArrayList<>();
            // Collecting with View.NO_ID gathers every view that has no id; only the
            // SimpleDraweeView ones are treated as banners and clicked.
            collect(pager, View.NO_ID, banners);
            for (View banner : banners) {
                if (!(banner instanceof SimpleDraweeView)) continue;
                banner.performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                // Keyed by target class, so repeated banners for the same screen collapse to one
                // entry.
                opened.put(next.getComponent().getClassName(), next);
            }
        }
        assertEquals(1002, opened.get(SearchBookDetailsActivity.class.getName()).getLongExtra("INTENT_FLAG_ID", 0));
        // The web banner's type travels in INTENT_FLAG_TYPE.
        assertEquals(14, opened.get(BaseWebViewActivity.class.getName()).getIntExtra("INTENT_FLAG_TYPE", 0));
        // the web banner asks a guest to sign in
        assertEquals(3, opened.size());
        assertEquals(true, opened.containsKey(LoginActivity.class.getName()));
    }

    @Test
    public void theErrorPageReloadsTheChannelOnceTheServerAnswers() throws Exception {
        String server = RApplication.BASE_URL;
        // A local port where the connection is expected to fail, so the channel's first load shows
        // the error page.
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        try {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
            TestServer.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return home.findViewById(R.id.http_error).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            // Restored before the reload click so that request reaches the server.
            RApplication.BASE_URL = server;
        }
        home.findViewById(R.id.reload).performClick();
        waitForTexts(home, R.id.book_cover_tv_fir, "长河往事");
        // After a successful reload the error page is hidden again.
        assertEquals(View.GONE, home.findViewById(R.id.http_error).getVisibility());
    }

    @Test
    public void aCategoryChannelOpensABookAndAsksAGuestToSignIn() throws Exception {
        // The trailing space requires a third section after the two named ones.
        channel(1, "VIP热读 VIP新书 ");
        assertEquals(home.getString(R.string.book_city_header_title), texts(home, R.id.book_city_base_header_title));
        ((RecyclerView) all(home, R.id.fragment_book_city_item_horizontal_rv).get(0)).getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(1006, details.getLongExtra("INTENT_FLAG_ID", 0));
        // The details intent carries the book id and an action of 3 from this channel row.
        assertEquals(3, details.getIntExtra("INTENT_FLAG_ACTION", 0));
        ((View) home.findViewById(R.id.book_city_base_header_title).getParent()).performClick();
        assertEquals(LoginActivity.class.getName(), next(home));
    }

    @Test
    public void aReadingCardShowsItsEndDateInTheChannelHeader() throws Exception {
        LoginResult user = TestServer.signIn("13800000802");
        // Credits the account, then creates an order for item 501 and pays its bill, so
        // judgeReadCard has an end time to report.
        TestMoney.creditBalance(TestServer.get(), user.userId, 1500);
        long orderNo = post(user, "app/operation/order/create",
                "{\"items\":[{\"itemId\":501,\"itemNum\":1,\"itemType\":4}],\"source\":1}").getAsJsonObject().get("orderNo").getAsLong();
        post(user, "app/pay/bill/launch", "{\"billType\":0,\"channel\":0,\"orderNo\":" + orderNo + "}");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(post(user, "app/user/userManage/judgeReadCard", "{}").getAsJsonObject().get("endTime").getAsLong());
        channel(1, "VIP热读 VIP新书 ");
        // Calendar turns the end time into a local date; MONTH is zero-based, hence the +1, and
        // every part is passed as a string to the hint format.
        waitForTexts(home, R.id.book_city_base_header_hint, home.getString(R.string.vip_area_open_vip_card_hint, "" + end.get(Calendar.YEAR),
                "" + (end.get(Calendar.MONTH) + 1), "" + end.get(Calendar.DAY_OF_MONTH)));
        ((View) home.findViewById(R.id.book_city_base_header_title).getParent()).performClick();
        assertEquals(BuyCardActivity.class.getName(), next(home));
    }

    @Test
    public void aChosenTagShowsInTheMoreScreenAndTheChannel() throws Exception {
        TestServer.signIn("13800000803");
        channel(1, "VIP热读 VIP新书 ");
        // The second section's more link; its intent is kept so a result can be returned to home
        // later.
        all(home, R.id.fragment_book_city_item_more).get(1).performClick();
        Intent moreIntent = shadowOf(home).getNextStartedActivity();
        Activity more = Robolectric.buildActivity(BookstoreMoreActivity.class, moreIntent).setup().get();
        waitForTexts(more, R.id.textView, "VIP热读 VIP新书");
        // The more screen opens on the tab of the section that was tapped.
        assertEquals(1, ((ViewPager) more.findViewById(R.id.vp_bookstore_sub_category_books)).getCurrentItem());
        // the first tab's books, then the chosen tab's
        waitForTexts(more, R.id.hot_sale_book_name, "第七颗卫星 长河往事 长河往事");
        ((RecyclerView) all(more, R.id.rv_bookstore_booklist).get(1)).getChildAt(0).performClick();
        assertEquals(1003, shadowOf(more).getNextStartedActivity().getLongExtra("INTENT_FLAG_ID", 0));

        more.findViewById(R.id.iv_bookstore_add_category).performClick();
        Intent modifyIntent = shadowOf(more).getNextStartedActivity();
        final Activity modify = Robolectric.buildActivity(ModifyCategoryActivity.class, modifyIntent).setup().get();
        waitForTexts(modify, R.id.adapter_bookstore_tag_name, "VIP新书 VIP科幻");
        ((RecyclerView) modify.findViewById(R.id.rv_unselected_category)).getChildAt(0).performClick();
        // Waits until the tag screen has set RESULT_OK after the tap adds the first unselected
        // tag.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(modify).getResultCode() == Activity.RESULT_OK;
            }
        });
        // the more screen and then the channel reload
        shadowOf(more).receiveResult(modifyIntent, Activity.RESULT_OK, null);
        waitForTexts(more, R.id.textView, "VIP热读 VIP新书 VIP科幻");
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        shadowOf(home).receiveResult(moreIntent, Activity.RESULT_OK, null);
        waitForTexts(home, R.id.fragment_book_city_item_name, "VIP热读 VIP新书 VIP科幻 ");
    }
}
