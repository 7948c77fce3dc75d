/*
 * Holds a group name together with its list of FunctionItem, storing the list reference as given.
 */
package com.talroria.shenzhenair.util.allres;

import java.util.List;

/**
 * 资源分组：组名和组内的应用
 */
public class TabItem {
    private String tabName;
    private List<FunctionItem> functionItems;

    public TabItem(String tabName, List<FunctionItem> functionItems) {
        this.tabName = tabName;
        this.functionItems = functionItems;
    }

    public String getTabName() {
        return tabName;
    }

    public List<FunctionItem> getFunctionItems() {
        return functionItems;
    }
}
