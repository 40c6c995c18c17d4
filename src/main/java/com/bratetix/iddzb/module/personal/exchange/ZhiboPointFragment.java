/*
 * Shows the user's points, what they convert to and the withdrawal limits, and runs a withdrawal
 * when a share completes. afterOnCreate starts two requests: the user request stores JF_XNB and
 * posts the saved UserInfo on EventBus, and the withdraw-time request posts its response. Both
 * land in main-thread subscribers that call showPoint, which fills the views and computes the
 * withdraw amount. A completed share calls withDraw with that amount, whose error codes lead to
 * login, identity verification, WeChat or mobile binding, or a tip dialog.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseFragment;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.module.personal.record.BillRecordActivity;
import com.bratetix.iddzb.module.personal.verify.IdentityActivity;
import com.bratetix.iddzb.module.setting.BindMobileActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.setting.BindResponse;
import com.bratetix.iddzb.pojo.withdraw.WithDrawInfoResponse;
import com.bratetix.iddzb.pojo.withdraw.WithDrawResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.NumberFixUtil;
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
import lib.util.DisplayUtil;
import lib.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhiboPointFragment extends BaseFragment {


    @Inject(R.id.iv_pointrecord)
    private ImageView iv_pointrecord;

    @Inject(R.id.tv_point)
    private TextView tv_point;

    @Inject(R.id.tv_hb)
    private TextView tv_hb;

    @Inject(R.id.tv_rmb)
    private TextView tv_rmb;

    @Inject(R.id.tv_remain)
    private TextView tv_remain;

    @Inject(R.id.tv_min)
    private TextView tv_min;

    @Inject(R.id.tv_max)
    private TextView tv_max;

    @Inject(R.id.tv_rate)
    private TextView tv_rate;

    @Inject(R.id.tv_lqhb)
    private TextView tv_lqhb;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.parentLL2)
    private LinearLayout parentLL2;

    @Inject(R.id.tv_dhhb)
    private TextView tv_dhhb;

    @Inject(R.id.tv_kdhhb)
    private TextView tv_kdhhb;

    /**
     * JF_XNB is filled from the user response, while the other three come from the withdraw-time
     * response; each stays 0 until its response arrives.
     */
    private float JF_XNB;//每1积分可兑换虚拟币数
    private int JF_TIXIAN;//每1元提现所需积分数
    private int XNB_TI_MAX;//单次提现积分上限
    private int XNB_TI_MIN;//单次提现积分下限

    private UMShareAPI mUMShareAPI;
    private ShareOptionDialog mShareDialog;

    @Inject(R.id.tv_maxcount)
    private TextView tv_maxcount;

    @Inject(R.id.tv_done)
    private TextView tv_done;

    /**
     * Defaults shown until onWidthDrawChanged replaces them; the counts stay strings because they
     * are displayed as received and parsed only to compute the total.
     */
    private String doneCount = "0";
    private String remainCount = "0";
    private String rate = "0%";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_zhibopoint);
    }

    @Override
    protected void initViews() {
        // Both labels read the balance name from the cached config, so they follow the configured
        // currency name rather than a fixed word.
        tv_dhhb.setText("兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_kdhhb.setText("可兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    @Override
    protected void onSetListener() {
        // All three views route to this fragment's onClick, which switches on the view id.
        tv_lqhb.setOnClickListener(this);
        tv_dhhb.setOnClickListener(this);
        iv_pointrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_dhhb:
                // Opens the exchange screen with the type extra "point"; the record screen below
                // gets the integer 2 under the same key.
                Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                intent.putExtra("type", "point");
                startActivity(intent);
                break;
            case R.id.tv_lqhb:
                showShareDialog();
                break;
            case R.id.iv_pointrecord:
                Intent recordIntent = new Intent(getActivity(), BillRecordActivity.class);
                recordIntent.putExtra("type", 2);
                startActivity(recordIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two subscriber methods receive
        // posts for the fragment's whole lifetime, including posts from other screens.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Height is 90% of the screen height minus dip2px of 45, and width is 0.658 of that
        // height; if the reduced height is 1000 px, the panel is 900 tall and 592 wide.
        parentLL.getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight(getActivity()) - DisplayUtil.dip2px(45.0f, getActivity())) * 0.9f);
        parentLL.getLayoutParams().width = (int) (parentLL.getLayoutParams().height * 0.658f);

        parentLL2.getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight(getActivity()) - DisplayUtil.dip2px(45.0f, getActivity())) * 0.9f);
        // The width is taken from parentLL's height, which equals parentLL2's height computed just
        // above.
        parentLL2.getLayoutParams().width = (int) (parentLL.getLayoutParams().height * 0.658f);

        // The two requests run independently; either order works because each reply ends in
        // showPoint using whatever the other has stored so far.
        getUserInfo();
        refreshInfo();
    }

    private void refreshInfo() {
        // The response is not applied here: it is posted on EventBus so onWidthDrawChanged stores
        // it on the main thread. A parse failure lands in the catch and shows a failure toast, and
        // the progress indicator is dismissed on every path.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw-time?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);

                dismissBbProgress();
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    WithDrawInfoResponse response = gson.fromJson(result, WithDrawInfoResponse.class);
                    if (response.getApi_code().equals("200")) {
                        EventBus.getDefault().post(response);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询剩余提现次数失败");
                }

                dismissBbProgress();
            }
        });
    }

    private void getUserInfo() {
        // Only JF_XNB is taken directly; the rest goes through saveUserInfo, and UserInfo is
        // posted only when that returns true. A non-200 code is ignored without a toast, unlike
        // refreshInfo.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<UserDetailResponse> typeToken = new TypeToken<UserDetailResponse>() {
                    };
                    Type type = typeToken.getType();
                    UserDetailResponse responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        JF_XNB = responseResult.getJF_XNB();

                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                    showToastShort("查询用户信息失败");
                }
            }
        });
    }

    /**
     * The event payload is unused; showPoint rereads the current user from App.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        showPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(WithDrawInfoResponse response) {
        // Stores the limits and counts and appends a percent sign to the tax rate, so a rate of 5
        // is shown as "5%".
        JF_TIXIAN = response.getJF_TIXIAN();
        XNB_TI_MAX = response.getXNB_TI_MAX();
        XNB_TI_MIN = response.getXNB_TI_MIN();
        doneCount = response.getCount();
        remainCount = response.getRemain();
        rate = response.getTax_rate() + "%";
        showPoint();
    }

    /**
     * Every step sits in one try block, so the first failure stops all later updates and leaves
     * withdraw at its previous value. Failures include a non-numeric point string, JF_TIXIAN still
     * 0 before the withdraw info arrives, or a non-integer count. The counts and rate set first
     * are still shown.
     */
    private void showPoint() {
        try {
            tv_done.setText(doneCount);
            tv_remain.setText(remainCount);
            tv_rate.setText(rate);
            String pointstring = App.getApp().getUserInfo().getPoint();
            tv_point.setText(pointstring);
            long point = Long.parseLong(pointstring);
            // This is long integer division: 1050 points at JF_TIXIAN 100 shows 10, and the
            // remainder is dropped.
            tv_rmb.setText(StringUtil.formatDecimal(point / JF_TIXIAN, "0"));
            // JF_XNB is a float, so the product is a float; 1050 points at 0.5 gives 525 before
            // fixWan formats it.
            tv_hb.setText(NumberFixUtil.fixWan(StringUtil.formatDecimal(point * JF_XNB, "0")));
            // Above the cap the amount is the cap converted, below the floor it is 0, and
            // otherwise all points are converted. With max 5000, min 1000 and rate 100, 6000
            // points gives 50, 800 gives 0 and 1050 gives 10.
            if (point > XNB_TI_MAX) {
                withdraw = XNB_TI_MAX / JF_TIXIAN;
            } else if (point < XNB_TI_MIN) {
                withdraw = 0;
            } else {
                withdraw = point / JF_TIXIAN;
            }

            int done = Integer.parseInt(doneCount);
            int remain = Integer.parseInt(remainCount);
            // The total shown is done plus remaining, so "2" and "3" display 5.
            tv_maxcount.setText(String.valueOf(done + remain));
            // Min and max are shown converted by the same points-per-unit rate, so 1000 and 5000
            // at 100 show 10 and 50.
            tv_min.setText(String.valueOf(XNB_TI_MIN / JF_TIXIAN));
            tv_max.setText(String.valueOf(XNB_TI_MAX / JF_TIXIAN));

        } catch (Exception e) {

        }
    }

    /**
     * 构建分享dialog
     */
    private void showShareDialog() {
        // Built on the first click and reused, so the image, text, target and listener are set
        // only once.
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(
                    getActivity());
            UMImage image = new UMImage(getActivity(), NetConfig.getImageUrl("img/logo.png"));
            mShareDialog.setImage(image);
            mShareDialog.setText("卖萌不是罪，欢乐在豆豆");
            mShareDialog.setTitle("还不来豆豆Live？");
            mShareDialog.setTarget(NetConfig.HOST);
            mShareDialog.setListener(mShareListener);
        }
        mShareDialog.show();
    }

    /**
     * 分享的回调，分享成功后提现并记录分享次数
     */
    private UMShareListener mShareListener = new UMShareListener() {
        // Only a completed share triggers the withdrawal, using whatever withdraw showPoint last
        // computed, and then reports the share; errors and cancels do nothing.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            withDraw();
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    private void addShareCount() {
        // The plain HttpListener's default callbacks handle the reply, so nothing here reacts to
        // its result.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }

    /**
     * Written by showPoint and sent by withDraw as the amount; it starts at 0, so a share before
     * any showPoint completes sends 0.
     */
    private long withdraw = 0;

    private void withDraw() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", String.valueOf(withdraw));
        params.add("type", "point");
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/withdraw?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<WithDrawResponse> typeToken = new TypeToken<WithDrawResponse>() {
                    };
                    Type type = typeToken.getType();
                    WithDrawResponse responseResult = gson.fromJson(result, type);
                    // On success both requests are reissued, so the new point balance and
                    // remaining count reach the screen through the EventBus subscribers.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg());
                        getUserInfo();
                        refreshInfo();
                    } else {
                        switch (responseResult.getApi_code()) {
                            case "598":
                                showToastShort("请重新登录");
                                // Logout is posted to mHandler rather than run inline, so it runs
                                // in handleMessage after this callback returns.
                                mHandler.sendEmptyMessage(HANDLER_call_LOGIN);
                                break;
                            case "103":
                                // Verification states 0, 1 and 4 open identity verification, 2
                                // only shows the under-review toast, and 3 or any other value does
                                // nothing.
                                int person_verify = App.getApp().getUserInfo().getPerson_verify();
                                switch (person_verify) {
                                    case 0:
                                    case 1:
                                    case 4:
                                        showToastShort("请通过身份认证");
                                        startActivity(IdentityActivity.class);
                                        break;
                                    case 2:
                                        showToastShort("身份认证审核中");
                                        break;
                                    case 3:
                                        break;
                                }

                                break;
                            case "104":
                                showToastShort("请绑定微信号");
                                // Starts WeChat authorization; the server bind request is sent
                                // only when that authorization completes.
                                bind(SHARE_MEDIA.WEIXIN);
                                break;
                            case "105":
                                showToastShort("请绑定手机号");
                                startActivity(BindMobileActivity.class);
                                break;
                            default:
                                // Any other code shows the server's own message in the tip dialog
                                // via mHandler.
                                showTip(responseResult.getApi_msg());
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private TipDialog mTipDialog;

    /**
     * handleMessage calls toString on msg.obj, so a null tip would throw there rather than here.
     */
    private void showTip(String tip) {
        Message msg = new Message();
        msg.what = HANDLER_SHOWTIP;
        msg.obj = tip;
        mHandler.sendMessage(msg);
    }

    private void bind(SHARE_MEDIA platform) {
        // The UMShareAPI instance is obtained on the first bind and reused afterwards.
        if (mUMShareAPI == null) {
            mUMShareAPI = UMShareAPI.get(getActivity());
        }
        // Only for SINA is a redirect URL written into the shared Config before authorization.
        if (platform == SHARE_MEDIA.SINA) {
            com.umeng.socialize.Config.REDIRECT_URL = "http://m.sample.example";
        }
        // Both progress dialogs in the static Config are replaced with a dialog from this fragment
        // before each authorization.
        com.umeng.socialize.Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        mUMShareAPI.getPlatformInfo(getActivity(), platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                // Only WEIXIN continues to the server bind, as type "4" with openid, screen_name,
                // access_token and unionid from the returned map. Other platforms, errors and
                // cancels end here.
                switch (platform) {
                    case WEIXIN:
                        bind("4", info.get("openid"), info.get("screen_name"), info.get("access_token"), info.get("unionid"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    /**
     * Sends unionid under the key "other". On 200 the returned data is saved and posted as in
     * getUserInfo, which refreshes showPoint. The toast names WeChat whatever the type, and parse
     * failures are swallowed.
     */
    private void bind(String type, String openid, String external_name, String token, String unionid) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("type", type);
        params.add("external_uid", openid);
        params.add("external_name", external_name);
        params.add("token", token);
        params.add("other", unionid);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/users/bind?", params, new HttpListener() {
            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TypeToken<BindResponse> typeToken = new TypeToken<BindResponse>() {
                    };
                    Type type = typeToken.getType();
                    BindResponse responseResult = gson.fromJson(result, type);

                    if (responseResult.getApi_code().equals("200")) {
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


    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that built the fragment. The tip dialog is built once; only its text changes per
     * message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOWTIP:
                    if (mTipDialog == null) {
                        mTipDialog = new TipDialog(getActivity());
                        mTipDialog.setTitle("温馨提示");
                        mTipDialog.setConfirm("知道了");
                    }
                    mTipDialog.setTip(msg.obj.toString());
                    mTipDialog.show();
                    break;
                case HANDLER_call_LOGIN:
                    // Cancels the account and exits the application before opening the pre-login
                    // screen.
                    App.getApp().cancelAccount(getActivity());
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                    break;
            }
        }
    };

    /**
     * Message codes for mHandler; handleMessage ignores any other value of what.
     */
    private final static int HANDLER_SHOWTIP = 1;
    private final static int HANDLER_call_LOGIN = 3;
}
