package com.alvavex.readerlib.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.home.BookCityTest.all;
import static com.alvavex.readerlib.modules.home.BookCityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookstoreTagsTest {
    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    private static void waitForText(final Activity a, final int id, final String expected) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a.getWindow().getDecorView(), id).startsWith(expected);
            }
        });
    }

    @Test
    public void aChosenTagShowsInTheMoreScreenAndTheChannel() throws Exception {
        TestServer.signIn("13800000803");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((ViewPager) home.findViewById(R.id.bookstore_viewPager)).setCurrentItem(1);
        waitForText(home, R.id.fragment_book_city_item_name, "VIP热读 VIP新书 ");

        // the VIP新书 section's more: its tag's books, a tab a tag
        all(home.getWindow().getDecorView(), R.id.fragment_book_city_item_more).get(1).performClick();
        Intent moreIntent = shadowOf(home).getNextStartedActivity();
        Activity more = Robolectric.buildActivity(BookstoreMoreActivity.class, moreIntent).setup().get();
        waitForText(more, R.id.textView, "VIP热读 VIP新书");
        assertEquals(1, ((ViewPager) more.findViewById(R.id.vp_bookstore_sub_category_books)).getCurrentItem());
        // the first tab's list holds 第七颗卫星 长河往事, the chosen tab's 长河往事
        waitForText(more, R.id.hot_sale_book_name, "第七颗卫星 长河往事 长河往事");
        RecyclerView books = (RecyclerView) all(more.getWindow().getDecorView(), R.id.rv_bookstore_booklist).get(1);
        books.getChildAt(0).performClick();
        Intent details = shadowOf(more).getNextStartedActivity();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1003, details.getLongExtra("INTENT_FLAG_ID", 0));

        // choose VIP科幻
        more.findViewById(R.id.iv_bookstore_add_category).performClick();
        Intent modifyIntent = shadowOf(more).getNextStartedActivity();
        final Activity modify = Robolectric.buildActivity(ModifyCategoryActivity.class, modifyIntent).setup().get();
        waitForText(modify, R.id.adapter_bookstore_tag_name, "VIP新书 VIP科幻");
        ((RecyclerView) modify.findViewById(R.id.rv_unselected_category)).getChildAt(0).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(modify).getResultCode() == Activity.RESULT_OK;
            }
        });

        // back in the more screen and then in the channel, both reload
        shadowOf(more).receiveResult(modifyIntent, Activity.RESULT_OK, null);
        waitForText(more, R.id.textView, "VIP热读 VIP新书 VIP科幻");
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        shadowOf(home).receiveResult(moreIntent, Activity.RESULT_OK, null);
        waitForText(home, R.id.fragment_book_city_item_name, "VIP热读 VIP新书 VIP科幻 ");
    }
}
