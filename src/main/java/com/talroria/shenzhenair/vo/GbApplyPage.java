package com.talroria.shenzhenair.vo;

/**
 * 金库申请列表的分页信息：当前页、每页条数、总条数
 */
public class GbApplyPage {
	int page;
	int pageSize;
	int total;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
