/*
 * Boots the app under Robolectric with native graphics and prints what its home screen shows. It
 * opens the launcher activity named by the package manager, then advances the main looper's clock
 * so the launcher's countdown starts the next activity. It then builds that next activity itself
 * and runs the looper in short steps so replies from the test server can arrive. Finally it prints
 * every visible text in the home screen's view tree and tries to save a 1080×1920 picture of it.
 */
package com.alvavex.readerlib.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is its host: the backend stand-in on
 * 127.0.0.1, the manifest's launcher activity, its countdown on to the home screen, whose texts are
 * printed and, where native graphics work, drawn to target/home.png. Run by the README's start
 * command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // TestServer.get() comes first so the server is running before any activity sends a
        // request.
        System.out.println("backend stand-in: " + TestServer.get().getBaseUrl());
        // The launcher activity is built only after this call, so it reads false for this key.
        SharedPreferencesHelper.setSharedBoolean("isStartFrist_new", false);
        // The launcher is whatever activity the package manager resolves for this package, so the
        // code keeps working if the manifest changes its launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the activity through create, start and resume; the class is loaded by the
        // name in the intent's component.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // idleFor advances the looper's fake clock by 5 seconds and runs everything posted within
        // it, so delayed runnables such as the countdown fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The shadow records the intent the launcher started; if none was started, next is null
        // and the following line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Fifty rounds of 100 ms looper time and 20 ms real sleep: the looper clock moves 5
        // seconds while about one second of wall time lets background request threads post their
        // results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = home.getWindow().getDecorView();
        System.out.println("screen: " + home.getClass().getSimpleName());
        printTexts(root);
        try {
            // The decor view is never attached to a real window, so it is measured and laid out by
            // hand at exact sizes before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/home.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("picture: target/home.png");
        } catch (Throwable e) {
            System.out.println("no picture: " + e);
        }
    }

    /**
     * Walks the tree depth first in child order and prints each non-empty TextView text, including
     * that of subclasses such as buttons. A view that is INVISIBLE or GONE is skipped together
     * with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
