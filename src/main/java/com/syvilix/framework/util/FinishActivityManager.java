/*
 * Process-wide singleton, created on first use, that keeps started activities in a stack;
 * finishActivity removes one and finishes it unless it is already finishing.
 */
package com.syvilix.framework.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class FinishActivityManager {

    private static FinishActivityManager manager;
    private final Stack<Activity> activities = new Stack<>();

    public static synchronized FinishActivityManager getManager() {
        if (manager == null) {
            manager = new FinishActivityManager();
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    //移出栈, 未结束时结束它(onDestroy中调用也安全)
    public void finishActivity(Activity activity) {
        // The stack holds strong references, so an activity stays reachable until it is removed
        // here.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
