package com.alvavex.readerlib.modules.lists;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.books.JSActivityInterface;
import com.alvavex.readerlib.modules.topic.TopicListActivity;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.util.BaseWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.home.BookCityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    @Before
    public void server() {
        TestServer.get();
        RApplication.userID = 0;
    }

    @Test
    public void aTopicOpensItsWebPageWithShareAndTheBridge() throws Exception {
        final Activity list = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "抬头看看星空 把日子过慢一点".equals(texts(list.getWindow().getDecorView(), R.id.adapter_topic_item_name));
            }
        });
        ((RecyclerView) list.findViewById(R.id.rv_topic_list)).getChildAt(1).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(14, web.getIntExtra("INTENT_FLAG_TYPE", 0));
        assertEquals(2, ((Topic) web.getSerializableExtra("INTENT_FLAG_OBJ14")).topicId);

        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, web).setup().get();
        assertEquals("慢生活", ((android.widget.TextView) page.findViewById(R.id.base_title_name)).getText().toString());
        page.findViewById(R.id.base_title_share).performClick();
        PopupWindow share = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());

        // the page's script opens a book through the bridge
        WebView webView = findWebView(page.findViewById(R.id.base_webview_activity));
        assertTrue(webView.getUrl().startsWith(TestServer.get().getBaseUrl() + "webApp/topic.html?topicId=2"));
        ((JSActivityInterface) shadowOf(webView).getJavascriptInterface("android")).callBookDetailByAndroid("1004");
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1004, details.getLongExtra("INTENT_FLAG_ID", 0));
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
