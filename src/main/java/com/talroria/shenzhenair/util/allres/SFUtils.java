/*
 * Builds FunctionItem lists from two JSON strings kept by CommonUtils: all applications grouped by
 * tab, and the user's own selection. getAllFunctionWithState flattens the groups into one list
 * with a header entry per tab, and marks each item whose resId is also in the selection. Empty or
 * missing data gives an empty list.
 */
package com.talroria.shenzhenair.util.allres;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talroria.sdp.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 读取保存的全部应用（按分组）和我的应用
 */
public class SFUtils {
    private Context context;

    public SFUtils(Context context) {
        this.context = context;
    }

    /**
     * 全部应用：每个分组一个标题行，后跟组内应用；在我的应用中的应用isSelect为true
     */
    public List<FunctionItem> getAllFunctionWithState() {
        List<FunctionItem> result = new ArrayList<>();
        String allData = CommonUtils.getAllData();
        if (TextUtils.isEmpty(allData)) {
            return result;
        }
        // Matching is by resId only. A null resId in the selection would mark every item that has
        // a null resId.
        Set<String> selected = new HashSet<>();
        for (FunctionItem item : getSelData()) {
            selected.add(item.resId);
        }
        JSONArray tabs = JSONArray.parseArray(allData);
        for (int i = 0; i < tabs.size(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            List<FunctionItem> items = toItems(tab.getJSONArray("functionItems"));
            // The header entry is built from the tab name, true, and the number of items in the
            // group. It comes right before those items. For example, tabs A=[a, b] and B=[c] give
            // [A, a, b, B, c].
            result.add(new FunctionItem(tab.getString("tabName"), true, items.size()));
            for (FunctionItem item : items) {
                // For example, with selected resIds {a, c}, item a is marked true and item b is
                // marked false.
                item.isSelect = selected.contains(item.resId);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 我的应用
     */
    public static List<FunctionItem> getSelData() {
        String selData = CommonUtils.getSelData();
        return TextUtils.isEmpty(selData) ? new ArrayList<>() : toItems(JSONArray.parseArray(selData));
    }

    /**
     * FunctionItem没有无参构造方法，逐项从JSON构造
     */
    private static List<FunctionItem> toItems(JSONArray array) {
        List<FunctionItem> items = new ArrayList<>();
        // A null array leaves the loop at once and yields an empty list.
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            // With fastjson, a missing boolean reads as false and a missing int reads as 0.
            items.add(new FunctionItem(o.getString("name"), o.getBooleanValue("isSelect"), o.getString("imageUrl"),
                    o.getString("background"), o.getString("resId"), o.getString("url"),
                    o.getBooleanValue("syscom"), o.getIntValue("linktype")));
        }
        return items;
    }
}
