/*
 * Holds one page of appeal applications: the paging details in page and that page's entries in
 * applylist, both stored and returned unchanged.
 */
package com.talroria.shenzhenair.vo;

import java.util.List;

public class AppealApplyRlt {
    private AppealApplyPage page;

    public AppealApplyPage getPage() {
        return page;
    }

    public void setPage(AppealApplyPage page) {
        this.page = page;
    }

    private List<AppealApplyData> applylist;

    public List<AppealApplyData> getApplylist() {
        return applylist;
    }

    public void setApplylist(List<AppealApplyData> applylist) {
        this.applylist = applylist;
    }
}
