/*
 * Checks that the book-request screen, opened the way ReaderJumpManager opens it, sends the typed
 * title and author to the test server. The test then waits for the screen to close itself and for
 * the success toast.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.util.ReaderJumpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookOnlineActivityTest {
    @Test
    public void sendsTheRequestedBookAndCloses() throws Exception {
        // Starts the test server before the screen can send anything.
        TestServer.get();
        // A bare Activity serves only as the context for the jump; its shadow records the intent
        // that the test then uses to build the screen.
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBookOnline(search);
        BookOnlineActivity a = Robolectric.buildActivity(BookOnlineActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.book_name)).setText("海边的图书馆");
        ((EditText) a.findViewById(R.id.author)).setText("佚名");
        a.findViewById(R.id.finish).performClick();
        // A 10-second wall-clock deadline ends the wait with a failed assertion. Each round
        // advances the looper 100 ms and sleeps 20 ms so the request thread can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!a.isFinishing()) {
            assertTrue("waiting for the reply", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // the stand-in accepts a request only with a book name
        assertEquals(a.getString(R.string.book_subscibe_success),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
