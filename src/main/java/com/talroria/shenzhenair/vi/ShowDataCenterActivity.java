/*
 * Lists each data center's name with its connection state, taken once from ExecutionMethod.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talroria.sdp.method.ExecutionMethod;
import com.talroria.sdp.vo.DataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心及其连接状态
 */
public class ShowDataCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数据中心");
        List<String> rows = new ArrayList<>();
        // The list is read once when the page is created. Later status changes show only after the
        // page is opened again.
        List<DataCenter> dataCenters = ExecutionMethod.getInstance().dataCenters;
        // A null list gives an empty page instead of a crash.
        if (dataCenters != null) {
            for (DataCenter dataCenter : dataCenters) {
                // Only status 1 counts as connected, and every other value shows as not connected.
                rows.add(dataCenter.getName() + "    " + (dataCenter.getStatus() == 1 ? "已连接" : "未连接"));
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
