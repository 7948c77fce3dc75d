/*
 * Holds one page of application entries: the paging info and that page's GbApplyData list, both
 * stored and returned unchanged.
 */
package com.talroria.shenzhenair.vo;

import java.util.List;

public class GbApplyRlt {
	GbApplyPage page;
	List<GbApplyData> applylist;

	public GbApplyPage getPage() {
		return page;
	}

	public void setPage(GbApplyPage page) {
		this.page = page;
	}

	public List<GbApplyData> getApplylist() {
		return applylist;
	}

	public void setApplylist(List<GbApplyData> applylist) {
		this.applylist = applylist;
	}
}
