package com.talroria.sdp.service;

import android.content.Intent;
import android.net.VpnService;

import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.constants.SDPConstants;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.thread.ControllerThread;

/**
 * Stand-in for the SDP SDK's VPN service (not the maker's code): it opens no tunnel. It reports
 * 1017 once started, and 9999 when it stops without the app having closed it; then it connects
 * again as UdpV2Auth.openSdp does, so 1000 follows and the app starts the service anew.
 */
public class SDPService extends VpnService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SDPConstants.isRunning = true;
        ExecutionMethod.getInstance().LOGIN_OUT = false;
        ControllerThread.controllerHandler = new ControllerThread.ControllerHandler(getApplicationContext());
        MessageData.post(1017, null);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (!ExecutionMethod.getInstance().LOGIN_OUT) {
            ControllerThread.controllerHandler = null;
            MessageData.post(9999, null);
            UdpV2Auth.openSdp();
        }
        super.onDestroy();
    }
}
