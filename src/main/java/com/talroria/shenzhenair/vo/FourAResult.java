/*
 * Carries a service reply in three fields set through setters; nothing here checks them, so
 * callers decide success by reading res.
 */
package com.talroria.shenzhenair.vo;

import java.util.List;

/**
 * 4A服务的应答：res为"0"时成功，data为待审批的金库申请，否则errMsg为错误信息
 */
public class FourAResult {
	private String res;
	private String errMsg;
	private List<ApporveGoldBank> data;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public List<ApporveGoldBank> getData() {
		return data;
	}

	public void setData(List<ApporveGoldBank> data) {
		this.data = data;
	}
}
