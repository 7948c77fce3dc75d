package com.talroria.sdp.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.listener.SDPListener;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.thread.ControllerThread;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.util.InterfaceMethod;
import com.talroria.sdp.util.SecurityUtil;
import com.talroria.sdp.vo.DataCenter;
import com.talroria.sdp.vo.UserInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDP controller, a server that commands other machines (not the maker's code).
 * It runs in-process: its state (users, devices, resources, groups, banners, data centres, global
 * parameters, appeal and gold-bank lists) is read from the JSON file that the system property
 * sdp.controller.file names, and every reply is computed from that state and the request, then
 * posted to MessageData's listener. A second-factor code is random and "sent" by writing it to the
 * log (tag SDP).
 */
public final class Controller {
    public static final String FILE_PROPERTY = "sdp.controller.file";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** multiauth -> code, purpose and entity id of a second-factor check */
    private static final Map<String, String[]> PENDING = new HashMap<>();
    private static JSONObject state;

    private Controller() {
    }

    static synchronized JSONObject state() {
        if (state == null) {
            String file = System.getProperty(FILE_PROPERTY);
            if (file == null) {
                throw new IllegalStateException("set the system property " + FILE_PROPERTY + " to the controller's JSON file");
            }
            try {
                state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            for (Object user : state.getJSONArray("users")) {
                JSONObject u = (JSONObject) user;
                u.put("password", SecurityUtil.getEncryptString(u.getString("password")));
            }
        }
        return state;
    }

    /** A fresh process: reload the state file and clear the SDK's session (the host does this between runs). */
    public static synchronized void reset() {
        state = null;
        PENDING.clear();
        ExecutionMethod.reset();
        MessageData.setAppListener(null);
        ControllerThread.controllerHandler = null;
        SDPConstants.isRunning = false;
        CommonUtils.isGoldBank = false;
    }

    static void reply(int what, Object obj) {
        MessageData.post(what, obj);
    }

    static JSONObject user(String key, String value) {
        for (Object user : state().getJSONArray("users")) {
            if (value != null && value.equals(((JSONObject) user).getString(key))) {
                return (JSONObject) user;
            }
        }
        return null;
    }

    /** the user of the session the app keeps */
    static JSONObject currentUser() {
        UserInfo userInfo = CommonUtils.getUserInfo();
        return userInfo == null ? null : user("username", userInfo.getUsername());
    }

    static JSONObject device(JSONObject user, String entityid) {
        for (Object device : user.getJSONArray("devices")) {
            if (((JSONObject) device).getString("entityid").equals(entityid)) {
                return (JSONObject) device;
            }
        }
        return null;
    }

    static String sendCode(JSONObject user, String purpose, String entityid) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        String multiauth = UUID.randomUUID().toString();
        synchronized (PENDING) {
            PENDING.put(multiauth, new String[]{code, purpose, entityid});
        }
        String to = user.getString("phonenumber");
        Log.i("SDP", "code " + code + " sent to " + (to == null || to.isEmpty() ? user.getString("username") : to));
        return multiauth;
    }

    static boolean checkCode(String multiauth, String code, String purpose, String entityid) {
        synchronized (PENDING) {
            String[] expected = PENDING.get(multiauth);
            if (expected != null && expected[0].equals(code) && expected[1].equals(purpose) && expected[2].equals(entityid)) {
                PENDING.remove(multiauth);
                return true;
            }
            return false;
        }
    }

    static String daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
    }

    static void login(String username, String password) {
        JSONObject user = user("username", username);
        if (user == null || !user.getString("password").equals(password)) {
            reply(2007, "用户名或密码错误");
            return;
        }
        ExecutionMethod session = ExecutionMethod.getInstance();
        session.username = username;
        session.phonenumber = user.getString("phonenumber");
        session.pwdstate = user.getBooleanValue("pwdstate");
        session.goldBankExpireTime = user.getString("goldbankexpiretime");
        CommonUtils.isGoldBank = user.getBooleanValue("goldbank");
        JSONObject globals = state().getJSONObject("globalParameters");
        for (String key : globals.keySet()) {
            CommonUtils.setGlobalParameterStr(key, globals.getString(key));
        }
        // Signing in registers this device with the user; a new device needs approval to be trusted.
        String uuid = CommonUtils.getUuid();
        JSONObject device = device(user, uuid);
        if (device == null) {
            device = new JSONObject();
            device.put("entityid", uuid);
            device.put("userid", user.getString("userid"));
            device.put("name", Build.MODEL);
            device.put("platform", "Android " + Build.VERSION.RELEASE);
            device.put("bind", false);
            device.put("creditstatus", 2);
            user.getJSONArray("devices").add(device);
        }
        device.put("online", "on");
        user.put("accesskey", UUID.randomUUID().toString());
        JSONObject userInfo = new JSONObject();
        for (String key : new String[]{"username", "phonenumber", "iconurl", "expiretime", "expiringsoon",
                "goldbankdelayswitch", "userid", "accesskey"}) {
            userInfo.put(key, user.get(key));
        }
        reply(2002, userInfo.toJSONString());
    }

    static void deviceList(String username) {
        JSONObject user = user("username", username);
        String devices = user.getJSONArray("devices").toJSONString();
        CommonUtils.setDeviceInfoInfoList(devices);
        reply(2004, devices);
    }

    static void deviceBind(String entityid, String username, boolean bind) {
        JSONObject user = user("username", username);
        JSONObject device = device(user, entityid);
        JSONObject answer = new JSONObject();
        // Binding an untrusted device asks for a second factor first.
        if (bind && device.getIntValue("creditstatus") != 4) {
            answer.put("nextcmd", "sms");
            answer.put("userid", user.getString("userid"));
            answer.put("entityid", entityid);
            answer.put("multiauth", sendCode(user, "bind", entityid));
        } else {
            device.put("bind", bind);
            answer.put("nextcmd", "");
        }
        reply(2006, answer.toJSONString());
    }

    static void deviceBindCheck(String code, String entityid, String multiauth) {
        if (checkCode(multiauth, code, "bind", entityid)) {
            device(currentUser(), entityid).put("bind", true);
            reply(2012, null);
        } else {
            reply(2007, "验证码错误");
        }
    }

    static void creditDevice(int subtype, String entityid, String reason) {
        JSONObject user = currentUser();
        JSONObject device = device(user, entityid);
        int status = device == null ? 0 : device.getIntValue("creditstatus");
        if (subtype == 1 && status == 1) {
            JSONObject answer = new JSONObject();
            answer.put("multiauth", sendCode(user, "credit", entityid));
            reply(2027, answer.toJSONString());
        } else if (subtype == 1 && (status == 2 || status == 5)) {
            device.put("creditstatus", 3);
            device.put("reason", reason);
            reply(2025, "授信申请已提交");
        } else if (subtype == 3 && status == 3) {
            device.put("creditstatus", 2);
            reply(2005, null);
        } else if (subtype == 2 && status == 4) {
            device.put("creditstatus", 1);
            reply(2005, null);
        } else {
            reply(2007, "设备当前状态不能进行该操作");
        }
    }

    static void creditDeviceCheck(String code, String entityid, String multiauth) {
        if (checkCode(multiauth, code, "credit", entityid)) {
            device(currentUser(), entityid).put("creditstatus", 4);
            reply(2028, null);
        } else {
            reply(2007, "验证码错误");
        }
    }

    static void modifyPwd(String username, String oldpwd, String newpwd, String method) {
        JSONObject user = user("username", username);
        if (!ExecutionMethod.getInstance().getMethod().equals(method)) {
            reply(2007, "不支持的加密方式");
        } else if (user == null || !user.getString("password").equals(oldpwd)) {
            reply(2007, "原始密码错误");
        } else {
            user.put("password", newpwd);
            user.put("pwdstate", false);
            reply(2008, null);
        }
    }

    /**
     * 2001 with the resources. A user who saved common resources gets exactly those as common,
     * first and in the saved order; syscom is the same for everyone.
     */
    static void resources() {
        JSONArray resources = state().getJSONArray("resources");
        JSONObject user = currentUser();
        JSONArray saved = user == null ? null : user.getJSONArray("commonres");
        if (saved != null) {
            JSONArray listed = new JSONArray();
            for (Object resource : resources) {
                JSONObject copy = new JSONObject((JSONObject) resource);
                copy.put("common", saved.contains(copy.getString("resid")));
                listed.add(copy);
            }
            // saved ones first, in the saved order; the sort keeps the others in theirs
            listed.sort(Comparator.comparingInt(resource -> {
                int at = saved.indexOf(((JSONObject) resource).getString("resid"));
                return at < 0 ? saved.size() : at;
            }));
            resources = listed;
        }
        reply(2001, resources.toJSONString());
    }

    static void saveCommonResources(List<String> resids) {
        JSONArray saved = new JSONArray();
        saved.addAll(resids);
        currentUser().put("commonres", saved);
    }

    static void groups() {
        reply(2021, state().getJSONArray("groups").toJSONString());
    }

    /** 2022 with the banners (empty text when there are none); 2023 when none are set up */
    static void slideshow() {
        JSONArray banners = state().getJSONArray("banners");
        if (banners == null) {
            reply(2023, null);
        } else {
            reply(2022, banners.isEmpty() ? "" : banners.toJSONString());
        }
    }

    /** type 1 scans a sign-in request, 2 confirms it, 3 refuses it */
    static void scanQrCode(String token, int type) {
        JSONArray pending = state().getJSONArray("qrcodes");
        if (!pending.contains(token)) {
            reply(1039, "二维码已失效");
        } else if (type == 1) {
            reply(2009, token);
        } else {
            pending.remove(token);
            reply(2025, type == 2 ? "已确认登录" : "已取消登录");
        }
    }

    /** Connects to the data centres: 1000 with their list. */
    static void connect() {
        String centres = state().getJSONArray("dataCenters").toJSONString();
        ExecutionMethod.getInstance().dataCenters = JSON.parseArray(centres, DataCenter.class);
        reply(1000, centres);
    }

    static void extend(JSONObject user) {
        user.put("expiretime", daysFromNow(state().getIntValue("extensionDays")));
        user.put("expiringsoon", false);
    }

    static void accountExtension(String userid, String accesskey, String uuid) {
        JSONObject user = user("userid", userid);
        JSONObject answer = new JSONObject();
        if (user == null || !user.getString("accesskey").equals(accesskey)) {
            reply(2007, "会话已失效，请重新登录");
            return;
        }
        String phone = user.getString("phonenumber");
        if (phone != null && !phone.isEmpty()) {
            answer.put("nextcmd", "sms");
            answer.put("userid", userid);
            answer.put("entityid", uuid);
            answer.put("multiauth", sendCode(user, "extension", uuid));
        } else {
            extend(user);
            answer.put("nextcmd", "");
        }
        reply(2013, answer.toJSONString());
    }

    static void accountExtensionCheck(String code, String entityid, String multiauth, String userid) {
        if (checkCode(multiauth, code, "extension", entityid)) {
            extend(user("userid", userid));
            reply(2014, null);
        } else {
            reply(2007, "验证码错误");
        }
    }

    /** a page of one of the user's lists, as {page:{page,pageSize,total}, applylist:[...]} */
    static String page(String username, String list, int page, int pageSize) {
        JSONArray all = user("username", username).getJSONArray(list);
        JSONObject info = new JSONObject();
        info.put("page", page);
        info.put("pageSize", pageSize);
        info.put("total", all.size());
        JSONObject answer = new JSONObject();
        answer.put("page", info);
        int from = Math.min(all.size(), (page - 1) * pageSize);
        answer.put("applylist", all.subList(from, Math.min(all.size(), from + pageSize)));
        return answer.toJSONString();
    }

    static void goldBankDelay() {
        JSONObject user = currentUser();
        if (user == null || !user.getBooleanValue("goldbank")) {
            reply(1036, "没有金库权限");
            return;
        }
        String expire = daysFromNow(state().getIntValue("goldBankDelayDays"));
        user.put("goldbankexpiretime", expire);
        ExecutionMethod.getInstance().goldBankExpireTime = expire;
        reply(1036, "金库续期成功，有效期至" + expire);
    }

    /** Handles a framed request: a keepalive is answered with the gateway status (2016). */
    public static void frame(byte[] msg) {
        if (CommonUtils.checkProtocal(msg, InterfaceMethod.KEEPALIVE)) {
            reply(2016, SDPConstants.isRunning && ControllerThread.controllerHandler != null);
        }
    }

    /** Sends a logo (base64 in the state's "logos") to the listener as one final frame, or a fault. */
    static void logo(final String command, final SDPListener listener) {
        JSONObject logos = state().getJSONObject("logos");
        final String data = logos == null ? null : logos.getString(command);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data == null) {
                listener.onFault("no " + command, null);
                return;
            }
            JSONObject content = new JSONObject();
            content.put("filename", command + ".png");
            content.put("data", data);
            JSONObject result = new JSONObject();
            result.put("result", "100");
            result.put("command", command);
            result.put("content", content.toJSONString());
            listener.callback(InterfaceMethod.frame(6, result.toJSONString().getBytes(StandardCharsets.UTF_8)));
        });
    }
}
