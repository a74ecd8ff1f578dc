/*
 * Opens SearchPaperBookDetailsActivity through ReaderJumpManager.jumpToPaperBookDetails with a
 * SKU, and checks a known and an unknown SKU. The open helper uses a plain Activity as the caller
 * and builds the details screen from the intent the jump queued. Loading is asynchronous, so each
 * test polls with waitFor before asserting. For the known SKU the test checks the title and
 * author, the buy click's log line and the subscribe toast; for the unknown one it checks which
 * views hide.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.util.ReaderJumpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPaperBookDetailsActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    private static SearchPaperBookDetailsActivity open(long skus) {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToPaperBookDetails(search, skus);
        return Robolectric.buildActivity(SearchPaperBookDetailsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsThePaperBookBuysItAtJdAndSubscribesToItsArrival() throws Exception {
        final SearchPaperBookDetailsActivity a = open(9001);
        final View bar = a.findViewById(R.id.rl_book_details_b_bottom);
        // The bottom bar shows only once the details have arrived, so its visibility marks the end
        // of loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("纸上春秋", ((TextView) a.findViewById(R.id.book_name)).getText().toString());
        assertEquals("周怀古", ((TextView) a.findViewById(R.id.book_author)).getText().toString());

        a.findViewById(R.id.buy_search_detail_b).performClick();
        // The buy click is verified through the first log entry under that tag, whose message must
        // end with "sku 9001".
        assertTrue(ShadowLog.getLogsForTag("KeplerApiManager").get(0).msg.endsWith("sku 9001"));

        // out of stock: the arrival reminder goes out through the feedback call
        bar.performClick();
        // The bar stops being clickable as soon as it is tapped; the success toast comes later,
        // after the server answers, hence the wait.
        assertFalse(bar.isClickable());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(a.getString(R.string.subscribe_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void anUnknownSkuShowsTheErrorPage() throws Exception {
        final SearchPaperBookDetailsActivity a = open(9999);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.http_error).getVisibility() == View.VISIBLE;
            }
        });
        // On failure the details are INVISIBLE rather than GONE, and the bottom bar is GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.book_details).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_book_details_b_bottom).getVisibility());
    }
}
