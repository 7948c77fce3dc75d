package com.talroria.sdp.api;

import com.talroria.sdp.listener.SDPListener;

/**
 * Stand-in for the SDP SDK's raw requests (not the maker's code).
 */
public class ControllerApi {
    public static void loginLogo(SDPListener listener) {
        Controller.logo("loginlogo", listener);
    }

    public static void sysLogo(SDPListener listener) {
        Controller.logo("syslogo", listener);
    }
}
