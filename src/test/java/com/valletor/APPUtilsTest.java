/*
 * Tests APPUtils' three lookups against Robolectric's shadow ActivityManager: the top package from
 * the running tasks, the current package from the running processes, and whether this app is in
 * the background. Each test loads tasks or processes into the shadow, calls APPUtils, then changes
 * the list to check the case that returns null or true.
 */
package com.valletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.valletor.utils.APPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APPUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Builds a process record with pid 1 and the given packages. processState is a hidden field,
     * so it is set by reflection.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int importance, int state, String... packages) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, packages);
        info.importance = importance;
        ReflectionHelpers.setField(info, "processState", state);
        return info;
    }

    @Test
    public void theTopPackageComesFromTheNewestTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.top", "com.example.top.Main");
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // With one task its topActivity package is returned; with an empty task list the result is
        // null.
        assertEquals("com.example.top", APPUtils.getTopPacakge(app));
        shadowOf(activityManager).setTasks(Collections.emptyList());
        assertNull(APPUtils.getTopPacakge(app));
    }

    @Test
    public void theForegroundProcessIsTheFirstInTheTopState() {
        int foreground = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Both processes have foreground importance and differ only in processState. The expected
        // one has state 2 and is listed second, so the lookup must check the state rather than
        // take the first foreground entry.
        List<ActivityManager.RunningAppProcessInfo> processes = List.of(
                process("com.example.service", foreground, 4, "com.example.service"),
                process("com.example.shown", foreground, 2, "com.example.shown"));
        shadowOf(activityManager).setProcesses(processes);
        assertEquals("com.example.shown", APPUtils.getCurrentPkgName(app));
        // With only the state-4 process left, no process qualifies and the result is null.
        shadowOf(activityManager).setProcesses(processes.subList(0, 1));
        assertNull(APPUtils.getCurrentPkgName(app));
    }

    @Test
    public void theAppIsInTheBackgroundUnlessAForegroundProcessListsIt() {
        int foreground = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A foreground process counts if this app's package is anywhere in its package list, here
        // second.
        shadowOf(activityManager).setProcesses(List.of(process("shared", foreground, 2, "other", app.getPackageName())));
        assertFalse(APPUtils.isApplicationInBackground(app));
        // The same package under cached importance means the app is in the background.
        shadowOf(activityManager).setProcesses(List.of(process("shared", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, 2,
                app.getPackageName())));
        assertTrue(APPUtils.isApplicationInBackground(app));
    }
}
