package com.talroria.sdp.util;

/**
 * Stand-in for the SDP SDK's request framing (not the maker's code). A frame is: flags, command,
 * payload length (two bytes, high first), payload.
 */
public class InterfaceMethod {
    public static final byte KEEPALIVE = 1;

    public static byte[] getKeepaLiveRequest(int seq) {
        byte[] payload = String.valueOf(seq).getBytes();
        byte[] frame = new byte[4 + payload.length];
        frame[1] = KEEPALIVE;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }
}
