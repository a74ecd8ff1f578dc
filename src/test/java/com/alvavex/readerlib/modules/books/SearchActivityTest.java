/*
 * Drives the search screen under Robolectric, reaching SearchActivity the way the app does: a bare
 * host activity calls ReaderJumpManager.jumpToSearch, and the activity is built from the intent
 * that call recorded. Helpers type a word and tap the search button, tap rows by adapter position,
 * and pop the next started intent. waitFor pumps the main looper until a list fills, because
 * results arrive asynchronously. The tests cover hot words and suggestions, history order, paging
 * at the end of the results, a failed page load and the no-hits page, all as a guest, since setup
 * sets userID to 0.
 */
package com.alvavex.readerlib.modules.books;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.ui.BookOnlineActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.ui.SearchPaperBookDetailsActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * The screen under test. open() replaces it, and the history test relies on a second call
     * showing a fresh screen that still reads what earlier searches stored.
     */
    private SearchActivity a;

    @Before
    public void open() throws Exception {
        // Fetched first, ahead of anything that could send a request.
        TestServer.get();
        RApplication.userID = 0;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through ReaderJumpManager gives the activity exactly the extras the app passes;
        // getNextStartedActivity then hands back the intent the host recorded.
        ReaderJumpManager.jumpToSearch(home);
        a = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The hot-word list loads asynchronously, so setup returns only once it has at least one
        // row and every test starts on a populated screen.
        waitFor(R.id.search_hot_rv, 1);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Runs the main looper, clock included, until the list holds at least n rows. */
    private void waitFor(final int listId, final int n) throws Exception {
        // Ten-second wall-clock deadline, so a list that never fills fails with "waiting for rows"
        // instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        // Before the first response the adapter may still be null, so null counts as not ready.
        while (list(listId).getAdapter() == null || list(listId).getAdapter().getItemCount() < n) {
            assertTrue("waiting for rows", System.currentTimeMillis() < end);
            // idleFor advances the paused looper's clock by 100 ms and runs the tasks due in that
            // span, so delayed posts fire; the short real sleep gives background threads time to
            // deliver responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more idle after the count is reached lets layout catch up, so
        // findViewHolderForAdapterPosition has holders to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Setting the text alone only brings up suggestions, as the first test shows; the click on
     * searchImg submits the word.
     */
    private void search(String word) throws Exception {
        ((EditText) a.findViewById(R.id.search_title_search)).setText(word);
        a.findViewById(R.id.searchImg).performClick();
    }

    private void tapRow(int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // wait for the list first.
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Intent next() {
        // Robolectric removes the intent it returns, so each call consumes one started activity
        // and two calls look at different intents.
        return shadowOf(a).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hotWordsSuggestionsAndResultsUnderTheCategoryBanner() throws Exception {
        // hot words: the hottest category, the author with most books, then the words; the third is the hint
        assertEquals("雾城", ((EditText) a.findViewById(R.id.search_title_search)).getHint().toString());
        // Row 1 is the author with most books; tapping it opens SearchBookTypeActivity with type 4
        // and the author's name.
        tapRow(R.id.search_hot_rv, 1);
        Intent authorList = next();
        assertEquals(SearchBookTypeActivity.class.getName(), authorList.getComponent().getClassName());
        assertEquals("林远舟", authorList.getStringExtra("name"));
        assertEquals(4, authorList.getIntExtra("type", 0));

        ((EditText) a.findViewById(R.id.search_title_search)).setText("科");
        // Typing without submitting fetches suggestions: the category list fills and typeLayout
        // becomes visible.
        waitFor(R.id.search_associative_type_rv, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.typeLayout).getVisibility());
        tapRow(R.id.search_associative_type_rv, 0);
        assertEquals("科幻", next().getStringExtra("name"));

        search("科幻");
        // "科幻" gives two hits, shown under a banner naming the category, whose count text is the
        // resource string formatted with "2".
        waitFor(R.id.search_books_rv, 2);
        assertEquals(2, list(R.id.search_books_rv).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.typeBookLayout).getVisibility());
        assertEquals("科幻", text(R.id.typeNameTv));
        assertEquals(a.getString(R.string.search_type_book_content, "2"), text(R.id.typeBookCountTv));
        a.findViewById(R.id.typeBookLayout).performClick();
        Intent category = next();
        assertEquals(SearchBookTypeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("科幻", category.getStringExtra("name"));
        // The banner opens the same list screen as the author row, but with type 3 where the
        // author uses 4.
        assertEquals(3, category.getIntExtra("type", 0));

        tapRow(R.id.search_books_rv, 0);
        Intent details = next();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first hit is book 1006, passed under the INTENT_FLAG_ID extra.
        assertEquals(1006L, details.getLongExtra("INTENT_FLAG_ID", 0));

        // a hot word among the suggestions is searched
        ((EditText) a.findViewById(R.id.search_title_search)).setText("少");
        waitFor(R.id.search_associative_hotword_rv, 1);
        tapRow(R.id.search_associative_hotword_rv, 0);
        assertEquals("少年", ((EditText) a.findViewById(R.id.search_title_search)).getText().toString());
        // The list still holds the two rows of the previous search, so waiting for at least one
        // row would pass at once; the condition waits for exactly one, the hot word's single hit.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(R.id.search_books_rv).getAdapter().getItemCount() == 1;
            }
        });
        tapRow(R.id.search_books_rv, 0);
        assertEquals(1005L, next().getLongExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void historyKeepsTypedSearchesNewestFirstWithoutRepeats() throws Exception {
        // Three searches, the first word repeated last, to check ordering and duplicates.
        search("雾城");
        waitFor(R.id.search_books_rv, 1);
        search("周怀古");
        waitFor(R.id.search_books_rv, 2);
        // the paper book by the same author opens by its sku
        tapRow(R.id.search_books_rv, 1);
        Intent paper = next();
        assertEquals(SearchPaperBookDetailsActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(9001L, paper.getLongExtra("INTENT_FLAG_ID", 0));
        search("雾城");
        waitFor(R.id.search_books_rv, 1);

        // A second open() builds a new host and screen; the history shows two rows because the
        // repeated word counts once, and being searched last it moves to the top, leaving the
        // author's name at row 1.
        open();
        waitFor(R.id.search_history_rv, 2);
        assertEquals(2, list(R.id.search_history_rv).getAdapter().getItemCount());
        tapRow(R.id.search_history_rv, 1);
        assertEquals("周怀古", ((EditText) a.findViewById(R.id.search_title_search)).getText().toString());
        // Tapping a history row fills the box and runs the search again, bringing back the
        // author's two rows.
        waitFor(R.id.search_books_rv, 2);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        search("科幻");
        waitFor(R.id.search_books_rv, 2);
        RecyclerView rv = list(R.id.search_books_rv);
        scrollToEnd(rv);
        long end = System.currentTimeMillis() + 10000;
        // Page 2 adds no rows, so the wait is on the toast instead of a row count.
        while (ShadowToast.getLatestToast() == null) {
            assertTrue("waiting for page 2", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // page 2 of the two hits is empty: the rows stay and the screen says there is no more
        assertEquals(a.getString(R.string.no_more_data),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** Drags the list up and lets go, so it settles at its end. */
    private void scrollToEnd(RecyclerView rv) {
        // All events share downTime t and move the finger from y 200 to 100, a 100 px upward drag
        // over 100 ms; the up event comes 1900 ms after the last move at the same point, so the
        // drag alone moves the list.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void aFailedNextPageShowsTheNetworkErrorInsteadOfCrashing() throws Exception {
        search("科幻");
        waitFor(R.id.search_books_rv, 2);
        String server = RApplication.BASE_URL;
        // Points the next request at a local port where the connection is expected to fail.
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        try {
            scrollToEnd(list(R.id.search_books_rv));
            // http_error may not exist in the hierarchy until the error view is added, hence the
            // null check before isShown.
            TestServer.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View error = a.findViewById(R.id.http_error);
                    return error != null && error.isShown();
                }
            });
        } finally {
            // Restored in finally so a failing wait does not leave the next tests pointed at the
            // dead address.
            RApplication.BASE_URL = server;
        }
        // The first page's two rows survive the failed load.
        assertEquals(2, list(R.id.search_books_rv).getAdapter().getItemCount());
    }

    @Test
    public void noHitsOfferToTellUsTheBook() throws Exception {
        search("没有这本书");
        long end = System.currentTimeMillis() + 10000;
        // The empty-page view appears only once it is added to the screen, so the loop waits for
        // findViewById to find it, with the same ten-second deadline as waitFor.
        while (a.findViewById(R.id.search_books_no_tv) == null) {
            assertTrue("waiting for the empty page", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(a.getString(R.string.search_no_book), text(R.id.search_books_no_tv));
        // The tell_us button is looked up inside search_no_tell_container, the block shown for no
        // hits.
        a.findViewById(R.id.search_no_tell_container).findViewById(R.id.tell_us).performClick();
        assertEquals(BookOnlineActivity.class.getName(), next().getComponent().getClassName());
    }
}
