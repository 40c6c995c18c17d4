/*
 * Signs a user in with a phone number and password, and also opens registration or password reset.
 * The login button checks that both fields are filled and posts them to the users/login endpoint.
 * On a 200 api code it stores the token and user id as the App-wide UserInfo, posts the
 * LoginResponse on the default EventBus and closes. Registration is started for a result, so a
 * successful registration also closes this screen.
 */
package com.bratetix.iddzb.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.tv_forget)
    private TextView tv_forget;

    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Inject(R.id.tv_login)
    private TextView tv_login;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_regist:
                toRegistActivity();
                break;
            case R.id.tv_forget:
                startActivity(PwdActivity.class);
                break;
            case R.id.tv_login:
                checkLogin();
                break;
            default:
                break;
        }
    }

    private void toRegistActivity() {
        Intent intent = new Intent(this, RegistActivity.class);
        // Started under REQUEST_REGIST so that onActivityResult can close this screen once
        // registration reports RESULT_OK.
        startActivityForResult(intent, REQUEST_REGIST);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * The phone is checked before the password, so with both blank only the phone prompt shows and
     * no request is sent. Only emptiness is checked; the text is sent exactly as typed.
     */
    private void checkLogin() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("username", mobile);
        params.add("password", pwd);
        // Phone login records an empty login type. The third-party paths in PreLoginActivity
        // record "2", "3" or "4" instead.
        App.getApp().setLoginType("");

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/login?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                // An empty body makes Gson return null, and a missing api code is null too; either
                // throws here, lands in the catch and shows the generic failure toast.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LoginResponse>() {
                    }.getType();
                    LoginResponse responseResult = gson.fromJson(response, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveLoginInfo(responseResult)) {
                            finish();
                        } else {
                            showToastShort("登录失败");
                        }
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }

                } catch (Exception e) {
                    showToastShort("登录失败");
                }
                // Reached on every success-callback path, including after a caught exception, so
                // the progress indicator is hidden after any response.
                dismissBbProgress();
            }
        });

    }

    /**
     * Returns true only when both the token and the user id were stored. A null user throws before
     * setUserInfo, so nothing is saved, no event is posted and false is returned.
     */
    private boolean saveLoginInfo(LoginResponse loginResponse) {
        boolean result = false;
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.setToken(loginResponse.getToken());
            userInfo.setUserid(loginResponse.getUser().getId());
            App.getApp().setUserInfo(userInfo);

            // PreLoginActivity subscribes to LoginResponse and runs its stored-user check, which
            // opens the main screen and finishes that screen as well.
            EventBus.getDefault().post(loginResponse);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    private static final int REQUEST_REGIST = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed registrations leave this screen open; only RESULT_OK for
        // REQUEST_REGIST finishes it.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REGIST:
                finish();
                break;
        }
    }
}
