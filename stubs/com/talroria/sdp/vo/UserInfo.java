package com.talroria.sdp.vo;

/**
 * Stand-in for the SDP SDK's signed-in user (not the maker's code).
 */
public class UserInfo {
    private String username;
    private String phonenumber;
    private String iconurl;
    private String expiretime;
    private boolean expiringsoon;
    private boolean goldbankdelayswitch;
    private String userid;
    private String accesskey;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPhonenumber() { return phonenumber; }
    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public String getIconurl() { return iconurl; }
    public void setIconurl(String iconurl) { this.iconurl = iconurl; }
    public String getExpiretime() { return expiretime; }
    public void setExpiretime(String expiretime) { this.expiretime = expiretime; }
    public boolean isExpiringsoon() { return expiringsoon; }
    public void setExpiringsoon(boolean expiringsoon) { this.expiringsoon = expiringsoon; }
    public boolean isGoldbankdelayswitch() { return goldbankdelayswitch; }
    public void setGoldbankdelayswitch(boolean goldbankdelayswitch) { this.goldbankdelayswitch = goldbankdelayswitch; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getAccesskey() { return accesskey; }
    public void setAccesskey(String accesskey) { this.accesskey = accesskey; }
}
