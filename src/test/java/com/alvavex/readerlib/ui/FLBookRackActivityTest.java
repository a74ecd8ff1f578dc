/*
 * Tests what the bookshelf screen does at startup with reading actions stored in the local
 * database. Online, it uploads them to the test server, empties the table and shows the update
 * dialog, whose confirm button starts an APK install and closes the screen. Offline, the stored
 * action remains and no dialog appears. Each test signs in first.
 */
package com.alvavex.readerlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLBookRackActivityTest {
    @Before
    public void signIn() throws Exception {
        TestServer.signIn("13800001401");
    }

    /**
     * Posted without a token; returns the first entry of the read-finish data for book 1001, whose
     * readCount the upload should raise.
     */
    private static JsonObject readFinishPush() throws Exception {
        return TestServer.post(null, "app/operation/push/getReadFinishPush", "{\"bookId\":\"1001\"}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void storedActionsAreUploadedOnceAndTheUpdateIsOffered() throws Exception {
        // Called before the activity starts.
        TestServer.forgetFileProviderRoots();
        // The count is read before the upload so the test can check it grows by exactly one.
        JsonObject before = readFinishPush();
        UserActionInfo action = new UserActionInfo();
        action.userId = RApplication.userID;
        action.bookId = before.get("bookId").getAsLong();
        // An action of log type 2 that spans 60 seconds, from 1000 to 61000 ms.
        action.startTime = 1000;
        action.endTime = 61000;
        action.logType = 2;
        RApplication.getLiteOrm().insert(action);

        final FLBookRackActivity a = Robolectric.buildActivity(FLBookRackActivity.class).setup().get();
        // Both must hold together: the table is empty once the upload succeeds, and the update
        // dialog has been shown.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RApplication.getLiteOrm().query(UserActionInfo.class).isEmpty() && ShadowDialog.getLatestDialog() != null;
            }
        });
        // Exactly one more read shows that the action was sent once and not repeated.
        assertEquals(before.get("readCount").getAsInt() + 1, readFinishPush().get("readCount").getAsInt());

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.version_info)).getText().toString().contains("新增阅读月卡"));
        update.findViewById(R.id.dialog_comfirm).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        Intent install = shadowOf(a).getNextStartedActivity();
        // The intent's MIME type is the Android package type, so confirming the update starts an
        // install.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void offlineTheActionsStayForALaterLaunch() throws Exception {
        // An empty action is enough; the check is only that nothing removes it while offline.
        RApplication.getLiteOrm().insert(new UserActionInfo());
        // With no active network, the activity should neither upload nor check for updates.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(FLBookRackActivity.class).setup();
        // Real sleep lets any background thread post its result before the looper runs the queue.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RApplication.getLiteOrm().query(UserActionInfo.class).size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
