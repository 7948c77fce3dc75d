package com.talroria.sdp.util;

import android.util.Log;

/**
 * Stand-in for the SDP SDK's log helper (not the maker's code).
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
