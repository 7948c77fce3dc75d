package com.talroria.sdp.vo;

/**
 * Stand-in for the SDP SDK's data centre (not the maker's code). status 1 is connected.
 */
public class DataCenter {
    private String name;
    private int status;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
