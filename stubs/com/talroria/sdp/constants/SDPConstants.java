package com.talroria.sdp.constants;

/**
 * Stand-in for the SDP SDK's constants (not the maker's code).
 */
public class SDPConstants {
    /** true while the app has asked for the VPN service to run */
    public static boolean isRunning = false;
}
