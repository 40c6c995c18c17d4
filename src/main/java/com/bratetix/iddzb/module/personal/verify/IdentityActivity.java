/*
 * Collects a user's identity verification data (name, phone with an SMS code, bank and account
 * number, ID number, job and two chosen photos) and posts it in one request. Every text edit and
 * every returned photo or bank choice reruns checkSubmit. That method enables the submit button
 * only when all nine inputs are filled and the ID number validates. Requesting a code starts a
 * 60-second countdown on the send button through mHandler and BtnTask. After a successful upload
 * the activity reloads the user profile, posts it over EventBus and closes itself.
 */
package com.bratetix.iddzb.module.personal.verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.ResponseResult;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.io.File;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.CountDownTimer;
import lib.util.DisplayUtil;
import lib.util.IdcardUtils;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;

public class IdentityActivity extends BaseActivity implements TextWatcher {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;

    @Inject(R.id.et_name)
    private EditText et_name;
    @Inject(R.id.et_mobile)
    private EditText et_mobile;
    @Inject(R.id.tv_sendcode)
    private TextView tv_sendcode;

    @Inject(R.id.et_code)
    private EditText et_code;
    @Inject(R.id.tv_bank)
    private TextView tv_bank;
    @Inject(R.id.et_count)
    private EditText et_count;

    @Inject(R.id.et_identify)
    private EditText et_identify;
    @Inject(R.id.et_job)
    private EditText et_job;
    @Inject(R.id.iv_id_1)
    private ImageView iv_id_1;
    @Inject(R.id.iv_id_2)
    private ImageView iv_id_2;

    @Inject(R.id.bankLL)
    private LinearLayout bankLL;

    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    /**
     * Filesystem paths of the two chosen images, set in onActivityResult; they stay null until
     * chosen, which keeps submit disabled.
     */
    private String photo_1, photo_2;

    /**
     * Countdown running on the send-code button, kept so onDestroy can cancel it.
     */
    private BtnTask mTask;

