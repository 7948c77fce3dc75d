/*
 * Profile page that shows the avatar, phone number and username taken from CommonUtils.getUserInfo
 * when the page is created. The back icon finishes the page. The phone and username rows are click
 * targets that set the class of a new Intent.
 */
package com.talroria.shenzhenair.vi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroria.sdp.util.CommonUtils;
import com.talroria.sdp.vo.UserInfo;
import com.talroria.shenzhenair.R;
import com.talroria.shenzhenair.commonView.CircleImageView;
import com.talroria.shenzhenair.util.ActivityCollector;
import com.talroria.shenzhenair.util.SdpUtils;
import com.squareup.picasso.Picasso;

/**
 * 用户信息
 */
public class UserDetailsActivity extends Activity implements View.OnClickListener {

    private ImageView user_details_back;//返回
    private TextView user_details_username;//用户名
    private TextView user_details_phone;//手机号
    private CircleImageView user_details_acctimage;//用户头像
    private LinearLayout user_details_update_phone;//布局点击事件，更改手机号
    private LinearLayout user_details_update_username;//布局点击事件，更改用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        //设置状态栏透明
        SdpUtils.transparentStatusBar(this);
        //加入页面管理列表
        ActivityCollector.addActivity(this);
        // initData needs the layout set above, because it looks up every view in it.
        initData();
    }

    /**
     * User info is read once, so the displayed values stay as they were at onCreate even if the
     * stored info changes while the page is open.
     */
    private void initData() {
        user_details_back = findViewById(R.id.user_details_back);
        user_details_back.setOnClickListener(this);

        user_details_acctimage = findViewById(R.id.user_details_acctimage);
        //获取用户信息
        UserInfo clientInfo = CommonUtils.getUserInfo();
        //头像地址为空
        if (TextUtils.isEmpty(clientInfo.getIconurl())) {
            user_details_acctimage.setBackgroundResource(R.mipmap.userimg1);
        } else {
            //获取用户头像链接进行图片加载
            Picasso.get().load(clientInfo.getIconurl()).placeholder(R.mipmap.userimg1).error(R.mipmap.userimg1).into(user_details_acctimage);
        }
        user_details_phone = findViewById(R.id.user_details_phone);
        //获取用户信息的手机号
        user_details_phone.setText(clientInfo.getPhonenumber());

        user_details_username = findViewById(R.id.user_details_username);
        //获取用户信息的用户名
        user_details_username.setText(clientInfo.getUsername());


        user_details_update_phone = findViewById(R.id.user_details_update_phone);
        user_details_update_phone.setOnClickListener(this);
        user_details_update_username = findViewById(R.id.user_details_update_username);
        user_details_update_username.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is made for every click, including the back click, which does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            //返回
            case R.id.user_details_back:
                finish();
                break;
            //更改手机号（未启动页面）
            case R.id.user_details_update_phone:
                intent.setClass(UserDetailsActivity.this,UpdateMobileActivity.class);
                break;
            //更改用户名（未启动页面）
            case R.id.user_details_update_username:
                intent.setClass(UserDetailsActivity.this,UpdateUserActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate from the shared page list.
        ActivityCollector.removeActivity(this);
    }
}
