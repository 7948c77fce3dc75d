/*
 * Keeps a static list of activities that register in onCreate and unregister in onDestroy, so
 * finishAll can close every one still listed.
 */
package com.talroria.shenzhenair.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理列表
 */
public class ActivityCollector {
    /**
     * The list holds strong references until removeActivity is called, so each activity that adds
     * itself must remove itself as well.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 销毁所有页面
     */
    public static void finishAll() {
        // Iterating over a copy keeps the loop valid if the list changes while it runs.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
