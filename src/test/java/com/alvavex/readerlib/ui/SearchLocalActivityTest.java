package com.alvavex.readerlib.ui;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static com.alvavex.readerlib.ui.ImportLocalBookActivityTest.make;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocalActivityTest {
    private SearchLocalActivity a;

    @Before
    public void files() throws Exception {
        TestServer.get();
        RApplication.userID = 0;
        File root = Environment.getExternalStorageDirectory();
        make(new File(root, "三国演义.txt"), 20);
        make(new File(root, "三国小.txt"), 1);
        make(new File(root, "Sanguo.epub"), 20);
        make(new File(root, "sanguo.jpg"), 20);
        make(new File(root, "books/三国志.pdf"), 20);
        a = Robolectric.buildActivity(SearchLocalActivity.class).setup().get();
    }

    private RecyclerView rows() {
        return (RecyclerView) a.findViewById(R.id.rv_logical_book);
    }

    private String name(int i) {
        return ((TextView) rows().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_logical_book_name)).getText().toString();
    }

    private void search(String word, int n) throws Exception {
        ((EditText) a.findViewById(R.id.search_local_book)).setText(word);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while ((rows() == null || rows().getAdapter() == null || rows().getAdapter().getItemCount() != n)
                && System.currentTimeMillis() < end);
        assertEquals(n, rows().getAdapter().getItemCount());
    }

    @Test
    public void theScanFindsBooksByNameOrPinyinAboveTheMinimumSize() throws Exception {
        search("xyz", 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_local_none).getVisibility());
        search("sg", 2);
        assertEquals(View.GONE, a.findViewById(R.id.ll_search_local_none).getVisibility());
        search("sanguo", 1);
        assertEquals("Sanguo.epub", name(0));
    }
}
