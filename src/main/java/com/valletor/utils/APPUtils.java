/*
 * Three static helpers ask ActivityManager which app is in the foreground. getTopPacakge reads the
 * top activity of the first running task, and getCurrentPkgName scans running processes through a
 * reflected field. isApplicationInBackground picks a check by API level. The methods share no
 * state, and each fails by returning null or true rather than by throwing.
 */
package com.valletor.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class APPUtils {


    public static String getTopPacakge(Context mContext) {

        try {
            // 通过系统调用得出栈顶 Activity 所属的包名
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);//获得系统的activity
            // Asking for at most one task limits the list to the top task, so index 0 is the
            // foremost one.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);//0代表第一个运行页面
            ComponentName topActivity = info.topActivity;//获得第一个页面的类名
            return topActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * 获取前台应用包名
     * @param context
     * @return
     */
    public static  String getCurrentPkgName(Context context){
        Field processStateField = null;
        try {
            // If this lookup fails the field stays null, getInt below throws and is caught, state
            // stays null, no process matches and the method returns null.
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        if (processes!=null){
            for (ActivityManager.RunningAppProcessInfo app : processes) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        state = processStateField.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A foreground process is chosen only when its processState reads exactly 2,
                    // and the first such process ends the loop.
                    if (state != null && state == 2) {
                        currentInfo = app;
                        break;
                    }
                }
            }
        }
        // The process name is returned rather than a package list entry, and getCertPath uses it
        // as a directory name.
        return currentInfo != null ? currentInfo.processName : null;
    }



    /**
     * 判断应用是否在后台
     * @param context 一个context
     * @return boolean true->在后台,false-->在前台
     */
    public static boolean isApplicationInBackground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the app counts as foreground when any IMPORTANCE_FOREGROUND process
        // lists its package in pkgList; older releases compare the top task's package instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo taskInfo : tasks) {
                if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    if (Arrays.asList(taskInfo.pkgList).contains(context.getPackageName()))
                        return false;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            if (taskList.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                return false;
        }
        // Reached only when no check found this app in front.
        return true;
    }



}
