package com.alvavex.readerlib.modules.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.mocardtopup.MoCardTopUpActivity;
import com.alvavex.readerlib.modules.me.myrights.MyRigthsActivity;
import com.alvavex.readerlib.modules.message.MessageActivity;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.RConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String next(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getClassName();
    }

    @Test
    public void showsTheUserTheirNumbersAndDots() throws Exception {
        LoginResult login = TestServer.signIn("13800001211");
        TestServer.get().creditBalance(login.userId, 1250);
        final UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_wechat_login).equals("书友1211") && !text(activity, R.id.tv_wallet_balance).isEmpty()
                        && !text(activity, R.id.tv_equity_sec).isEmpty() && !text(activity, R.id.tv_growth).isEmpty()
                        && activity.findViewById(R.id.iv_new_msg_dot).getVisibility() == View.VISIBLE
                        && activity.findViewById(R.id.dot).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(text(activity, R.id.tv_wallet_balance), text(activity, R.id.tv_wallet_balance).contains("12.5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_user_login_out).getVisibility());
        assertEquals(UpdateActivity.class.getName(), next(activity, R.id.rl_user_check_update));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        TestServer.signIn("13800001212");
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(MyRigthsActivity.class.getName(), next(activity, R.id.read_equity));
        assertEquals(MeBadgeActivity.class.getName(), next(activity, R.id.rl_badge));
        assertEquals(OpenVIPActivity.class.getName(), next(activity, R.id.rl_user_recharge));
        assertEquals(BuyCardActivity.class.getName(), next(activity, R.id.read_card));
        assertEquals(MoCardTopUpActivity.class.getName(), next(activity, R.id.rl_mocard));
        assertEquals(PersonalDataActivity.class.getName(), next(activity, R.id.iv_edit_data));
        assertEquals(InviteActivity.class.getName(), next(activity, R.id.ll_invite_friend));
        assertEquals(MessageActivity.class.getName(), next(activity, R.id.iv_msg_entry));
        assertEquals(OptionFeedBackActivity.class.getName(), next(activity, R.id.rl_user_suggestion));
        assertEquals(AboutAppActivity.class.getName(), next(activity, R.id.rl_user_about_app));
    }

    @Test
    public void logoutThenRowsAskForLoginAndLoginRedraws() throws Exception {
        TestServer.signIn("13800001213");
        final UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_login_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_comfirm).performClick();
        assertEquals("", UserModel.getInstance().getLocalToken());
        assertEquals(0, RApplication.userID);
        assertEquals(activity.getString(R.string.user_not_login), text(activity, R.id.tv_wechat_login));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_user_login_out).getVisibility());
        assertEquals(LoginActivity.class.getName(), next(activity, R.id.read_card));
        assertEquals(LoginActivity.class.getName(), next(activity, R.id.rl_badge));

        TestServer.signIn("13800001213");
        activity.sendBroadcast(new Intent(RConstant.ACTION_LOGIN));
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.tv_wechat_login).equals("书友1213");
            }
        });
    }
}
