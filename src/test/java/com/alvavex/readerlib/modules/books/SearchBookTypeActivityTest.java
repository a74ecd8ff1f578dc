/*
 * Tests the list screen SearchBookTypeActivity shows for an author or a category. open() reaches
 * it as the app does, through ReaderJumpManager.jumpToBookTypeListActivity with a name and a type
 * (4 for the author, 3 for the category here), and builds the activity from the recorded intent.
 * waitFor defers to TestServer.waitFor for its condition and then idles the main looper another
 * 100 ms so views are laid out before the assertions.
 */
package com.alvavex.readerlib.modules.books;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBookTypeActivityTest {
    @Before
    public void server() {
        // Fetched before each test, ahead of the activity's first request.
        TestServer.get();
    }

    private static SearchBookTypeActivity open(String name, int type) {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBookTypeListActivity(search, name, type);
        return Robolectric.buildActivity(SearchBookTypeActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsAnAuthorsBooksPageByPageAndOpensOne() throws Exception {
        // The same author the search screen's hot-word row opens with type 4.
        final SearchBookTypeActivity a = open("林远舟", 4);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.search_book_type_rv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any rows, not exactly two, so a wrong count fails at the assertion
                // below instead of timing out.
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals("林远舟", ((TextView) a.findViewById(R.id.base_title_name)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());

        // An upward 100 px drag released 1900 ms after the last move, the same gesture
        // SearchActivityTest uses, to reach the end and ask for page 2.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 100, 0));
        // Page 2 adds no rows, so the wait is on the no-more-data toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(a.getString(R.string.no_more_data),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());

        // Row 1 is book 1005, opened with its id in INTENT_FLAG_ID.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1005L, details.getLongExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void aCategoryWithoutBooksShowsTheEmptyPage() throws Exception {
        // A category with no books, type 3.
        final SearchBookTypeActivity a = open("诗歌", 3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the stub gives way to the empty page once it is inflated
                return a.findViewById(R.id.search_book_type_no_data_view_stub) == null;
            }
        });
        // The empty list itself is hidden, not just left without rows.
        assertEquals(View.GONE, a.findViewById(R.id.search_book_type_rv).getVisibility());
    }
}
