package com.talroria.sdp.util;

/**
 * Stand-in for the SDP SDK's request framing (not the maker's code). A frame is: flags, command,
 * payload length (two bytes, high first), payload.
 */
public class InterfaceMethod {
    public static final byte KEEPALIVE = 1;

    public static byte[] getKeepaLiveRequest(int seq) {
        return frame(KEEPALIVE, String.valueOf(seq).getBytes());
    }

    public static byte[] frame(int command, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[1] = (byte) command;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }
}
