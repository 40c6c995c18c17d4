/*
 * Registers a user by mobile number in two steps: a GET asks the server to send a verification
 * code, then a POST submits the mobile, code and password. A successful code request sends a
 * message to mHandler, which runs a 60-second countdown that disables the send-code button until
 * it finishes. A successful registration is parsed into a LoginResponse, its token and user id are
 * stored on App, and the response is posted on EventBus. The activity then returns RESULT_OK to
 * its caller and closes. onDestroy drops pending handler messages and cancels the countdown.
 */
package com.bratetix.iddzb.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.LoginResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @Inject(R.id.tv_regist)
    private TextView tv_regist;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.et_pwd)
    private EditText et_pwd;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // All three views route clicks to this activity's onClick, which dispatches on the view
        // id.
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_regist:
                regist();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Only checks that the mobile field is non-empty; the request counts as successful only when
     * api_code equals the string "200", otherwise the server's api_msg is shown, and a parse
     * failure or null response falls into the catch.
     */
    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
        } else {
            HttpUtils.RequestParam param = new HttpUtils.RequestParam();
            param.add("mobile", mobile);
            param.add("from", "reg");
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/code?", param, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                }

                @Override
                public void onHttpSuccess(String string) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(string, ResponseResult.class);
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("验证码已发送，请注意查收");
                            // Hands off to mHandler, whose handleMessage ignores the message
                            // contents and restarts the 60-second countdown.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            showToastShort(responseResult.getApi_msg());
                        }
                    } catch (Exception e) {
                        showToastShort("操作失败");
                    }

                }
            });

        }
    }

    /**
     * Fields are checked in order (mobile, code, password); the first empty one shows a toast and
     * no request is sent.
     */
    private void regist() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
        } else {
            String code = et_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToastShort("请输入验证码");
            } else {
                String pwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    showToastShort("请输入密码");
                } else {
                    // The progress indicator shown here is dismissed both in onException and at
                    // the end of onHttpSuccess.
                    showBbProgress();
                    final HttpUtils.RequestParam param = new HttpUtils.RequestParam();
                    param.add("type", "1");
                    // The mobile number is sent as both external_uid and external_name, and the
                    // verification code travels in the token field.
                    param.add("external_uid", mobile);
                    param.add("external_name", mobile);
                    param.add("password", pwd);
                    param.add("token", code);
                    // Resets the app-wide login type before the request is sent, whatever the
                    // request's outcome.
                    App.getApp().setLoginType("");
                    HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/oauth?", param, new HttpListener() {
                        @Override
                        public void onException(Throwable e) {
                            showToastShort("网络异常");
                            dismissBbProgress();
                        }

                        @Override
                        public void onHttpSuccess(String string) {
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<LoginResponse>() {
                                }.getType();
                                LoginResponse responseResult = gson.fromJson(string, type);
                                if (responseResult.getApi_code().equals("200")) {
                                    // Only when the user info was stored does the caller get
                                    // RESULT_OK and the screen close; otherwise it stays open with
                                    // a failure toast.
                                    if (saveLoginInfo(responseResult)) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }else{
                                        showToastShort("注册失败");
                                    }
                                } else {
                                    showToastShort("" + responseResult.getApi_msg());
                                }
                            } catch (Exception e) {
                                showToastShort("注册失败");
                            }
                            // Placed after the try/catch so the progress indicator is dismissed
                            // for accepted, rejected and unparseable responses alike.
                            dismissBbProgress();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false if building or storing the user info throws, for example when getUser()
     * returns null; the event is posted only after App holds the new user info.
     */
    private boolean saveLoginInfo(LoginResponse response) {
        boolean success = false;
        try {
            UserInfo info = new UserInfo();
            info.setToken(response.getToken());
            info.setUserid(response.getUser().getId());
            App.getApp().setUserInfo(info);
            EventBus.getDefault().post(response);// 发送登录消息
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    // 防刷点击
    private class BtnTask extends CountDownTimer {

        /**
         * Both values are in milliseconds; mHandler passes 60000 and 1000, giving one tick per
         * second for a minute.
         */
        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms remaining is displayed as 59 seconds.
            long second = millisUntilFinished / 1000;
            tv_sendcode.setText(second + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and changes its label so another code can be requested.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

    /**
     * Holds at most one running countdown; it is replaced on each successful code request and
     * cleared in onDestroy.
     */
    private BtnTask mTask;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancels any running countdown first so two timers never update the button label at
            // once.
            if (mTask != null) {
                mTask.cancel();
            }
            mTask = new BtnTask(60 * 1000, 1000);
            mTask.start();
        }
    };

    @Override
    protected void onDestroy() {
        // Removing pending messages stops a countdown from starting after destruction, and
        // cancelling the timer stops onTick from updating the views.
        mHandler.removeCallbacksAndMessages(null);
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        super.onDestroy();
    }

}
