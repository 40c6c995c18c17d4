/*
 * Shows the user's commission points as cash and coin amounts, with the withdrawal count, tax rate
 * and limits, and withdraws once a share succeeds. Two GET requests, for user info and for
 * withdrawal settings, post their parsed results on EventBus. The two subscriber methods store the
 * values in fields and call showPoint, which fills the texts and computes the withdrawal amount. A
 * successful share posts that amount, and certain error codes send the user to log in again, bind
 * WeChat, bind a mobile number or verify identity. The rate, limit and count fields are shared
 * state between the subscribers, showPoint and withDraw.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.bratetix.iddzb.module.personal.mine.MyYongjinRecordActivity;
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

public class XingtanPointFragment extends BaseFragment {
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.parentLL2)
    private LinearLayout parentLL2;

    @Inject(R.id.tv_point)
    private TextView tv_point;

    @Inject(R.id.tv_lqhb)
    private TextView tv_lqhb;

    @Inject(R.id.tv_dhhb)
    private TextView tv_dhhb;
    @Inject(R.id.tv_kdhhb)
    private TextView tv_kdhhb;
    @Inject(R.id.iv_yonjinrecord)
    private ImageView iv_yonjinrecord;

    @Inject(R.id.tv_rmb)
    private TextView tv_rmb;
    @Inject(R.id.tv_hb)
    private TextView tv_hb;

    @Inject(R.id.tv_done)
    private TextView tv_done;
    @Inject(R.id.tv_remain)
    private TextView tv_remain;
    @Inject(R.id.tv_rate)
    private TextView tv_rate;

    @Inject(R.id.tv_maxcount)
    private TextView tv_maxcount;

    @Inject(R.id.tv_max)
    private TextView tv_max;
    @Inject(R.id.tv_min)
    private TextView tv_min;


    private TipDialog mTipDialog;
    private ShareOptionDialog mShareDialog;

    private UMShareAPI mUMShareAPI;//友盟分享sdk的集成类

    /**
     * Multiplier from points to the coin amount in tv_hb, set from the user-info reply; it stays
     * 0.0 until that reply arrives.
     */
    private float JF_XNB;
    /**
     * Points per cash unit and the divisor in every cash calculation. While it is still 0, the
     * long division in showPoint throws ArithmeticException, and the empty catch leaves every text
     * after tv_point unchanged.
     */
    private int JF_TIXIAN;
    /**
     * Withdrawal bounds in points, from the withdraw-time reply; showPoint converts them to cash
     * units by dividing by JF_TIXIAN.
     */
    private int XNB_TI_MAX;
    private int XNB_TI_MIN;


    /**
     * Defaults shown before the withdraw-time reply arrives; showPoint parses the two counts with
     * Integer.parseInt, so they must stay integer strings.
     */
    private String doneCount = "0";
    private String remainCount = "0";
    private String rate = "0%";
    /**
     * Cash units to withdraw, recomputed on each showPoint and sent as "amount" by withDraw.
     */
    private long withdraw = 0;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_xingtanpoint);
    }

    @Override
    protected void initViews() {
        // Both labels append the balance name kept in the cached config preferences.
        tv_dhhb.setText("兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_kdhhb.setText("可兑换" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    @Override
    protected void onSetListener() {
        tv_lqhb.setOnClickListener(this);
        tv_dhhb.setOnClickListener(this);
        iv_yonjinrecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_dhhb:
                // The "yongjin" extra matches the "type" value that withDraw posts.
                Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                intent.putExtra("type", "yongjin");
                startActivity(intent);
                break;
            case R.id.tv_lqhb:
                showShareDialog();
                break;
            case R.id.iv_yonjinrecord:
                startActivity(MyYongjinRecordActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so the HTTP callbacks can hand their
        // results to the @Subscribe methods through EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Height is 90% of the screen height less 45dp, and width is 0.658 of that height. For
        // example, a 1920px screen with 45dp at 135px gives (1920−135)×0.9 = 1606.5, cut to 1606,
        // and a width of 1056.
        parentLL.getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight(getActivity()) -DisplayUtil.dip2px(45,getActivity()))*0.9f);
        parentLL.getLayoutParams().width = (int) (parentLL.getLayoutParams().height * 0.658f);
        parentLL2.getLayoutParams().height = (int) ((DisplayUtil.getScreenHeight(getActivity()) -DisplayUtil.dip2px(45,getActivity()))*0.9f);
        parentLL2.getLayoutParams().width = (int) (parentLL.getLayoutParams().height * 0.658f);


        // The two requests run independently and may reply in either order. showPoint can
        // therefore run before JF_TIXIAN is known, and it runs again when the second reply comes.
        getUserInfo();
        refreshInfo();
    }

    private void refreshInfo() {
        // On success the reply is posted on EventBus, where onWidthDrawChanged picks it up.
        HttpUtils.getInstance().get(NetConfig.HOST+"v2/withdraw-time?",null,new HttpListener(){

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
                    WithDrawInfoResponse response = gson.fromJson(result,WithDrawInfoResponse.class);
                    // If api_code is null, equals throws here and the catch shows the query-failed
                    // toast instead.
                    if(response.getApi_code().equals("200")){
                        EventBus.getDefault().post(response);
                    }else{
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询剩余提现次数失败");
                }
                // The progress dismissal sits after the try/catch, so it runs whether parsing
                // succeeded or failed.
                dismissBbProgress();
            }
        });
    }

    private void getUserInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // JF_XNB is stored from any 200 reply. The UserInfo event is posted only
                        // when saveUserInfo returns true.
                        JF_XNB = responseResult.getJF_XNB();
                        if (saveUserInfo(responseResult)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo info) {
        showPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidthDrawChanged(WithDrawInfoResponse response) {
        // All limits and counts are replaced together before showPoint reads them.
        JF_TIXIAN = response.getJF_TIXIAN();
        XNB_TI_MAX = response.getXNB_TI_MAX();
        XNB_TI_MIN = response.getXNB_TI_MIN();


        doneCount = response.getCount();
        remainCount = response.getRemain();
        // The percent sign is appended here, so tv_rate shows, for example, "5%" for a tax rate of
        // 5.
        rate = response.getTax_rate() + "%";
        showPoint();

    }

    private void showPoint() {
        try {
            tv_done.setText(doneCount);
            tv_remain.setText(remainCount);
            tv_rate.setText(rate);

            // The commission points come from the App-wide user info, and an empty or null value
            // counts as "0".
            String pointstring = App.getApp().getUserInfo().getYongjin();
            if (TextUtils.isEmpty(pointstring)) {
                pointstring = "0";
            }
            tv_point.setText(pointstring);
            // A non-integer string such as "12.5" makes parseLong throw, and the remaining steps
            // are skipped.
            long point = Long.parseLong(pointstring);

            // Integer division drops the remainder: 2550 points at 100 per unit show 25. The coin
            // amount is the float product, for example 2500 × 0.5 = 1250.
            tv_rmb.setText(StringUtil.formatDecimal(point / JF_TIXIAN, "0"));
            tv_hb.setText(NumberFixUtil.fixWan(StringUtil.formatDecimal(point * JF_XNB, "0")));


            // With MAX 20000, MIN 1000 and 100 per unit, 25000 points give 200, 500 points give 0
            // and 2500 points give 25. A value exactly at MAX takes the last branch and gives the
            // same 200.
            if (point > XNB_TI_MAX) {
                withdraw = XNB_TI_MAX / JF_TIXIAN;
            } else if (point < XNB_TI_MIN) {
                withdraw = 0;
            } else {
                withdraw = point / JF_TIXIAN;
            }

            int done = Integer.parseInt(doneCount);
            int remain = Integer.parseInt(remainCount);
            // The total allowed count is shown as done plus remaining.
            tv_maxcount.setText(String.valueOf(done+remain));
            tv_min.setText(String.valueOf(XNB_TI_MIN/JF_TIXIAN));
            tv_max.setText(String.valueOf(XNB_TI_MAX/JF_TIXIAN));
        } catch (Exception e) {
        }
    }

    private void showShareDialog() {
        // The dialog and its share content are built once, then reused on later clicks.
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(getActivity());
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
     * Only the success callback acts. Errors and cancellations do nothing, so no withdrawal is
     * attempted.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Withdraws the amount from the most recent showPoint, which may be 0, then reports
            // the share.
            withDraw();
            addShareCount();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    private void addShareCount() {
        // The share report sends a bare HttpListener, so its reply and any failure are ignored.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }


    private void withDraw() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The amount goes as a whole number of cash units.
        params.add("amount", String.valueOf(withdraw));
        params.add("type", "yongjin");
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/withdraw?", params, new HttpListener() {

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }

            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<WithDrawResponse>() {
                    }.getType();
                    WithDrawResponse responseResult = gson.fromJson(result, type);
                    // On success both requests run again, so the new balance and counts pass
                    // through showPoint.
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg());
                        getUserInfo();
                        refreshInfo();
                    } else {
                        switch (responseResult.getApi_code()) {
                            case "598":
                                showToastShort("请重新登录");
                                // The re-login steps run through mHandler as message 3.
                                mHandler.sendEmptyMessage(3);
                                break;
                            case "104":
                                showToastShort("请绑定微信号");
                                // WeChat authorization runs first. Its callback then posts the
                                // bind request.
                                bind(SHARE_MEDIA.WEIXIN);
                                break;
                            case "105":
                                showToastShort("请绑定手机号");
                                startActivity(BindMobileActivity.class);
                                break;
                            case "103":
                                // Only verify states 0, 1, 2 and 4 show a message. Any other value
                                // leaves code 103 without feedback.
                                int person_verify = App.getApp().getUserInfo().getPerson_verify();
                                switch (person_verify) {
                                    case 0:
                                    case 1:
                                    case 4://需要提交身份认证
                                        showToastShort("请通过身份认证");
                                        startActivity(IdentityActivity.class);
                                        break;
                                    case 2://审核中
                                        showToastShort("身份认证审核中");
                                        break;
                                }
                                break;
                            default:
                                // Other error codes show the server message in a dialog via
                                // mHandler message 1.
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
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Message 1 shows a tip dialog and message 3 logs the user out.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The tip dialog is created once; each message only replaces its text and
                    // shows it again.
                    if (mTipDialog == null) {
                        mTipDialog = new TipDialog(getActivity());
                        mTipDialog.setTitle("温馨提示");
                        mTipDialog.setConfirm("知道了");
                    }
                    mTipDialog.setTip(msg.obj.toString());
                    mTipDialog.show();
                    break;
                case 3:
                    // Clears the account, exits the application, then opens the pre-login screen.
                    App.getApp().cancelAccount(getActivity());
                    App.getApp().exitApplication();
                    startActivity(PreLoginActivity.class);
                    break;

            }
        }
    };

    private void showTip(String tip) {
        // Wraps the tip text as message 1 so the dialog is shown from the handler's thread.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tip;
        mHandler.sendMessage(msg);
    }


    private void bind(SHARE_MEDIA platform) {
        if (mUMShareAPI == null) {
            // The share API instance is fetched once and then reused.
            mUMShareAPI = UMShareAPI.get(getActivity());
        }
        if (platform == SHARE_MEDIA.SINA) {
            // The redirect URL is only set for SINA, and the only caller here passes WEIXIN.
            Config.REDIRECT_URL = "http://m.app.example";
        }
        // Both progress dialogs are placed on the library's static Config before the authorization
        // request starts.
        Config.dialog = getProgressDialog("正在处理，请稍后");
        Config.wxdialog = getProgressDialog("正在处理，请稍后");
        mUMShareAPI.getPlatformInfo(getActivity(), platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only a WEIXIN result is forwarded. It passes "4" as the type and takes openid,
                // screen_name, access_token and unionid from the returned map.
                switch (platform) {
                    case WEIXIN:
                        bind("4", data.get("openid"), data.get("screen_name"), data.get("access_token"), data.get("unionid"));
                        break;
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }


    /**
     * Posts the authorization data, mapping openid to external_uid, the screen name to
     * external_name, the access token to token and unionid to other.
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
                    Type type = new TypeToken<BindResponse>() {
                    }.getType();
                    BindResponse responseResult = gson.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        // When the saved user info changes, the posted event makes
                        // onUserInfoChanged refresh the display.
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
