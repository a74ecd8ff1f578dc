package com.alvavex.readerlib.modules.me;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.modules.login.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.UserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void inviteShowsTheCodeAndImageSavesAndShares() throws Exception {
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        final long userId = TestServer.signIn("13800001261").userId;
        final InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(text(activity, R.id.invite_tv_description).endsWith("邀请码 " + userId));

        activity.findViewById(R.id.invite_iv_pic).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_photo).performClick();
        assertTrue(gallery.size() > 0);
        assertEquals(activity.getString(R.string.save_photo_success), LoginActivityTest.toast());

        activity.findViewById(R.id.base_title_share).performClick();
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
