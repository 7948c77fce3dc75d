/*
 * Holds three plain int paging values with getters and setters; nothing checks them, so zero or
 * negative values pass through unchanged.
 */
package com.talroria.shenzhenair.vo;

/**
 * 分页信息：当前页、每页条数、总条数
 */
public class AppealApplyPage {
    private int page;
    private int pageSize;
    private int total;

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
