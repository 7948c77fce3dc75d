package com.talroria.sdp.vo;

/**
 * Stand-in for the SDP SDK's device record (not the maker's code). creditstatus: 0 none, 1 may be
 * trusted, 2 trust needs approval, 3 apply pending, 4 trusted, 5 apply refused.
 */
public class DeviceInfo {
    private String entityid;
    private String userid;
    private String name;
    private String platform;
    private String online;
    private boolean bind;
    private int creditstatus;

    public String getEntityid() { return entityid; }
    public void setEntityid(String entityid) { this.entityid = entityid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getOnline() { return online; }
    public void setOnline(String online) { this.online = online; }
    public boolean isBind() { return bind; }
    public void setBind(boolean bind) { this.bind = bind; }
    public int getCreditstatus() { return creditstatus; }
    public void setCreditstatus(int creditstatus) { this.creditstatus = creditstatus; }
}
