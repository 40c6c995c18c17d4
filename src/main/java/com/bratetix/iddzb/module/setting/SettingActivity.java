package com.bratetix.iddzb.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;

import lib.util.PackageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings of the personal centre: the bound mobile (BindMobileActivity while none is bound),
 * about (AboutActivity, with the app version beside it) and log out, which clears the account and
 * goes back to PreLoginActivity, as the forced re-login of BaseActivity does.
 */
public class SettingActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.bindmobileLL)
    private LinearLayout bindmobileLL;
    @Inject(R.id.tv_bindmobile)
    private TextView tv_bindmobile;
    @Inject(R.id.aboutLL)
    private LinearLayout aboutLL;
    @Inject(R.id.tv_version)
    private TextView tv_version;
    @Inject(R.id.tv_logout)
    private TextView tv_logout;

    private ConfirmDialog mLogoutDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        tv_version.setText("V" + PackageUtil.getVersionName(this));
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        bindmobileLL.setOnClickListener(this);
        aboutLL.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bindmobileLL:
                // A bound number is only shown; binding is offered while there is none.
                if (TextUtils.isEmpty(App.getApp().getUserInfo().getBindMobile())) {
                    startActivity(BindMobileActivity.class);
                } else {
                    showToastShort("已绑定手机号");
                }
                break;
            case R.id.aboutLL:
                startActivity(AboutActivity.class);
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // BindMobileActivity posts the updated UserInfo after a bind; onUserInfoChanged redraws.
        EventBus.getDefault().register(this);
        showBindMobile();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showBindMobile() {
        UserInfo userInfo = App.getApp().getUserInfo();
        String mobile = userInfo == null ? null : userInfo.getBindMobile();
        if (TextUtils.isEmpty(mobile)) {
            tv_bindmobile.setText("未绑定");
        } else {
            tv_bindmobile.setText(mobile);
        }
    }

    private void showLogoutDialog() {
        if (mLogoutDialog == null) {
            mLogoutDialog = new ConfirmDialog(this);
            mLogoutDialog.setTitle("温馨提示");
            mLogoutDialog.setTip("确定要退出当前账号吗？");
            mLogoutDialog.setCancel("取消");
            mLogoutDialog.setConfirm("退出");
            mLogoutDialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    logout();
                }
            });
        }
        mLogoutDialog.show();
    }

    /**
     * Clears the stored user (and the third-party authorisation of its login type), finishes every
     * screen, which also stops the chat service MainActivity runs, and opens the pre-login screen.
     */
    private void logout() {
        App.getApp().cancelAccount(this);
        App.getApp().exitApplication();
        startActivity(PreLoginActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        showBindMobile();
    }
}
