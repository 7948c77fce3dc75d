/*
 * Provides helpers for activities: making the status bar transparent, and launching the WeChat app
 * while passing along the applet id.
 */
package com.talroria.shenzhenair.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.talroria.sdp.util.CommonUtils;

public class SdpUtils {

    /**
     * 状态栏透明（内容仍在状态栏下方）
     */
    public static void transparentStatusBar(Activity activity) {
        // setStatusBarColor only changes the colour and leaves the layout as it is, so content
        // still starts below the status bar.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 打开微信小程序：启动微信，未安装微信时提示
     *
     * @param appletId 小程序原始ID
     */
    public static void openWXApplet(Context context, String appletId) {
        // This is null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            CommonUtils.showToast("未安装微信，无法打开小程序");
            return;
        }
        // The id only travels as the extra "appletId" on WeChat's launch intent.
        intent.putExtra("appletId", appletId);
        context.startActivity(intent);
    }
}
