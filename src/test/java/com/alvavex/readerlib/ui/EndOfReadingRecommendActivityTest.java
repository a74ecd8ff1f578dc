/*
 * Opens the end-of-reading recommendations for book 1002 the way the reader does, waits until the
 * grid has laid out items from the test server, then checks the first book and the intent that
 * tapping it starts.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.util.ReaderJumpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndOfReadingRecommendActivityTest {
    @Test
    public void recommendsBooksAfterTheLastPageAndOpensOne() throws Exception {
        // Starts the test server before the screen requests recommendations.
        TestServer.get();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToEndOfReadingRecommend(reader, 1002);
        EndOfReadingRecommendActivity a = Robolectric.buildActivity(EndOfReadingRecommendActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.recommendBookGV);
        long end = System.currentTimeMillis() + 10000;
        // The wait is for laid-out child views, not just an adapter, because the checks below read
        // the children's text views. The 10-second deadline fails the test with a message.
        while (grid.getChildCount() == 0) {
            assertTrue("waiting for the recommendations", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // the hottest books, those of the finished book's category first
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("第七颗卫星", ((TextView) grid.getChildAt(0).findViewById(R.id.bookNameTv)).getText().toString());
        String readers = ((TextView) grid.getChildAt(0).findViewById(R.id.readNumTv)).getText().toString();
        // The reader count must be digits directly followed by the numble_reading string, with
        // nothing else around them; the text itself serves as the assertion message.
        assertTrue(readers, readers.matches("\\d+" + a.getString(R.string.numble_reading)));

        // Clicking the first item at position 0 must start the details screen for that book.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The book id travels as a long extra, and the action extra is 7.
        assertEquals(1006L, details.getLongExtra("INTENT_FLAG_ID", 0));
        assertEquals(7, details.getIntExtra("INTENT_FLAG_ACTION", 0));
    }
}
