/*
 * Main screen with two tabs, home and user, switched by a RadioGroup that swaps a single fragment
 * container. It reads the saved user at startup to set the user tab's badge and, when the gold
 * bank conditions hold, shows the delay entry on the home fragment each time it resumes.
 * setupConState lets a fragment bind its connection text and switch so that user toggles open or
 * close the connection.
 */
package com.talroria.shenzhenair.vi;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.talroria.sdp.api.UdpV2Auth;
import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.commonView.BadgeRadioButton;
import com.talroria.shenzhenair.util.ActivityCollector;
import com.talroria.shenzhenair.util.SdpUtils;

/**
 * 主页面：首页和我的两个标签
 */
public class TabActivity extends FragmentActivity {
    /**
     * 当前显示连接状态的文字和开关（由setupConState设置）
     */
    public TextView tab_con_text;
    public Switch tab_con_switch;
    public BadgeRadioButton rb_user;

    /**
     * Each fragment is created once and reused on every tab switch.
     */
    private final IndexFragment indexFragment = new IndexFragment();
    private final UserFragment userFragment = new UserFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        SdpUtils.transparentStatusBar(this);
        ActivityCollector.addActivity(this);
        // A saved user must already exist here, because the calls below use it without a null
        // check. LoginActivity stores it before starting this page.
        final UserInfo userInfo = CommonUtils.getUserInfo();
        rb_user = findViewById(R.id.rb_user);
        //账号即将过期时"我的"显示角标，延期后清除
        rb_user.setBadgeNumber(userInfo.isExpiringsoon() ? 1 : -1);
        //金库用户开启了策略延期时，首页显示金库延期
        indexFragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // This runs on every resume of the home fragment, not only the first one, so the delay
            // entry is set again each time that tab returns.
            if (event == Lifecycle.Event.ON_RESUME && CommonUtils.isGoldBank && userInfo.isGoldbankdelayswitch()) {
                indexFragment.setGoldBankDelayShow();
            }
        });
        RadioGroup tabs = findViewById(R.id.tab_group);
        tabs.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        // The initial tab comes from the group's checked button. If none is checked, the id is -1
        // and the home fragment is shown.
        showTab(tabs.getCheckedRadioButtonId());
    }

    /**
     * 一次只显示一个标签页，它在onResume中注册自己的消息监听
     */
    private void showTab(int checkedId) {
        // replace removes whichever fragment was shown before, so only one tab fragment is
        // attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content, checkedId == R.id.rb_user ? userFragment : indexFragment)
                .commit();
    }

    /**
     * 显示连接状态；开关打开时连接，关闭时断开
     */
    public void setupConState(final TextView conText, Switch conSwitch) {
        tab_con_text = conText;
        tab_con_switch = conSwitch;
        // The initial state is set before the listener is attached, so it never triggers a connect
        // or disconnect.
        boolean connected = CommonUtils.vpnInUse();
        conSwitch.setChecked(connected);
        conText.setText(connected ? "已连接" : "未连接");
        conSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Only presses by the user act. Calls to setChecked from code, such as through
            // tab_con_switch, are ignored.
            if (!button.isPressed()) {
                return;
            }
            if (isChecked) {
                conText.setText("连接中");
                // On connect, the text shows "连接中" and is not updated again in this method.
                UdpV2Auth.openSdp();
            } else {
                UdpV2Auth.closeSdp();
                conText.setText("未连接");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
