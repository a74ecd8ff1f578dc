package com.alvavex.readerlib.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.login.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.UserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    /** Clicks a view and checks that the web page it opens is one the server has. */
    private static String page(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        String url = shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        return url.substring(RApplication.BASE_URL.length());
    }

    @Test
    public void aboutOpensTheAgreementsAndEveryHelpPage() throws Exception {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertTrue(text(about, R.id.tv_about_version).endsWith("V" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName));
        assertEquals("webApp/guide_gk/agreement.html", page(about, R.id.tv_about_service_contract));
        assertEquals("webApp/guide_gk/privacy.html", page(about, R.id.tv_about_privacy_protect));
        about.findViewById(R.id.tv_about_user_explain).performClick();
        Intent help = shadowOf(about).getNextStartedActivity();
        UserExplainActivity explain = Robolectric.buildActivity(UserExplainActivity.class, help).setup().get();
        int[] rows = {R.id.account_question, R.id.read_set, R.id.bookmark_note, R.id.book_source, R.id.level_server, R.id.read_card, R.id.other};
        for (int row : rows) {
            page(explain, row);
        }
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        final OptionFeedBackActivity activity = Robolectric.buildActivity(OptionFeedBackActivity.class).setup().get();
        activity.findViewById(R.id.btn_option_feedback_submit).performClick();
        assertEquals(activity.getString(R.string.jumps_option_feedback_empty), LoginActivityTest.toast());
        ((EditText) activity.findViewById(R.id.et_option_feedback)).setText("希望增加夜间模式");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_option_feedback_submit).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.jumps_option_feedback_success), LoginActivityTest.toast());
    }

    @Test
    public void updateDownloadsAndAsksToInstall() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        final UserActivity u = user;
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return u.findViewById(R.id.dot).getVisibility() == android.view.View.VISIBLE;
            }
        });
        user.findViewById(R.id.rl_user_check_update).performClick();
        Intent open = shadowOf(user).getNextStartedActivity();
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        assertTrue(text(update, R.id.tv_update_message).contains("新增阅读月卡\n2."));
        update.findViewById(R.id.rl_update_bottom).performClick();
        assertFalse(update.findViewById(R.id.rl_update_bottom).isClickable());
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void userDetailGoesBack() {
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        activity.findViewById(R.id.ib_user_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
