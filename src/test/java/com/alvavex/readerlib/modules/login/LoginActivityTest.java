/*
 * These tests cover phone-code login. sendCode builds LoginActivity, optionally from a given
 * Intent, enters a phone number, asks for a code, and waits until TestServer has issued one for
 * that number. Tests then read the real code back from the server, so they can enter it, or enter
 * a code known to be different. The tests cover a login requested by the lock-screen page, a wrong
 * code, the country picker and the wechat button. The waitFinishing, waitToast, layout and text
 * helpers come from UserActivityTest.
 */
package com.alvavex.readerlib.modules.login;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.ui.LockScreenWebViewActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.RConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.UserActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static LoginActivity sendCode(Intent start, final String phone) throws Exception {
        TestServer.get();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.etv_login_phone_number)).setText(phone);
        a.findViewById(R.id.tv_login_activity_get_verification_code).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait polls the server's record, not the screen, so it proves the code
                // request actually reached the server.
                return TestServer.get().lastVerifCode(phone) != null;
            }
        });
        return a;
    }

    @Test
    public void codeLoginAnswersTheLockScreenPage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LockScreenWebViewActivity.class)
                .putExtra("INTENT_FLAG_STR9", RApplication.BASE_URL + "webApp/guide_gk/rights.html");
        LockScreenWebViewActivity lock = Robolectric.buildActivity(LockScreenWebViewActivity.class, start).setup().get();
        IntentForResult asked = shadowOf(lock).getNextStartedActivityForResult();
        // The lock-screen page asks for login with request code 241 before it shows its content.
        assertEquals(241, asked.requestCode);
        LoginActivity login = sendCode(asked.intent, "13800001201");
        // Submit stays disabled until a code is entered.
        assertFalse(login.findViewById(R.id.btn_login_activity_submit).isEnabled());
        ((EditText) login.findViewById(R.id.etv_login_verification_code)).setText(TestServer.get().lastVerifCode("13800001201"));
        assertTrue(login.findViewById(R.id.btn_login_activity_submit).isEnabled());
        login.findViewById(R.id.btn_login_activity_submit).performClick();
        waitFinishing(login);
        // After login, the static userID matches the stored user, and the new nickname ends with
        // the phone's last four digits, here 1201.
        assertEquals(UserModel.getInstance().getLocalUserId(), RApplication.userID);
        assertEquals("书友1201", UserModel.getInstance().getLocalUserInfo().nickname);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The login broadcast is the last broadcast sent.
        assertEquals(RConstant.ACTION_LOGIN, sent.get(sent.size() - 1).getAction());

        // The login result is handed back to the lock screen by hand. The lock screen answers by
        // reopening its page with the token appended as a query parameter.
        shadowOf(lock).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertEquals(RApplication.BASE_URL + "webApp/guide_gk/rights.html?token=" + UserModel.getInstance().getLocalToken(),
                shadowOf(lock).getNextStartedActivity().getStringExtra("INTENT_FLAG_STR9"));
    }

    @Test
    public void wrongCodeKeepsTheScreen() throws Exception {
        LoginActivity a = sendCode(null, "13800001202");
        ((EditText) a.findViewById(R.id.etv_login_verification_code)).setText(
                "000000".equals(TestServer.get().lastVerifCode("13800001202")) ? "111111" : "000000");
        a.findViewById(R.id.btn_login_activity_submit).performClick();
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        // A failed login leaves the stored token as an empty string.
        assertEquals("", UserModel.getInstance().getLocalToken());
    }

    @Test
    public void nationPickerAndWechat() throws Exception {
        LoginActivity a = sendCode(null, "13800001203");
        a.findViewById(R.id.rl_login_country_code).performClick();
        final RecyclerView list = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_choose_nation_recylerview);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        // The popup's list is laid out by hand so that getChildAt returns row views; row 1 is the
        // +852 entry.
        layout(list);
        list.getChildAt(1).performClick();
        assertEquals("+852", text(a, R.id.tv_login_country_code));
        // six digits are enough outside China
        sendCode(null, "912345");

        a.findViewById(R.id.btn_wechat_login).performClick();
        waitToast(a.getString(R.string.connect_wechat_fail));
    }
}
