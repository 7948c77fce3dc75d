package com.talroria.sdp.vo;

/**
 * Stand-in for the SDP SDK's resource record (not the maker's code). linktype 4 opens a package,
 * 5 a WeChat applet, anything else a web link.
 */
public class ResourceInfo {
    private String resid;
    private String name;
    private String icon;
    private String link;
    private int linktype;
    private boolean common;
    private boolean syscom;
    private boolean allResBtn;
    private String groupid;

    public String getResid() { return resid; }
    public void setResid(String resid) { this.resid = resid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public int getLinktype() { return linktype; }
    public void setLinktype(int linktype) { this.linktype = linktype; }
    public boolean isCommon() { return common; }
    public void setCommon(boolean common) { this.common = common; }
    public boolean isSyscom() { return syscom; }
    public void setSyscom(boolean syscom) { this.syscom = syscom; }
    public boolean isAllResBtn() { return allResBtn; }
    public void setAllResBtn(boolean allResBtn) { this.allResBtn = allResBtn; }
    public String getGroupid() { return groupid; }
    public void setGroupid(String groupid) { this.groupid = groupid; }
}
