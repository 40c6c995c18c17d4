/*
 * Binds a phone number to the current account in two steps: the user requests an SMS code from
 * v2/users/code, then submits the number and code to v2/users/bind. A confirmed code request posts
 * to mHandler, which starts a 60-second BtnTask countdown that disables the send button and shows
 * the seconds left. A successful bind saves the returned user data, posts the app's user info on
 * EventBus when the save reports success, and closes the screen. onDestroy drops queued messages
 * and cancels the countdown so nothing touches the views afterwards.
 */
package com.bratetix.iddzb.module.setting;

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
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.setting.BindResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.util.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class BindMobileActivity extends BaseActivity {



    @Inject(R.id.iv_back)
    private ImageView iv_back;


    @Inject(R.id.et_mobile)
    private EditText et_mobile;

    @Inject(R.id.et_code)
    private EditText et_code;

    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;

    @Inject(R.id.tv_bind)
    private TextView tv_bind;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bindmobile);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_bind:
                bind();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    private void sendCode() {
        // Only emptiness is checked here; the number's format is left to the server.
        final String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("mobile", mobile);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/code?", params, new HttpListener() {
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
                        // The countdown starts only after the server confirms, so a failed request
                        // leaves the button enabled for an immediate retry.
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

    private void bind() {
        final String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }

        final String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            return;
        }
        showBbProgress();
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The request sends type "1", the mobile number as both external_uid and external_name,
        // and the SMS code under the token key.
        params.add("type", "1");
        params.add("external_uid", mobile);
        params.add("external_name", mobile);
        params.add("token", code);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/bind?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
                dismissBbProgress();
            }

            @Override
            public void onHttpSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BindResponse>() {
                    }.getType();
                    BindResponse responseResult = gson.fromJson(response, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // The refreshed user info is posted only when saveUserInfo returns true.
                        // The success toast and finish happen on every 200 reply either way.
                        if (saveUserInfo(responseResult.getData())) {
                            //刷新用户信息
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        showToastShort("绑定手机成功");
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
                // Runs after the success branch, the error branch and the catch; onException
                // dismisses the progress dialog separately.
                dismissBbProgress();
            }
        });
    }

    /**
     * Holds the most recently started countdown so onDestroy can cancel it.
     */
    private BtnTask mTask;

    @Override
    protected void onDestroy() {
        // Pending messages are removed first, so a queued message cannot start a new timer after
        // the current one is cancelled.
        mHandler.removeCallbacksAndMessages(null);
        if (mTask != null) {
            mTask.cancel();
        }
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts down 60000 ms in 1000 ms steps, so the button stays locked for about one
            // minute.
            mTask = new BtnTask(60000, 1000);
            mTask.start();
        }
    };

    private class BtnTask extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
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
            // Integer division floors the value; for example, 59500 ms left shows as 59 seconds.
            long time = millisUntilFinished / 1000;
            tv_sendcode.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and relabels it as a retry, allowing a new code request.
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
