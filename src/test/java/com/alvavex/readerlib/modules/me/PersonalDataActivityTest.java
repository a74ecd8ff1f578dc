package com.alvavex.readerlib.modules.me;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.TestServer;
import com.alvavex.readerlib.modules.login.LoginActivityTest;
import com.alvavex.readerlib.user.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.alvavex.readerlib.modules.me.UserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {
    @Before
    public void server() {
        TestServer.get();
    }

    private static PersonalDataActivity open() throws Exception {
        final PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(activity, R.id.activity_personal_reading_hobby_tv).isEmpty();
            }
        });
        return activity;
    }

    private static Dialog dialog(PersonalDataActivity activity, int row) {
        activity.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickItem(Dialog d, int position) {
        RecyclerView list = (RecyclerView) d.findViewById(R.id.dialog_edit_occupation_container);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).performClick();
    }

    @Test
    public void editingEveryFieldCompletesTheProfile() throws Exception {
        TestServer.signIn("13800001221");
        final PersonalDataActivity activity = open();
        String none = activity.getString(R.string.user_null);
        assertEquals("书友1221", ((EditText) activity.findViewById(R.id.activity_personal_name_et)).getText().toString());
        assertEquals(none, text(activity, R.id.activity_personal_sex_tv));

        dialog(activity, R.id.activity_personal_sex_container).findViewById(R.id.rl_female).performClick();
        assertEquals(activity.getString(R.string.user_sex_female), text(activity, R.id.activity_personal_sex_tv));
        dialog(activity, R.id.activity_personal_birth_container).findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        assertEquals("1990" + activity.getString(R.string.year) + "1" + activity.getString(R.string.month), text(activity, R.id.activity_personal_birth_tv));
        Dialog work = dialog(activity, R.id.activity_personal_work_container);
        clickItem(work, 2);
        work.findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        assertEquals(activity.getString(R.string.occupations_estate), text(activity, R.id.activity_personal_work_tv));
        dialog(activity, R.id.activity_personal_area_container).findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        assertFalse(none.equals(text(activity, R.id.activity_personal_area_tv)));
        Dialog hobby = dialog(activity, R.id.activity_personal_hobby_container);
        clickItem(hobby, 0);
        hobby.findViewById(R.id.dialog_common_bottom_ok_btn).performClick();
        assertFalse(none.equals(text(activity, R.id.activity_personal_reading_hobby_tv)));
        ((EditText) activity.findViewById(R.id.activity_personal_name_et)).setText("读书人");

        activity.findViewById(R.id.activity_personal_save_data_iv).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.complete_data), LoginActivityTest.toast());

        // the server keeps it: a new screen shows the saved profile
        PersonalDataActivity again = open();
        assertEquals("读书人", ((EditText) again.findViewById(R.id.activity_personal_name_et)).getText().toString());
        assertEquals(activity.getString(R.string.occupations_estate), text(again, R.id.activity_personal_work_tv));
        assertEquals(text(activity, R.id.activity_personal_area_tv), text(again, R.id.activity_personal_area_tv));
        assertEquals(text(activity, R.id.activity_personal_reading_hobby_tv), text(again, R.id.activity_personal_reading_hobby_tv));
    }

    @Test
    public void chosenHeadIsKeptOnSave() throws Exception {
        TestServer.signIn("13800001222");
        final PersonalDataActivity activity = open();
        activity.findViewById(R.id.activity_personal_head_container).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        ChooseHeadActivity head = Robolectric.buildActivity(ChooseHeadActivity.class, choose).setup().get();
        RecyclerView icons = (RecyclerView) head.findViewById(R.id.rcv_choose_head);
        icons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        icons.layout(0, 0, 480, 800);
        icons.getChildAt(3).performClick();
        assertTrue(head.isFinishing());
        shadowOf(activity).receiveResult(choose, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());

        activity.findViewById(R.id.activity_personal_save_data_iv).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(3, com.alvavex.lib.util.SharedPreferencesHelper.getSharedInt(String.valueOf(UserModel.getInstance().getLocalUserId()), -1));
    }
}
