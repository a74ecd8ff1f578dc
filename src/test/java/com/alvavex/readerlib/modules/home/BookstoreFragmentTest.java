package com.alvavex.readerlib.modules.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookstoreFragmentTest {
    private static final String SERVER = RApplication.BASE_URL;
    private HomeActivity a;

    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    @After
    public void restore() {
        RApplication.BASE_URL = SERVER;
    }

    private void openBookstore() {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
    }

    private static void pages(View v, List<SimpleDraweeView> out) {
        if (v instanceof SimpleDraweeView) out.add((SimpleDraweeView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void eachBannerOpensWhatItsTypeNames() throws Exception {
        openBookstore();
        final UltraViewPager pager = (UltraViewPager) a.findViewById(R.id.bookstore_banner);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            List<SimpleDraweeView> banners = new ArrayList<>();
            pages(pager, banners);
            for (SimpleDraweeView banner : banners) {
                banner.performClick();
                Intent next = shadowOf(a).getNextStartedActivity();
                opened.put(next.getComponent().getClassName(), next);
            }
            pager.scrollNextPage();
        }
        assertEquals(3, opened.size());
        assertEquals(1002, opened.get(SearchBookDetailsActivity.class.getName()).getLongExtra("INTENT_FLAG_ID", 0));
        Intent topic = opened.get(BaseWebViewActivity.class.getName());
        assertEquals(14, topic.getIntExtra("INTENT_FLAG_TYPE", 0));
        assertEquals(1, topic.getLongExtra("INTENT_FLAG_STRINTENT_FLAG_ID", 0));
        // the web banner needs a signed-in user
        assertEquals(true, opened.containsKey(LoginActivity.class.getName()));
    }

    @Test
    public void theErrorPageReloadsOnceTheServerAnswers() throws Exception {
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        openBookstore();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.http_error).getVisibility() == View.VISIBLE;
            }
        });
        RApplication.BASE_URL = SERVER;
        a.findViewById(R.id.reload).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.http_error).getVisibility() == View.GONE
                        && a.findViewById(R.id.http_requesting).getVisibility() == View.GONE
                        && !BookCityTest.texts(a.getWindow().getDecorView(), R.id.book_cover_tv_fir).isEmpty();
            }
        });
    }
}
