package com.alvavex.lib.ui;

import android.content.Intent;

import com.alvavex.lib.util.BaseJumpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class PlainActivity extends BaseActivity {
        @Override
        protected int setView() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void configViews() {
        }

        @Override
        protected void init() {
        }

        @Override
        protected void loadData() {
        }
    }

    @Test
    public void verifiedSourceLetsOnlyJumpManagerIntentsStart() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        Intent plain = new Intent(activity, PlainActivity.class);
        activity.startActivity(plain);
        assertEquals(plain, shadowOf(activity).getNextStartedActivity());

        activity.setVerifySource(true);
        activity.startActivity(plain);
        assertFalse(activity.startActivityIfNeeded(plain, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent verified = new Intent(plain).putExtra(BaseJumpManager.INTENT_FLAG_VERIFY_SOURCE, true);
        activity.startActivity(verified);
        assertEquals(verified, shadowOf(activity).getNextStartedActivity());
    }
}
