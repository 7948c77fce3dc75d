package com.talroria.sdp.api;

import com.talroria.sdp.vo.DeviceInfo;
import com.talroria.sdp.vo.UserInfo;

/**
 * Stand-in for the SDP SDK's controller requests (not the maker's code). Each reply comes later
 * through MessageData.
 */
public class ControllerInterface {

    /** 2002 with the UserInfo JSON, or 2007 with the reason; password as SecurityUtil gives it */
    public static void login(String username, String password) {
        Controller.login(username, password);
    }

    /** 2004 with the user's devices */
    public static void getDeviceList(UserInfo userInfo) {
        Controller.deviceList(userInfo.getUsername());
    }

    /** 2006 with {nextcmd, userid, entityid, multiauth} */
    public static void getDeviceBind(DeviceInfo deviceInfo, UserInfo userInfo, boolean bind) {
        Controller.deviceBind(deviceInfo.getEntityid(), userInfo.getUsername(), bind);
    }

    /** 2008, or 2007 with the reason */
    public static void getModifyPwd(UserInfo userInfo, String oldpwd, String newpwd, String method) {
        Controller.modifyPwd(userInfo.getUsername(), oldpwd, newpwd, method);
    }

    /** 2001 with the resources */
    public static void getResource(UserInfo userInfo) {
        Controller.resources();
    }

    /** type 1 scan (2009), 2 confirm and 3 refuse (2025); 1039 with the reason */
    public static void scanqrcode(String token, int type) {
        Controller.scanQrCode(token, type);
    }
}
