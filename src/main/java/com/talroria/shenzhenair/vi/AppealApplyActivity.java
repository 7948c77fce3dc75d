/*
 * Lists the logged-in user's account appeals in a plain ListView. It registers a MessageData
 * listener and then sends the query, and fills the list when a message with code 1029 arrives.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talroria.sdp.api.ControllerInterfaceV2;
import com.talroria.sdp.listener.MessageData;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.shenzhenair.vo.AppealApplyData;
import com.talroria.shenzhenair.vo.AppealApplyRlt;
import com.alibaba.fastjson.JSONObject;

/**
 * 账号申诉列表（1029）
 */
public class AppealApplyActivity extends Activity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账号申诉");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        // The update is posted to the UI thread because the adapter must be changed there.
        // Messages with any other code are ignored.
        MessageData.setAppListener(message -> runOnUiThread(() -> {
            if (message.what == 1029) {
                AppealApplyRlt result = JSONObject.parseObject(message.obj.toString(), AppealApplyRlt.class);
                // Each reply replaces the list instead of adding to it.
                adapter.clear();
                // Each appeal becomes a two-line row: the login name and appeal content, then the
                // check status and apply time.
                for (AppealApplyData data : result.getApplylist()) {
                    adapter.add(data.getLoginName() + "  " + data.getAppealContent() + "\n"
                            + data.getCheckStatus() + "  " + data.getApplyTime());
                }
            }
        }));
        // The listener is registered before this call so the reply cannot arrive unhandled. The
        // arguments are the login user name, 1 and 10.
        ControllerInterfaceV2.getInstance().gbqueryappeallist(CommonUtils.getLoginUserName(), 1, 10);
    }
}
