/*
 * Record of one password-change approval request. It holds the approval-table serial number, the
 * operator's login name, mobile and name, the request remark, the check status, the apply time as
 * text, and a read flag. The getters and setters only store and return the values, with no checks.
 */
package com.talroria.shenzhenair.vo;

public class ApporveGoldBank {

	/**
	 * 修改口令审批表ID
	 */
	private Long opSeriavl;
	/**
	 * 获取申请信息的操作人登录名
	 */
	private String operLoginName;
	/**
	 * 获取申请信息的操作人手机号
	 */
	private String operPersonMobile;
	/**
	 * 获取申请信息的操作人用户名
	 */
	private String operPersonName;
	/**
	 * 申请备注
	 */
	private String operName;
	/**
	 * 审核状态
	 */
	private String checkStatus;
	/**
	 * 申请时间
	 */
	private String applyTime;
	/**
	 *申请详情是否 已读
	 **/
	private boolean checkflag;

	public String getOperPersonMobile() {
		return operPersonMobile;
	}

	public void setOperPersonMobile(String operPersonMobile) {
		this.operPersonMobile = operPersonMobile;
	}

	public String getOperPersonName() {
		return operPersonName;
	}

	public void setOperPersonName(String operPersonName) {
		this.operPersonName = operPersonName;
	}

	public String getOperLoginName() {
		return operLoginName;
	}

	public void setOperLoginName(String operLoginName) {
		this.operLoginName = operLoginName;
	}

	/**
	 * Boxed Long, so the value is null until it is set.
	 */
	public Long getOpSeriavl() {
		return opSeriavl;
	}

	public void setOpSeriavl(Long opSeriavl) {
		this.opSeriavl = opSeriavl;
	}

	/**
	 * The status is kept as free text; nothing here limits which values are accepted.
	 */
	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	/**
	 * Defaults to false, meaning unread, until the setter is called.
	 */
	public boolean isCheckflag() {
		return checkflag;
	}

	public void setCheckflag(boolean checkflag) {
		this.checkflag = checkflag;
	}
}
