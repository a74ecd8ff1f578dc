/*
 * Robolectric tests for the user centre and the screens it opens: account display, logout, profile
 * editing, badges, gift-card top-up with an image code, invite saving and sharing, the about, help
 * and feedback pages, and the update download. Most tests first sign in a distinct phone number on
 * the test server, so each works with its own user. Static helpers do the shared work. layout
 * gives a view a fixed 480 by 1600 frame. shows searches a view tree for text. waitShows,
 * waitFinishing and waitToast each hand a condition to TestServer.idleUntil, so asynchronous
 * replies can arrive before any assertion runs. next, tap and open click views or build
 * activities, then read what Robolectric recorded. MessageActivityTest imports the public helpers
 * statically, so their signatures are shared.
 */
package com.alvavex.readerlib.modules.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.mocardtopup.MoCardTopUpActivity;
import com.alvavex.readerlib.modules.me.myrights.MyRightsInterestsActivity;
import com.alvavex.readerlib.modules.me.myrights.MyRigthsActivity;
import com.alvavex.readerlib.modules.message.MessageActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.RConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.TestMoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    /**
     * Runs before every test. It only calls TestServer.get() and discards the result, so whatever
     * setup that call does happens before any activity is built.
     */
    @Before
    public void server() {
        TestServer.get();
    }

    /**
     * Reads a view's current text by id. It throws ClassCastException if the id is not a TextView,
     * and NullPointerException if the activity's layout lacks the id.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the view at exactly 480 by 1600 and returns it, so a RecyclerView
     * binds its visible rows before getChildAt is used on it.
     */
    public static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
        return v;
    }

    /**
     * Depth-first search that returns true if this view, or any descendant, is a TextView whose
     * text contains s; the loop stops at the first match. EditText extends TextView, which is how
     * a name typed in the profile's edit field can be found. An empty s matches any TextView.
     */
    public static boolean shows(View v, String s) {
        boolean found = v instanceof TextView && ((TextView) v).getText().toString().contains(s);
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), s);
        }
        return found;
    }

    /**
     * The condition holds once the view itself is VISIBLE and, unless s is empty, a fresh layout
     * of it shows s. An empty s therefore only waits for visibility, as the red-dot checks use it.
     * The view is laid out again on each poll, so rows that arrive later are found.
     */
    public static void waitShows(final View v, final String s) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE && (s.isEmpty() || shows(layout(v), s));
            }
        });
    }

    /**
     * Used when a screen ends itself after asynchronous work, such as the update screen after its
     * download.
     */
    public static void waitFinishing(final Activity a) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits for the app's own toast (ToastUtil's view) to say the text, letting delayed posts run. */
    public static void waitToast(final String s) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper clock on by 100 ms, so toasts posted with a
                // delay get shown. Only the latest toast is checked, so a toast that a newer one
                // has already replaced is never seen.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Toast t = ShadowToast.getLatestToast();
                // A toast with no custom view returns null from getView, and shows then returns
                // false because null is not a TextView.
                return t != null && shows(t.getView(), s);
            }
        });
    }

    /**
     * Clicks the view, drains the main looper so any work the click posted runs, and returns the
     * class name of the activity it started. getNextStartedActivity removes the intent it returns,
     * so consecutive calls each see only their own click's start. If the click started nothing,
     * the null result throws NullPointerException.
     */
    private static String next(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns whatever dialog Robolectric last recorded, without idling the looper first. That is
     * the dialog this click opened only when the click shows it synchronously.
     */
    private static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setup drives the activity through create, start, postCreate, resume and visible before
     * returning it.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    @Test
    public void centreShowsTheAccountAndOpensEachRow() throws Exception {
        // Credits 1250 to the new user. The wallet is expected to read 12.5, so the balance is
        // shown in hundredths: 1250 / 100 = 12.5.
        TestMoney.creditBalance(TestServer.get(), TestServer.signIn("13800001211").userId, 1250);
        UserActivity a = open(UserActivity.class);
        waitShows(a.findViewById(R.id.tv_wallet_balance), "12.5");
        waitShows(a.findViewById(R.id.tv_growth), a.getString(R.string.current_growth_start));
        waitShows(a.findViewById(R.id.tv_open_card), a.getString(R.string.open_card));
        waitShows(a.findViewById(R.id.tv_equity_sec), "0");
        // An empty text waits only for both new-content dots to become visible.
        waitShows(a.findViewById(R.id.dot), "");
        waitShows(a.findViewById(R.id.iv_new_msg_dot), "");
        // The default nickname is expected to end with the last four digits of the signed-in
        // phone, so the number ending 1211 gives 书友1211.
        assertEquals("书友1211", text(a, R.id.tv_wechat_login));
        // rows and screens are parallel arrays: row i must open screens[i]. An entry added to one
        // needs its partner at the same index.
        int[] rows = {R.id.read_equity, R.id.rl_badge, R.id.rl_user_recharge, R.id.read_card, R.id.rl_mocard, R.id.iv_edit_data,
                R.id.ll_invite_friend, R.id.iv_msg_entry, R.id.rl_user_suggestion, R.id.rl_user_about_app, R.id.rl_user_check_update};
        Class[] screens = {MyRigthsActivity.class, MeBadgeActivity.class, OpenVIPActivity.class, BuyCardActivity.class,
                MoCardTopUpActivity.class, PersonalDataActivity.class, InviteActivity.class, MessageActivity.class,
                OptionFeedBackActivity.class, AboutAppActivity.class, UpdateActivity.class};
        // Every click lands on the same centre activity. Because each started intent is consumed,
        // index i checks only the start caused by row i.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), next(a, rows[i]));
        }
    }

    @Test
    public void logoutAsksForLoginAndALoginRedraws() throws Exception {
        TestServer.signIn("13800001212");
        UserActivity a = open(UserActivity.class);
        // Confirms logout in the dialog the row opens. Afterwards the local token must be an empty
        // string and the global user id 0.
        tap(a, R.id.rl_user_login_out).findViewById(R.id.dialog_comfirm).performClick();
        assertEquals("", UserModel.getInstance().getLocalToken());
        assertEquals(0, RApplication.userID);
        assertEquals(a.getString(R.string.user_not_login), text(a, R.id.tv_wechat_login));
        // A logged-out user tapping the card row is sent to LoginActivity, whereas a signed-in
        // user reaches BuyCardActivity, as checked in the first test.
        assertEquals(LoginActivity.class.getName(), next(a, R.id.read_card));
        TestServer.signIn("13800001212");
        // The ACTION_LOGIN broadcast is what the centre reacts to here. The wait below passes only
        // once the nickname for the ending 1212 returns.
        a.sendBroadcast(new Intent(RConstant.ACTION_LOGIN));
        waitShows(a.findViewById(R.id.tv_wechat_login), "书友1212");
    }

    /**
     * Lays out the option list inside the dialog so its rows exist, clicks the row at the 0-based
     * position, then presses the dialog's OK button. The position must be among the rows that fit
     * in the 1600-pixel frame.
     */
    private static void pick(Dialog d, int position) {
        ((RecyclerView) layout(d.findViewById(R.id.dialog_edit_occupation_container))).getChildAt(position).performClick();
        d.findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
    }

    @Test
    public void profileEditsEveryFieldAndTheHead() throws Exception {
        TestServer.signIn("13800001221");
        PersonalDataActivity a = open(PersonalDataActivity.class);
        waitShows(a.findViewById(R.id.activity_personal_name_et), "书友1221");
        // Each field opens its own dialog. Sex picks female, birth and area accept their defaults,
        // work picks the third option (index 2) and hobby picks the first.
        tap(a, R.id.activity_personal_sex_container).findViewById(R.id.rl_female).performClick();
        tap(a, R.id.activity_personal_birth_container).findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        pick(tap(a, R.id.activity_personal_work_container), 2);
        tap(a, R.id.activity_personal_area_container).findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        pick(tap(a, R.id.activity_personal_hobby_container), 0);
        ((EditText) a.findViewById(R.id.activity_personal_name_et)).setText("读书人");
        // Clicking the head area starts ChooseHeadActivity. That intent is built into a real
        // activity, the fourth head (index 3) is clicked, and receiveResult passes the chooser's
        // result code and intent back to the profile.
        a.findViewById(R.id.activity_personal_head_container).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        ChooseHeadActivity head = Robolectric.buildActivity(ChooseHeadActivity.class, choose).setup().get();
        ((RecyclerView) layout(head.findViewById(R.id.rcv_choose_head))).getChildAt(3).performClick();
        shadowOf(a).receiveResult(choose, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
        a.findViewById(R.id.activity_personal_save_data_iv).performClick();
        // complete_data: the server found every field it needs filled
        waitToast(a.getString(R.string.complete_data));
        // A successful save ends the profile screen.
        assertTrue(a.isFinishing());
        // A second profile screen loads the saved data, so seeing occupations_estate there shows
        // that occupation index 2 was stored.
        waitShows(open(PersonalDataActivity.class).findViewById(R.id.activity_personal_work_tv), a.getString(R.string.occupations_estate));
        // The chosen head index 3 is kept in shared preferences, with the user id as the key; -1
        // would mean nothing was stored.
        assertEquals(3, com.alvavex.lib.util.SharedPreferencesHelper.getSharedInt(String.valueOf(RApplication.userID), -1));
    }

    @Test
    public void badgesGetATabAType() throws Exception {
        TestServer.signIn("13800001241");
        MeBadgeActivity a = open(MeBadgeActivity.class);
        waitShows(a.findViewById(R.id.me_badge_viewpager), "初窥门径");
        TabLayout tabs = (TabLayout) a.findViewById(R.id.me_badge_tablayout);
        // Four badge tabs. Selecting index 2 must show a different badge from the first tab's.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(2).select();
        waitShows(a.findViewById(R.id.me_badge_viewpager), "持之以恒");
    }

    /**
     * Waits until the server has an image code for this user, then reads it again. The value is
     * always the latest code, so a second call after a wrong entry returns the replacement.
     */
    private static String captcha(final long userId) throws Exception {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastCaptcha(userId) != null;
            }
        });
        return TestServer.get().lastCaptcha(userId);
    }

    @Test
    public void giftCardPointsBecomeACouponInTheRights() throws Exception {
        long userId = TestServer.signIn("13800001251").userId;
        // Registers a gift card worth 100 that the user then redeems by its code.
        TestMoney.addGiftCard(TestServer.get(), "GIFT-TEST-0001", 100);
        MoCardTopUpActivity a = open(MoCardTopUpActivity.class);
        View submit = a.findViewById(R.id.btn_recharge_submit);
        // Submit stays disabled while the code field is empty.
        assertFalse(submit.isEnabled());
        ((EditText) a.findViewById(R.id.et_recharge_code)).setText("GIFT-TEST-0001");
        submit.performClick();
        // no image code yet (61009): the image shows, and a wrong code (61010) brings a new one
        String code = captcha(userId);
        // With the image code now required and its field empty, submit is disabled again.
        assertFalse(submit.isEnabled());
        ((EditText) a.findViewById(R.id.et_verification_code)).setText("00000".equals(code) ? "11111" : "00000");
        submit.performClick();
        waitToast("验证码错误");
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(captcha(userId));
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitToast(a.getString(R.string.recharge_success));

        ((FragmentTabHost) a.findViewById(R.id.mocard_tab_host)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The gift card's 100 appears as points.
        waitShows(a.findViewById(R.id.usrIntegralCountTv), "100");
        waitShows(a.findViewById(R.id.rcv_integral), "1元阅读券");
        ((RecyclerView) a.findViewById(R.id.rcv_integral)).getChildAt(0).findViewById(R.id.btnExchange).performClick();
        waitToast(a.getString(R.string.item_integral_exchange_success));
        waitShows(a.findViewById(R.id.usrIntegralCountTv), "0");
        // with no points left, the server refuses the next exchange and the screen says so
        ((RecyclerView) a.findViewById(R.id.rcv_integral)).getChildAt(0).findViewById(R.id.btnExchange).performClick();
        waitToast(a.getString(R.string.ERROR_64007));
        // The coupon appears on a freshly opened rights screen, so it was stored on the server.
        waitShows(open(MyRigthsActivity.class).findViewById(R.id.rcv_interest), "1元阅读券");
    }

    @Test
    public void anActivationThatCannotReachTheServerSaysSoAndClosesItsDialog() throws Exception {
        TestServer.signIn("13800001252");
        MoCardTopUpActivity a = open(MoCardTopUpActivity.class);
        ((EditText) a.findViewById(R.id.et_recharge_code)).setText("GIFT-TEST-0002");
        // Points the app at an unreachable local address so the activation request fails. The
        // finally restores the real URL even if the toast never comes, so later tests still reach
        // the server.
        String server = RApplication.BASE_URL;
        RApplication.BASE_URL = "http://127.0.0.1:1/";
        try {
            a.findViewById(R.id.btn_recharge_submit).performClick();
            waitToast(a.getString(R.string.NETWORK_DICONECT));
        } finally {
            RApplication.BASE_URL = server;
        }
        // After the failure, the dialog shown during the activation must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteShowsItsCodeSavesAndShares() throws Exception {
        // Registers an in-memory stream for the gallery URI ending in /1, so image bytes the app
        // writes to that URI collect in gallery.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        long userId = TestServer.signIn("13800001261").userId;
        InviteActivity a = open(InviteActivity.class);
        // The invite content must show 邀请码, a space, then the user's numeric id.
        waitShows(a.findViewById(R.id.rl_content), "邀请码 " + userId);
        a.findViewById(R.id.invite_iv_pic).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_photo).performClick();
        // The bytes are checked before waiting for any toast, so the image has to be written
        // during the click itself.
        assertTrue(gallery.size() > 0);
        waitToast(a.getString(R.string.save_photo_success));
        a.findViewById(R.id.base_title_share).performClick();
        // Sharing must open a popup window rather than start another activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Clicks a link and checks that the server has the page it opens. */
    private static void page(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        String url = shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9");
        // The URL comes from the INTENT_FLAG_STR9 extra and is fetched over real HTTP. The URL is
        // also the assertion message, so a failing page names itself.
        assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void aboutHelpFeedbackAndTheStaticScreens() throws Exception {
        AboutAppActivity about = open(AboutAppActivity.class);
        page(about, R.id.tv_about_service_contract);
        page(about, R.id.tv_about_privacy_protect);
        about.findViewById(R.id.tv_about_user_explain).performClick();
        // The help screen is built from the intent the about screen started, and each of its seven
        // rows must lead to a page the server serves.
        UserExplainActivity help = Robolectric.buildActivity(UserExplainActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        for (int row : new int[]{R.id.account_question, R.id.read_set, R.id.bookmark_note, R.id.book_source, R.id.level_server, R.id.read_card, R.id.other}) {
            page(help, row);
        }

        OptionFeedBackActivity feedback = open(OptionFeedBackActivity.class);
        // Submitting with empty text must give the empty-feedback toast.
        feedback.findViewById(R.id.btn_option_feedback_submit).performClick();
        waitToast(feedback.getString(R.string.jumps_option_feedback_empty));
        ((EditText) feedback.findViewById(R.id.et_option_feedback)).setText("希望增加夜间模式");
        // The second submit comes one simulated second after the first, and work posted in that
        // time runs before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        feedback.findViewById(R.id.btn_option_feedback_submit).performClick();
        waitToast(feedback.getString(R.string.jumps_option_feedback_success));

        // These two screens are only checked to build and to accept a click on their back buttons.
        open(UserDetailActivity.class).findViewById(R.id.ib_user_back).performClick();
        open(MyRightsInterestsActivity.class).findViewById(R.id.ib_back).performClick();
    }

    @Test
    public void updateDownloadsAndAsksToInstall() throws Exception {
        TestServer.forgetFileProviderRoots();
        UserActivity user = open(UserActivity.class);
        // Waiting for the dot lets the centre's start-up requests return before the update row is
        // clicked.
        waitShows(user.findViewById(R.id.dot), "");
        user.findViewById(R.id.rl_user_check_update).performClick();
        // The version label reads current_version followed by 1.0.
        assertEquals(user.getString(R.string.current_version) + "1.0", text(user, R.id.version));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals(update.getString(R.string.user_app_name) + "V1.0", text(update, R.id.tv_update_version_name));
        // The release notes keep their line breaks: the first item's text runs into the second
        // item's number.
        assertTrue(text(update, R.id.tv_update_message).contains("新增阅读月卡\n2."));
        update.findViewById(R.id.rl_update_bottom).performClick();
        // The update screen finishes once its download is done. The intent it then starts must be
        // ACTION_VIEW with the APK MIME type.
        waitFinishing(update);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
