/*
 * Carries one appeal record as five string fields, each read and written only through its getter
 * and setter. Nothing is validated or converted, so the status and the time stay in whatever text
 * form the source supplies.
 */
package com.talroria.shenzhenair.vo;

/**
 * 一条账号申诉记录
 */
public class AppealApplyData {
    /**
     * The record's identifier, kept as text like the other fields.
     */
    private String id;
    /**
     * 申诉账号
     */
    private String loginName;
    /**
     * 申诉内容
     */
    private String appealContent;
    /**
     * 审核状态
     */
    private String checkStatus;
    /**
     * 申诉时间
     */
    private String applyTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAppealContent() {
        return appealContent;
    }

    public void setAppealContent(String appealContent) {
        this.appealContent = appealContent;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }
}
