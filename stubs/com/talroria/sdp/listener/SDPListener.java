package com.talroria.sdp.listener;

/**
 * Stand-in for the SDP SDK's raw frame listener (not the maker's code).
 */
public interface SDPListener {
    void callback(byte[] data);

    void onFault(String reason, Exception e);
}
