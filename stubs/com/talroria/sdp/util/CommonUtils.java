package com.talroria.sdp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.sdp.vo.UserInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the SDP SDK's app helpers (not the maker's code). The session, global parameters
 * and the app's choices live in the app's SharedPreferences; init must be called first.
 */
public class CommonUtils {
    /** the signed-in user may use the gold bank (set at sign-in) */
    public static boolean isGoldBank = false;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("sdp", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static UserInfo getUserInfo() {
        String json = get("userInfo");
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static void setUserInfo(String json) {
        put("userInfo", json);
    }

    public static String getLoginUserName() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getUsername();
    }

    public static String getGlobalParameterStr(String key) {
        return get("global." + key);
    }

    public static void setGlobalParameterStr(String key, String value) {
        put("global." + key, value);
    }

    public static boolean hasGlobalParameter(String key) {
        return prefs().contains("global." + key);
    }

    /** "0" opens links in the system browser, anything else in the app */
    public static String getOpenType() {
        return get("openType");
    }

    public static void setOpenType(String openType) {
        put("openType", openType);
    }

    public static String getFingerPrintSwitch() {
        return get("fingerPrintSwitch");
    }

    public static void setFingerPrintSwitch(String flag) {
        put("fingerPrintSwitch", flag);
    }

    /** the user's chosen apps, a JSON list */
    public static String getSelData() {
        return get("selData");
    }

    public static void setSelData(String json) {
        put("selData", json);
    }

    /** every app by group, a JSON list */
    public static String getAllData() {
        return get("allData");
    }

    public static void setAllData(String json) {
        put("allData", json);
    }

    public static List<DeviceInfo> getDeviceInfoList() {
        String json = get("deviceInfoList");
        return json == null ? null : JSON.parseArray(json, DeviceInfo.class);
    }

    public static void setDeviceInfoInfoList(String json) {
        put("deviceInfoList", json);
    }

    /** this device's id, made once */
    public static String getUuid() {
        String uuid = get("uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            put("uuid", uuid);
        }
        return uuid;
    }

    public static boolean vpnInUse() {
        return ControllerThread.controllerHandler != null;
    }

    /** 13812345678 -> 138****5678 */
    public static String getPhoneForHyposensitization(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(Context ctx, View view) {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    public static void closeKeyboard(Context ctx, View view) {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closehideSoftInput(Context ctx, View view) {
        closeKeyboard(ctx, view);
    }

    public static void closeKeybord(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            closeKeyboard(activity, focus);
        }
    }

    /** whether data is a frame of the given command (see InterfaceMethod) */
    public static boolean checkProtocal(byte[] data, int command) {
        return data != null && data.length >= 4 && data[1] == command;
    }

    public static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Copies the stream into the app's files folder under fileName. */
    public static void write(String fileName, InputStream in) {
        try (OutputStream out = new FileOutputStream(context.getFileStreamPath(fileName))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.e("SDP", "write " + fileName + ": " + e);
        }
    }
}