    /**
     * Drops any pending countdown-start message and cancels a running countdown, so neither
     * touches the send button after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mTask != null) {
            mTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that creates the activity, so a send-code success reported
     * from a network callback starts the countdown on that thread. Each message starts a fresh
     * 60-second timer ticking every second.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTask = new BtnTask(60 * 1000, 1000);
            mTask.start();
        }
    };
    /**
     * Bank code from the bank chooser result; the visible bank name goes to tv_bank instead.
     */
    private String banktype;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify);
    }

    /**
     * Sizes both photo slots to a third of the screen width with a 3:2 shape. The integer math
     * divides before multiplying, so a 1080-pixel screen gives 360 by 240, and a 361-wide slot
     * also gets 240.
     */
    @Override
    protected void initViews() {
        int w = DisplayUtil.getDisplayMetrics(this).widthPixels / 3;
        iv_id_1.getLayoutParams().width = w;
        iv_id_1.getLayoutParams().height = w / 3 * 2;

        iv_id_2.getLayoutParams().width = w;
        iv_id_2.getLayoutParams().height = w / 3 * 2;
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        iv_id_1.setOnClickListener(this);
        iv_id_2.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        et_code.addTextChangedListener(this);
        et_identify.addTextChangedListener(this);
        et_job.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_name.addTextChangedListener(this);
        et_count.addTextChangedListener(this);

        bankLL.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit in the six watched text fields re-evaluates whether submission is allowed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkSubmit();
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

            case R.id.bankLL:
                chooseBank();
                break;
            case R.id.iv_id_1:
                takePhoto1();
                break;
            case R.id.iv_id_2:
                takePhoto2();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
    }

    /**
     * Disables the button first, so any missing input leaves it off. The ID number is validated
     * only once everything else is present, and a failed check marks the ID field with an error
     * instead of enabling the button.
     */
    private void checkSubmit() {
        tv_submit.setEnabled(false);
        if (!TextUtils.isEmpty(et_name.getText().toString())) {
            if (!TextUtils.isEmpty(et_mobile.getText().toString())) {
                if (!TextUtils.isEmpty(et_code.getText().toString())) {
                    if (!TextUtils.isEmpty(banktype)) {
                        if (!TextUtils.isEmpty(et_count.getText().toString())) {
                            if (!TextUtils.isEmpty(et_identify.getText().toString())) {
                                if (!TextUtils.isEmpty(et_job.getText().toString())) {
                                    if (!TextUtils.isEmpty(photo_1)) {
                                        if (!TextUtils.isEmpty(photo_2)) {
                                            if (!IdcardUtils.validateCard(et_identify.getText().toString())) {
                                                et_identify.setError("身份证号格式不正确");
                                            } else {
                                                tv_submit.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Rejects an empty phone number locally. Otherwise it posts the number and starts the
     * countdown when the reply's api_code is "200". A reply that cannot be parsed, or that has no
     * api_code, throws inside the try and shows the generic failure toast.
     */
    private void sendCode() {
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort("请输入手机号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobile", mobile);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/code?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseInfo = gson.fromJson(string, ResponseResult.class);
                    if (responseInfo.getApi_code().equals("200")) {
                        showToastShort("验证码已发送，请注意查收");
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(responseInfo.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable t) {
                showToastShort("网络异常");
            }
        });
    }

    private void takePhoto1() {
        SysUtil.choosePhoto(this, PHOTO_1);
    }

    private void takePhoto2() {
        SysUtil.choosePhoto(this, PHOTO_2);
    }

    /**
     * Request codes that tell the two photo picks and the bank choice apart in onActivityResult.
     */
    private static final int PHOTO_1 = 0;
    private static final int PHOTO_2 = 1;
    private static final int BANKCHOOSE = 3;

    /**
     * Reached only through the submit button, which checkSubmit enables only when every field,
     * both photo paths and the bank code are set, so the File constructors here get non-null
     * paths. photo_1 is sent as id_hand_pic and photo_2 as id_pic.
     */
    private void submit() {
        showProgress("正在提交信息");
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("name", et_name.getText().toString());
        param.add("phone", et_mobile.getText().toString());
        param.add("token", et_code.getText().toString());
        param.add("id_card_no", et_identify.getText().toString());
        param.add("job_desc", et_job.getText().toString());
        param.add("id_hand_pic", new File(photo_1));
        param.add("id_pic", new File(photo_2));
        param.add("banktype", banktype); //银行
        param.add("banknumber", et_count.getText().toString()); //账号

        HttpUtils.getInstance().post(NetConfig.HOST + "v2/userVerify?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                dismissProgress();
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> typeToken = new TypeToken<ResponseResult>() {
                    };
                    Type type = typeToken.getType();
                    ResponseResult responseInfo = gson.fromJson(string, type);
                    if (responseInfo.getApi_code().equals("200")) {
                        showToastShort("提交信息成功");
                        getUserInfo();
                    } else {
                        showToastShort(responseInfo.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("提交信息失败");
                }
            }

            @Override
            public void onException(Throwable t) {
                dismissProgress();
                showToastShort("网络异常");
            }

            // Converts bytes sent into a percentage and trims its text to five characters, so a
            // value such as 12.34567 shows as 12.34, while 100.0 stays whole.
            @Override
            public void onRequestProgress(long current, long count, boolean done) {
                float pp = (((float) current) / count) * 100;
                String per = String.valueOf(pp);
                if (per.length() > 5) {
                    per = per.substring(0, 5);
                }
                showProgress("正在提交信息 " + per + "%");
            }
        });
    }

    /**
     * Runs only after a successful submit. On api_code "200" the fetched profile goes to
     * saveUserInfo, and if that returns true the app's stored user info is posted on the default
     * EventBus; a non-200 reply shows its message instead.
     */
    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseInfo = gson.fromJson(string, type);
                    if (responseInfo.getApi_code().equals("200")) {
                        if (saveUserInfo(responseInfo)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort("" + responseInfo.getApi_msg());
                    }
                } catch (Exception e) {

                }
                // Closes the screen whether the profile refresh succeeded, was refused, or threw
                // while parsing.
                finish();
            }

            @Override
            public void onException(Throwable t) {
                // A network failure here still closes the screen, because the verification itself
                // was already accepted.
                finish();
            }
        });
    }

    /**
     * Opens the bank list for a result; the choice comes back under BANKCHOOSE.
     */
    private void chooseBank() {
        Intent intent = new Intent(this, BankChooseActivity.class);
        startActivityForResult(intent, BANKCHOOSE);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the previous photo or bank
     * unchanged. Each branch stores the value, updates its view and reruns checkSubmit, because
     * these inputs have no text watcher.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PHOTO_1:
                    photo_1 = SysUtil.getRealpathFromUri(this, data.getData());
                    ImageUtil.showFile(this, iv_id_1, 150, 150, photo_1);
                    checkSubmit();
                    break;
                case PHOTO_2:
                    photo_2 = SysUtil.getRealpathFromUri(this, data.getData());
                    ImageUtil.showFile(this, iv_id_2, 150, 150, photo_2);
                    checkSubmit();
                    break;
                case BANKCHOOSE:
                    // The chooser returns the bank code under "code" and its display name under
                    // "name".
                    banktype = data.getStringExtra("code");
                    tv_bank.setText(data.getStringExtra("name"));
                    checkSubmit();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Disables the send button while counting, shows the remaining whole seconds on each tick, and
     * re-enables the button with a retry label at the end.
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
        public void onTick(long l) {
            // Remaining milliseconds are truncated to seconds, so 45999 shows 45.
            long lt = l / 1000;
            tv_sendcode.setText(lt + "秒");
        }

        @Override
        public void onFinish() {
            tv_sendcode.setEnabled(true);
            tv_sendcode.setText("重新获取");
        }
    }
}
