package com.talroria.sdp.api;

import android.content.Intent;

import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.service.SDPService;
import com.talroria.sdp.thread.ControllerThread;

/**
 * Stand-in for the SDP SDK's connection calls (not the maker's code).
 */
public class UdpV2Auth {

    /** Connects to the data centres; 1000 follows, then the app starts SDPService. */
    public static void openSdp() {
        Controller.connect();
    }

    /** Closes the connection on the app's own request. */
    public static void closeSdp() {
        ExecutionMethod.getInstance().LOGIN_OUT = true;
        SDPConstants.isRunning = false;
        ControllerThread.ControllerHandler handler = ControllerThread.controllerHandler;
        ControllerThread.controllerHandler = null;
        if (handler != null) {
            handler.ctx.stopService(new Intent(handler.ctx, SDPService.class));
        }
    }

    /** Renews the gold-bank grant: a new ExecutionMethod.goldBankExpireTime and 1036 with the text. */
    public static void goldbankdelay() {
        Controller.goldBankDelay();
    }
}
