package com.alvavex.readerlib.modules.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.NewBookActivity;
import com.alvavex.readerlib.modules.freebook.FreeBookActivity;
import com.alvavex.readerlib.modules.topic.TopicListActivity;
import com.alvavex.readerlib.ui.ChoicenessChannelActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.RConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoicenessChannelTest {
    private Activity a;

    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    /** Lays the list out tall enough for every card, and returns the text of a view on it. */
    static String text(Activity a, int listId, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        View v = a.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private void waitForText(final String expected, final int id) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, R.id.choice_channel_rlv, id));
            }
        });
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theCardsShowTheirBooksAndTheVipCardChangesItsBatch() throws Exception {
        // the last batch started at the second VIP pick; the next one starts over
        SharedPreferencesHelper.setSharedInt(RConstant.SHARE_KEY_ORDERNO_BOOKS, 2);
        a = Robolectric.buildActivity(ChoicenessChannelActivity.class).setup().get();
        waitForText("第七颗卫星", R.id.book_cover_tv_fir);
        waitForText("第七颗卫星", R.id.multi_two_tv_book_name);
        // the new-books card: the newest at its head, the next three below
        View newBooks = ((RecyclerView) a.findViewById(R.id.choice_channel_rlv)).getChildAt(1);
        assertEquals("雾城旧案", ((TextView) newBooks.findViewById(R.id.book_cover_tv_thr)).getText().toString());
        a.findViewById(R.id.multi_one_ll_change_batch).performClick();
        waitForText("长河往事", R.id.book_cover_tv_fir);
        a.findViewById(R.id.book_cover_fir).performClick();
        assertEquals(SearchBookDetailsActivity.class.getName(), next(a));
        a.findViewById(R.id.multi_two_tv_more).performClick();
        assertEquals(NewBookActivity.class.getName(), next(a));
        a.findViewById(R.id.item_free_tv_more).performClick();
        assertEquals(FreeBookActivity.class.getName(), next(a));
        a.findViewById(R.id.item_topic_tv_past_topic).performClick();
        assertEquals(TopicListActivity.class.getName(), next(a));
    }
}
