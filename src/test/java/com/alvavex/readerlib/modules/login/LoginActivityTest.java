package com.alvavex.readerlib.modules.login;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.util.BaseWebViewActivity;
import com.alvavex.readerlib.ui.LockScreenWebViewActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.RConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800001201";

    @Before
    public void server() {
        TestServer.get();
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private LoginActivity sendCode(String phone) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etv_login_phone_number)).setText(phone);
        activity.findViewById(R.id.tv_login_activity_get_verification_code).performClick();
        final String p = phone;
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastVerifCode(p) != null;
            }
        });
        return activity;
    }

    private static void logIn(final LoginActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.etv_login_verification_code)).setText(TestServer.get().lastVerifCode(phone));
        assertTrue(activity.findViewById(R.id.btn_login_activity_submit).isEnabled());
        activity.findViewById(R.id.btn_login_activity_submit).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void codeLoginStoresTheUserAndAnswersTheCaller() throws Exception {
        final LoginActivity activity = sendCode(PHONE);
        logIn(activity, PHONE);
        assertEquals(242, shadowOf(activity).getResultCode());
        assertTrue(RApplication.userID > 0);
        assertEquals(RApplication.userID, UserModel.getInstance().getLocalUserId());
        assertNotNull(UserModel.getInstance().getLocalUserInfo().nickname);
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(RConstant.ACTION_LOGIN, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void lockScreenPageAsksForLoginFirst() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LockScreenWebViewActivity.class)
                .putExtra("INTENT_FLAG_STR9", RApplication.BASE_URL + "webApp/guide_gk/rights.html").putExtra("INTENT_FLAG_STR8", "权益");
        LockScreenWebViewActivity lock = Robolectric.buildActivity(LockScreenWebViewActivity.class, start).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(241, asked.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.etv_login_phone_number)).setText("13800001203");
        login.findViewById(R.id.tv_login_activity_get_verification_code).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastVerifCode("13800001203") != null;
            }
        });
        logIn(login, "13800001203");
        shadowOf(lock).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        Intent page = shadowOf(lock).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(RApplication.BASE_URL + "webApp/guide_gk/rights.html?token=" + UserModel.getInstance().getLocalToken(),
                page.getStringExtra("INTENT_FLAG_STR9"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongCodeKeepsTheScreen() throws Exception {
        final LoginActivity activity = sendCode("13800001202");
        ((EditText) activity.findViewById(R.id.etv_login_verification_code)).setText("000000".equals(
                TestServer.get().lastVerifCode("13800001202")) ? "111111" : "000000");
        activity.findViewById(R.id.btn_login_activity_submit).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(toast());
            }
        });
        assertFalse(activity.isFinishing());
        assertEquals("", UserModel.getInstance().getLocalToken());
    }

    @Test
    public void nationPickerSetsTheCode() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.rl_login_country_code).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p.isShowing()
                        && ((RecyclerView) p.getContentView().findViewById(R.id.popup_choose_nation_recylerview)).getAdapter().getItemCount() > 1;
            }
        });
        RecyclerView list = (RecyclerView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_choose_nation_recylerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        assertEquals("+852", ((TextView) activity.findViewById(R.id.tv_login_country_code)).getText().toString());
        // six digits are a number outside China, so a code can be asked for
        ((EditText) activity.findViewById(R.id.etv_login_phone_number)).setText("912345");
        activity.findViewById(R.id.tv_login_activity_get_verification_code).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().lastVerifCode("912345") != null;
            }
        });
    }

    @Test
    public void wechatIsNotInstalled() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_wechat_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_wechat_fail), toast());
        assertFalse(activity.isFinishing());
    }
}
