/*
 * Tests sharing a passage from the store reader. A bookmark made at the current place is handed to
 * ShareActivity, and the picture template is chosen. The WeChat and Weibo buttons are then pressed
 * on a device where neither app is installed. Both outcomes are read from the text of the app's
 * custom toast.
 */
package com.alvavex.readerlib.reading;

import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.ui.ShareActivity;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.wxapi.WBEntryActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alvavex.readerlib.reading.ReadingKit.idle;
import static com.alvavex.readerlib.reading.ReadingKit.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The app's toasts carry their own layout, so the message is read from its tv_toast view
     * rather than from plain toast text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void aPassageIsSharedAsAPictureAndWeChatAndWeiboAreNotInstalled() throws Exception {
        TestServer.signIn("13800001040");
        FBReader reader = openBook(1001, R.id.free_read).get();
        // createBookmark(1) supplies the passage. ShareActivity is built from the intent that
        // jumpToShareFromReader recorded.
        ReaderJumpManager.jumpToShareFromReader(reader, reader.myFBReaderApp.mBookRackInfo, reader.myFBReaderApp.createBookmark(1));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ((RadioGroup) share.findViewById(R.id.share_template_type)).check(R.id.share_template_type_pic);
        idle(300);
        // After idling, the picture template must have put at least one view into the template
        // frame.
        assertTrue(((ViewGroup) share.findViewById(R.id.fl_share_tem)).getChildCount() > 0);
        share.findViewById(R.id.ib_share_wechat).performClick();
        assertEquals(share.getString(R.string.rutil_wechat_not_installed), toast());

        // Weibo goes through its entry page, which says the app is not installed and closes
        share.findViewById(R.id.ib_share_weibo).performClick();
        // Weibo sharing starts WBEntryActivity. When built, it shows the not-installed toast and
        // is already finishing.
        WBEntryActivity weibo = Robolectric.buildActivity(WBEntryActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        assertEquals(share.getString(R.string.rutil_weibo_not_installed), toast());
        assertTrue(weibo.isFinishing());
    }
}
