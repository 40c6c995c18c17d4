/*
 * Shows a user's withdrawal limits and sends a withdrawal request only after the user completes a
 * share. afterOnCreate registers with EventBus, shows the cached point balance and calls
 * refreshInfo. refreshInfo stores the server limits in fields and posts message 0, and the handler
 * then runs showPoint, which computes the amount in withdraw. The withdraw button opens a share
 * dialog, and a successful share calls withDraw with that amount. A success reloads the user,
 * whose EventBus post reruns showPoint, and reloads the limits. Error codes lead to identity
 * verification, WeChat binding, mobile binding or logout.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.module.setting.BindMobileActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.setting.BindResponse;
import com.bratetix.iddzb.pojo.withdraw.WithDrawInfoResponse;
import com.bratetix.iddzb.pojo.withdraw.WithDrawResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.Map;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithDrawActivity extends BaseActivity {


    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_rate)
    private TextView tv_rate;
    @Inject(R.id.tv_min)
    private TextView tv_min;
    @Inject(R.id.tv_max)
    private TextView tv_max;
    @Inject(R.id.tv_done)
    private TextView tv_done;
    @Inject(R.id.tv_remain)
    private TextView tv_remain;
    @Inject(R.id.tv_point)
    private TextView tv_point;
    @Inject(R.id.tv_pointname)
    private TextView tv_pointname;
    @Inject(R.id.tv_exchange)
    private TextView tv_exchange;
    @Inject(R.id.tv_once)
    private TextView tv_once;
    @Inject(R.id.tv_total)
    private TextView tv_total;
    @Inject(R.id.tv_withdrawrecord)
    private TextView tv_withdrawrecord;
    @Inject(R.id.tv_kefu)
    private TextView tv_kefu;
    @Inject(R.id.tv_withdraw)
    private TextView tv_withdraw;
    @Inject(R.id.tv_maxcount)
    private TextView tv_maxcount;

    private ShareOptionDialog mShareDialog;

    private TipDialog mTipDialog;

    /**
     * JF_TIXIAN stays 0 until refreshInfo succeeds and is the divisor in showPoint. XNB_TI_MAX and
     * XNB_TI_MIN are compared against the raw point balance before being divided, so they are in
     * point units.
     */
    private int JF_TIXIAN;
    private int XNB_TI_MAX;
    private int XNB_TI_MIN;

    /**
     * These hold server strings, and showPoint parses doneCount and remainCount with
     * Integer.parseInt, so they must stay integer text.
     */
    private String doneCount = "0";
    private String remainCount = "0";
    private String rate = "0%";
    /**
     * Set only by showPoint and sent by withDraw, so a share completed before the limits load
     * posts an amount of 0.
     */
    private long withdraw = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initViews() {
        // The label combines a fixed prefix with the balance name from the stored config.
        tv_exchange.setText("兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_pointname.setText(App.getApp().getConfigInfoFromPrefrence().getPOINT_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        tv_withdrawrecord.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kefu:
                SysUtil.callPhone(this, App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER());
                break;
            case R.id.tv_withdrawrecord:
                startActivity(WithDrawRecordActivity.class);
                break;
            case R.id.tv_withdraw:
                showShareDialog();
                break;
            case R.id.tv_exchange:
                startActivity(ExchangeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registration is needed for onUserInfoChanged to receive UserInfo posts and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        // The cached balance is shown at once, before the server limits arrive.
        tv_point.setText(App.getApp().getUserInfo().getPoint());
        // Dismissed inside refreshInfo's callbacks, on both the exception path and the success
        // path.
        showBbProgress();

        refreshInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshInfo() {
        String url = NetConfig.HOST + "v2/withdraw-time?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse response = gson.fromJson(json, WithDrawInfoResponse.class);
                    // Only code "200" copies the limits. Any other code just shows the server
                    // message, and a null response or code falls into the catch.
                    if (response.getApi_code().equals("200")) {
                        JF_TIXIAN = response.getJF_TIXIAN();
                        XNB_TI_MAX = response.getXNB_TI_MAX();
                        XNB_TI_MIN = response.getXNB_TI_MIN();
                        doneCount = response.getCount();
                        remainCount = response.getRemain();
                        rate = response.getTax_rate() + "%";
                        // The UI update goes through mHandler, which is bound to the looper of the
                        // thread that created the activity, rather than calling showPoint from the
                        // callback.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询剩余提现次数失败");
                }
                // Runs after both a parse success and a parse failure, so the progress indicator
                // never stays up after a reply.
                dismissBbProgress();
            }
        });
    }

    /**
     * Reloads the user. Only when saveUserInfo reports true is the stored UserInfo posted, which
     * reaches onUserInfoChanged here. Network and parse failures are silently dropped.
     */
    private void getUserInfo() {
        String url = NetConfig.HOST + "v2/users?";
        HttpUtils.getInstance().get(url, null, new HttpListener() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(json, type);
                    if (responseResult.getApi_code().equals("200")) {
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo obj) {
        // A zero JF_TIXIAN means the limits have not loaded yet, and showPoint would divide by
        // zero.
        if (JF_TIXIAN == 0) {
            return;
        }
        showPoint();
    }

    /**
     * Message codes: 0 refreshes the displayed figures, 1 shows msg.obj in a tip dialog, and 3
     * logs the user out and opens the login screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showPoint();
                    break;
                case 1:
                    // The dialog is built once and reused, and only its tip text changes between
                    // shows.
                    if (mTipDialog == null) {
                        mTipDialog = new TipDialog(WithDrawActivity.this);
                        mTipDialog.setTitle("温馨提示");
                        mTipDialog.setConfirm("知道了");
                    }
                    mTipDialog.setTip(msg.obj.toString());
                    mTipDialog.show();
                    break;
                case 3:
                    App.getApp().cancelAccount(WithDrawActivity.this);
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                    break;
            }
        }
    };

    private void showPoint() {
        tv_done.setText(doneCount);
        tv_remain.setText(remainCount);
        tv_rate.setText(rate);
        String pointstring = App.getApp().getUserInfo().getPoint();
        tv_point.setText(pointstring);
        // A non-numeric balance throws NumberFormatException here, and nothing in this method
        // catches it.
        long point = Long.parseLong(pointstring);
        // Integer division, so with point 2500 and JF_TIXIAN 100 the total shown is 25.
        tv_total.setText(String.valueOf(point / JF_TIXIAN));

        // With JF_TIXIAN 100, MIN 1000 and MAX 5000: point 8000 caps withdraw at 5000/100 = 50,
        // point 500 gives 0, and point 2500 gives 25. XNB_TI_MAX / JF_TIXIAN is int division
        // before being widened to long.
        if (point > XNB_TI_MAX) {
            withdraw = XNB_TI_MAX / JF_TIXIAN;
        } else if (point < XNB_TI_MIN) {
            withdraw = 0;
        } else {
            withdraw = point / JF_TIXIAN;
        }
        tv_once.setText(String.valueOf(withdraw));
        // The maximum count is done plus remaining, so 2 done and 3 remaining shows 5.
        int done = Integer.parseInt(doneCount);
        int remain = Integer.parseInt(remainCount);
        tv_maxcount.setText(String.valueOf(done + remain));
        // Min and max are converted with the same divisor as withdraw, so all three figures use
        // one unit.
        tv_min.setText(String.valueOf(XNB_TI_MIN / JF_TIXIAN));
        tv_max.setText(String.valueOf(XNB_TI_MAX / JF_TIXIAN));
    }


    /**
     * The image, text, title, target and listener are set only on first creation, and later clicks
     * just show the same dialog.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            UMImage image = new UMImage(this, NetConfig.getImageUrl("img/logo.png"));
            mShareDialog.setImage(image);
            mShareDialog.setText("卖萌不是罪，欢乐在豆豆");
            mShareDialog.setTitle("还不来豆豆Live？");
            mShareDialog.setTarget(NetConfig.SHARE_RELEASE);
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * Only onResult leads to a withdrawal. An error or a cancel does nothing, so no request is
     * sent.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            withDraw();
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void addShareCount() {
        String url = NetConfig.HOST + "v2/share/success?";
        // A bare HttpListener is passed, so the reply is not inspected.
        HttpUtils.getInstance().get(url, null, new HttpListener());
    }

    private void withDraw() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Sends the amount last computed by showPoint, not a value recalculated at this moment.
        params.add("amount", String.valueOf(withdraw));
        String url = NetConfig.HOST + "v2/withdraw?";
        HttpUtils.getInstance().post(url, params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WithDrawResponse>() {
                    }.getType();
                    WithDrawResponse responseResult = gson.fromJson(json, type);
                    // Both reloads refresh the screen, one through the EventBus UserInfo post and
                    // the other through handler message 0.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg());
                        getUserInfo();
                        refreshInfo();
                    } else {
                        switch (responseResult.getApi_code()) {
                            case "103":
                                // For code 103, verify states 0, 1 and 4 open the identity screen,
                                // state 2 only reports that review is pending, and any other state
                                // does nothing.
                                switch (App.getApp().getUserInfo().getPerson_verify()) {
                                    case 0:
                                    case 1:
                                    case 4:
                                        showToastShort("请通过身份认证");
                                        startActivity(IdentityActivity.class);
                                        break;
                                    case 2:
                                        showToastShort("身份认证审核中");
                                        break;
                                }
                                break;
                            case "104":
                                showToastShort("请绑定微信号");
                                // Starts WeChat authorization, and the second bind overload sends
                                // the result to the server.
                                bind(SHARE_MEDIA.WEIXIN);
                                break;
                            case "105":
                                showToastShort("请绑定手机号");
                                startActivity(BindMobileActivity.class);
                                break;
                            case "598":
                                showToastShort("请重新登录");
                                // Logout goes through handler code 3 so that it runs on the
                                // handler's thread.
                                mHandler.sendEmptyMessage(3);
                                break;
                            default:
                                // Any other code shows the server's message in the tip dialog.
                                showTip(responseResult.getApi_msg());
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wraps the text as message 1 so that the dialog is created and shown on the handler's thread.
     */
    private void showTip(String obj) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    //==================================================绑定微信===================================================
    private UMShareAPI mUMShareAPI;

    private void bind(SHARE_MEDIA platform) {
        // The share API instance is fetched once and reused for later bind attempts.
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(this);
        }
        // Only the SINA platform sets a redirect URL, and this class calls bind with WEIXIN alone.
        if (platform == SHARE_MEDIA.SINA) {
            Config.REDIRECT_URL = "http://m.app.example";
        }
        // The progress dialogs are assigned to the library's static Config fields before
        // authorization starts.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        mUMShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only WEIXIN results are forwarded, with type "4" and openid, screen_name,
                // access_token and unionid taken from the returned map.
                switch (platform) {
                    case WEIXIN:
                        bind("4", data.get("openid"), data.get("screen_name"), data.get("access_token"), data.get("unionid"));
                        break;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * Posts the external account details. On code 200 it saves the returned user and posts it
     * through EventBus, which reruns showPoint once the limits are loaded.
     */
    private void bind(String type, String openid, String external_name, String token, String unionid) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", type);
        params.add("external_uid", openid);
        params.add("external_name", external_name);
        params.add("token", token);
        params.add("other", unionid);
        String url = NetConfig.HOST + "v2/users/bind?";
        HttpUtils.getInstance().post(url, params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BindResponse>() {
                    }.getType();
                    BindResponse responseResult = gson.fromJson(json, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // The toast that follows is shown even when saveUserInfo returns false.
                        if (saveUserInfo(responseResult.getData())) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                        showToastShort("绑定微信成功");
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
