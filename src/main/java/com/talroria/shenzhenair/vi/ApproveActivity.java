/*
 * Lists the logged-in user's pending applications in a plain ListView. It registers a MessageData
 * listener and then sends the query, and fills the list when a message with code 1033 arrives.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.vo.GbApplyData;
import com.talroria.shenzhenair.vo.GbApplyRlt;
import com.alibaba.fastjson.JSONObject;

/**
 * 金库审批：待审批的金库申请列表（1033）
 */
public class ApproveActivity extends Activity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("金库审批");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        // The listener posts each message to the UI thread before touching the adapter, and
        // ignores codes other than 1033.
        MessageData.setAppListener(message -> runOnUiThread(() -> {
            if (message.what == 1033) {
                GbApplyRlt result = JSONObject.parseObject(message.obj.toString(), GbApplyRlt.class);
                // The list is cleared first, so each reply shows only its own entries.
                adapter.clear();
                for (GbApplyData data : result.getApplylist()) {
                    // Each row is two lines: the operator's name, mobile and operation, then the
                    // check status and apply time.
                    adapter.add(data.getOperPersonName() + "  " + data.getOperPersonMobile() + "  " + data.getOperName()
                            + "\n" + data.getCheckStatus() + "  " + data.getApplyTime());
                }
            }
        }));
        // The request is sent after the listener is in place, with the login user name, 1 and 10.
        ControllerInterfaceV2.getInstance().queryappealapplylist(CommonUtils.getLoginUserName(), 1, 10);
    }
}
