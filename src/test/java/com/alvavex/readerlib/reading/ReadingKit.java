package com.alvavex.readerlib.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.reader.CatalogActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the reading tests share: the reader started from a book's details page, waits, windows, server calls. */
final class ReadingKit {
    private ReadingKit() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Runs the main looper and its clock (the screens post with delays) for about this long. */
    static void idle(long ms) throws Exception {
        for (long i = 0; i < ms; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static Intent nextScreen(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the book's details page, clicks the read button and runs the reader it starts. */
    static ActivityController<FBReader> openBook(long bookId, int button) throws Exception {
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderJumpManager.jumpToBookDetails(search, bookId, 2);
        final SearchBookDetailsActivity d = Robolectric.buildActivity(SearchBookDetailsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.findViewById(R.id.book_details).getVisibility() == View.VISIBLE;
            }
        });
        d.findViewById(button).performClick();
        return reader(nextScreen(d));
    }

    /** Runs the reader for the intent until its book is open. */
    static ActivityController<FBReader> reader(Intent intent) throws Exception {
        final ActivityController<FBReader> c = Robolectric.buildActivity(FBReader.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.get().myFBReaderApp.Model != null;
            }
        });
        return c;
    }

    /** A tap on the page opens the reader's menu. */
    static void menu(FBReader reader) {
        reader.myFBReaderApp.getViewWidget().getTextWidget().performClick();
    }

    static CatalogActivity openCatalog(FBReader reader) throws Exception {
        menu(reader);
        ((RadioButton) reader.findViewById(R.id.reader_menu_panel_catalog)).setChecked(true);
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, nextScreen(reader)).setup().get();
        idle(500);
        return catalog;
    }

    /** A shown view with this id in any window (the readers' popups are windows of their own). */
    static View shown(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** The shown text view under root with this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The list row that holds the view. */
    static View itemOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static JsonObject post(LoginResult user, String path, String json) throws Exception {
        return TestServer.post(user.token, path, json);
    }
}
