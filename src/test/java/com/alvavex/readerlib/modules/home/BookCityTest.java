package com.alvavex.readerlib.modules.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.BuyCardActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.books.MyBooksActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
    private HomeActivity a;

    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    /** Every view with the id under root, the lists laid out tall enough to hold all their rows. */
    public static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 8000);
        }
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    public static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        for (View v : all(root, id)) b.append(((TextView) v).getText()).append(' ');
        return b.toString().trim();
    }

    /** Opens the home screen's bookstore on a channel tab and waits for its sections (the next tab's follow). */
    private View channel(int tab, final String sections) throws Exception {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        ViewPager channels = (ViewPager) a.findViewById(R.id.bookstore_viewPager);
        channels.setCurrentItem(tab);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a.getWindow().getDecorView(), R.id.fragment_book_city_item_name).startsWith(texts(a.getWindow().getDecorView(), R.id.fragment_book_city_item_name));
            }
        });
        return a.getWindow().getDecorView();
    }

    @Test
    public void theVipChannelShowsItsSectionsAndOpensABook() throws Exception {
        View root = channel(1, "VIP热读 VIP新书");
        assertEquals(a.getString(R.string.book_city_header_title), texts(root, R.id.book_city_base_header_title));
        ((RecyclerView) all(root, R.id.fragment_book_city_item_horizontal_rv).get(0)).getChildAt(0).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1006, details.getLongExtra("INTENT_FLAG_ID", 0));
        assertEquals(3, details.getIntExtra("INTENT_FLAG_ACTION", 0));
        // the reading-card header asks a guest to sign in
        ((View) all(root, R.id.book_city_base_header_title).get(0).getParent()).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReadingCardShowsItsEndDateInTheHeader() throws Exception {
        LoginResult user = TestServer.signIn("13800000802");
        TestServer.get().creditBalance(user.userId, 1500);
        long orderNo = post(user, "app/operation/order/create",
                "{\"items\":[{\"itemId\":501,\"itemNum\":1,\"itemType\":4}],\"source\":1}").getAsJsonObject().get("orderNo").getAsLong();
        post(user, "app/pay/bill/launch", "{\"billType\":0,\"channel\":0,\"orderNo\":" + orderNo + "}");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(post(user, "app/user/userManage/judgeReadCard", "{}").getAsJsonObject().get("endTime").getAsLong());

        final View root = channel(1, "VIP热读 VIP新书");
        final String hint = a.getString(R.string.vip_area_open_vip_card_hint, "" + end.get(Calendar.YEAR),
                "" + (end.get(Calendar.MONTH) + 1), "" + end.get(Calendar.DAY_OF_MONTH));
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root, R.id.book_city_base_header_hint).startsWith(hint);
            }
        });
        ((View) all(root, R.id.book_city_base_header_title).get(0).getParent()).performClick();
        assertEquals(BuyCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
