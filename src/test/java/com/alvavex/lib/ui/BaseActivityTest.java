/*
 * Robolectric tests of BaseActivity, run through the minimal subclass PlainActivity. The first
 * test checks that once source verification is switched on, startActivity and
 * startActivityIfNeeded pass on only intents that carry BaseJumpManager's verify-source extra. The
 * second test checks that a reply subscribed through toSubscribe is never delivered after the
 * screen has been destroyed.
 */
package com.alvavex.lib.ui;

import android.content.Intent;
import android.os.Looper;

import com.alvavex.lib.util.BaseJumpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Fills BaseActivity's four hooks with as little as possible, a platform layout and empty
     * bodies, so the tests exercise only BaseActivity's own behaviour.
     */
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
        // While verification is off, a plain intent reaches the shadow's start queue unchanged.
        assertEquals(plain, shadowOf(activity).getNextStartedActivity());

        activity.setVerifySource(true);
        activity.startActivity(plain);
        // A blocked intent makes startActivityIfNeeded report false, and the null from the queue
        // shows that neither call started anything.
        assertFalse(activity.startActivityIfNeeded(plain, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The copy constructor keeps the component, so the verify-source extra is the only
        // difference from the blocked intent.
        Intent verified = new Intent(plain).putExtra(BaseJumpManager.INTENT_FLAG_VERIFY_SOURCE, true);
        activity.startActivity(verified);
        assertEquals(verified, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRequestStillRunningWhenTheScreenClosesIsDropped() throws Exception {
        ActivityController<PlainActivity> c = Robolectric.buildActivity(PlainActivity.class).setup();
        PublishSubject<String> reply = PublishSubject.create();
        final List<String> delivered = new ArrayList<>();
        c.get().toSubscribe(reply, new Action1<String>() {
            @Override
            public void call(String s) {
                delivered.add(s);
            }
        });
        // PublishSubject drops items sent before anyone subscribes, so the test waits for the
        // subscription to arrive; otherwise the empty list would pass for the wrong reason.
        while (!reply.hasObservers()) {
            Thread.sleep(10);
        }
        c.pause().stop().destroy();
        reply.onNext("late");
        // The sleep and the looper idle give any delivery posted to the main thread time to run,
        // so an empty list means the reply was dropped, not just still pending.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());
    }
}
