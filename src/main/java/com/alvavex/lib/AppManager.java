/*
 * Tracks live activities in one static stack shared by every caller, so they can be finished in
 * bulk. Activities are added and removed one at a time. The two finish methods take their entries
 * out of the stack while holding its lock, then call finish() on them after the lock is released.
 */
package com.alvavex.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 管理应用中存活的Activity
 */
public class AppManager {

    /**
     * Static, so the stack exists once per process whatever the instance; every access here locks
     * on it.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            // Removes only the first matching entry, so an activity added twice stays tracked
            // once.
            activityStack.remove(activity);
        }
    }

    /**
     * 结束类名不是className的所有Activity
     */
    public void finishOtherActivity(String className) {
        List<Activity> others = new ArrayList<Activity>();
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                // Compares the full class name, e.g. com.example.MainActivity; a simple name
                // matches nothing, so every activity would be finished.
                if (!activity.getClass().getName().equals(className)) {
                    others.add(activity);
                }
            }
            activityStack.removeAll(others);
        }
        for (Activity activity : others) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        List<Activity> all;
        synchronized (activityStack) {
            all = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
