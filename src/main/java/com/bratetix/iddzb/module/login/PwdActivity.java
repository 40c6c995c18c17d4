/*
 * Resets a password with an SMS code. The send-code button requests a code for the entered phone
 * number with from=findpwd. On a 200 api code it posts an empty message to the handler, which
 * starts a 60-second countdown that disables the button and shows the seconds left. Submit checks
 * phone, code and password in that order, posts them to the reset-pwd endpoint and closes on
 * success. onDestroy removes pending handler messages and cancels the countdown.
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
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

public class PwdActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;

    @Inject(R.id.et_code)
    private EditText et_code;

    @Inject(R.id.et_pwd)
    private EditText et_pwd;

    @Inject(R.id.tv_submit)
    private TextView tv_submit;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pwd);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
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
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Only the phone number is required here. No progress indicator is shown, and a network
     * failure only shows a toast without starting the countdown.
     */
    private void sendCode() {

        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        params.add("from", "findpwd");

        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users/code?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(response, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("验证码已发送，请注意查收");
                        // The countdown is started through mHandler. Its no-argument constructor
                        // binds it to the looper of the thread that constructs the activity.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // Any non-200 response shows the server's message unchanged.
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }
        });

    }

    /**
     * Holds the latest countdown so that onDestroy can cancel it. It stays null until a code has
     * been sent successfully.
     */
    private BtnTask mTask;

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mTask != null) {
            mTask.cancel();
        }
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 60000 ms in total with a 1000 ms tick interval.
            mTask = new BtnTask(60000, 1000);
            mTask.start();
        }
    };

    /**
     * The first empty field decides the prompt. With phone and code filled but no password, only
     * the password prompt shows and nothing is sent.
     */
    private void submit() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }
        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }

        showBbProgress();

        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobile", mobile);
        param.add("password", pwd);
        param.add("code", code);

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/reset-pwd?", param, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    ResponseResult responseResult = gson.fromJson(response, type);
                    // On 200 the screen closes. The progress indicator is dismissed afterwards on
                    // every success-callback path, including after a caught parse failure.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("密码重置成功");
                        PwdActivity.this.finish();
                    } else {
                        showToastShort("" + responseResult.getApi_msg());
                    }

                } catch (Exception e) {
                    showToastShort("密码重置失败");
                }
                dismissBbProgress();
            }
        });


    }


    /**
     * Controls the send-code button: the button is disabled when the countdown starts and
     * re-enabled with retry text when it ends.
     */
    private class BtnTask extends CountDownTimer {

        public BtnTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_sendcode.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59500 ms left shows as 59 seconds.
            long remain = millisUntilFinished / 1000;
            tv_sendcode.setText(remain + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }

}
