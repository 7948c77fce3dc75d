/*
 * Plain record for one application entry: an id stored as text, the operator's login name, name
 * and mobile, the operation name, the check status, the apply time and a read flag. The fields
 * have package access, so other classes in this package can read them directly as well as through
 * the accessors.
 */
package com.talroria.shenzhenair.vo;

public class GbApplyData {
	String id;
	String operPersonLoginName;
	String operPersonName;
	String operPersonMobile;
	String operName;
	String checkStatus;
	String applyTime;
	boolean checkflag;

	/**
	 * Unlike the serial number in ApporveGoldBank, the id here is held as a String.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOperPersonLoginName() {
		return operPersonLoginName;
	}

	public void setOperPersonLoginName(String operPersonLoginName) {
		this.operPersonLoginName = operPersonLoginName;
	}

	public String getOperPersonName() {
		return operPersonName;
	}

	public void setOperPersonName(String operPersonName) {
		this.operPersonName = operPersonName;
	}

	public String getOperPersonMobile() {
		return operPersonMobile;
	}

	public void setOperPersonMobile(String operPersonMobile) {
		this.operPersonMobile = operPersonMobile;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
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

	/**
	 * Defaults to false until it is set.
	 */
	public boolean isCheckflag() {
		return checkflag;
	}

	public void setCheckflag(boolean checkflag) {
		this.checkflag = checkflag;
	}
}
