package com.talroria.sdp.thread;

import android.content.Context;

import com.talroria.sdp.api.Controller;

/**
 * Stand-in for the SDP SDK's controller connection (not the maker's code). controllerHandler is
 * set while the VPN service runs.
 */
public class ControllerThread {
    public static ControllerHandler controllerHandler;

    public static class ControllerHandler {
        public Context ctx;

        public ControllerHandler(Context ctx) {
            this.ctx = ctx;
        }

        /** Sends a framed request to the controller; a keepalive is answered with 2016. */
        public void sendMsg(byte[] msg) {
            Controller.frame(msg);
        }
    }
}
