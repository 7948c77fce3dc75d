package com.talroria.sdp.api;

import java.util.List;

/**
 * Stand-in for the SDP SDK's second request set (not the maker's code). Each reply comes later
 * through MessageData.
 */
public class ControllerInterfaceV2 {
    private static final ControllerInterfaceV2 INSTANCE = new ControllerInterfaceV2();

    public static ControllerInterfaceV2 getInstance() {
        return INSTANCE;
    }

    /** 2021 with the resource groups */
    public void resgroup() {
        Controller.groups();
    }

    /** the signed-in user's common resources (my apps), resids in order; no reply */
    public void savecommonres(List<String> resids) {
        Controller.saveCommonResources(resids);
    }

    /** 2022 with the banners, or 2023 */
    public void slideshow() {
        Controller.slideshow();
    }

    /** subtype 1 trust (2027) or apply (2025), 3 cancel an apply and 2 revoke trust (2005) */
    public void creditdevice(int subtype, String entityid, String reason) {
        Controller.creditDevice(subtype, entityid, reason);
    }

    /** 2028, or 2007 */
    public void creditdevicecheck(String code, String entityid, String multiauth, String userid) {
        Controller.creditDeviceCheck(code, entityid, multiauth);
    }

    /** 2012, or 2007 */
    public void devicebindcheck(String code, String entityid, String multiauth, String userid) {
        Controller.deviceBindCheck(code, entityid, multiauth);
    }

    /** 2013 with {nextcmd, userid, entityid, multiauth} */
    public static void accountextension(String userid, String accesskey, String uuid) {
        Controller.accountExtension(userid, accesskey, uuid);
    }

    /** 2014, or 2007 */
    public void accountextensioncheck(String code, String entityid, String multiauth, String userid) {
        Controller.accountExtensionCheck(code, entityid, multiauth, userid);
    }

    /** 1029 with a page of the user's appeals */
    public void gbqueryappeallist(String username, int page, int pageSize) {
        Controller.reply(1029, Controller.page(username, "appeals", page, pageSize));
    }

    /** 1033 with a page of the gold-bank applies the user approves */
    public void queryappealapplylist(String username, int page, int pageSize) {
        Controller.reply(1033, Controller.page(username, "gbapplies", page, pageSize));
    }
}
