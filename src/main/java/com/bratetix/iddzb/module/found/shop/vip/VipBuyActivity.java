/*
 * Displays one VIP plan received through the launching intent and buys it for either the signed-in
 * user or another account number typed in by hand. onGetIntent stores the plan in mVip, and
 * afterOnCreate renders its name, duration and price, or closes the screen when no plan was
 * passed. The submit button sends a buy request that carries the target number as bb_id and puts
 * the plan id in the request path. A response with api_code "200" posts a BuyResult event on
 * EventBus and finishes; any other code shows the server's message. The two toggle rows decide
 * what the number field holds when submit reads it.
 */
package com.bratetix.iddzb.module.found.shop.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bratetix.iddzb.pojo.shop.vip.VipListResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class VipBuyActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_price)
    private TextView tv_price;

    @Inject(R.id.otherLL)
    private LinearLayout otherLL;
    @Inject(R.id.otherokLL)
    private LinearLayout otherokLL;
    @Inject(R.id.et_usernumber)
    private EditText et_usernumber;

    /**
     * Plan being bought, set only from the "vip" intent extra; null means the screen closes before
     * showing anything.
     */
    private VipListResponse.Vip mVip;

    /**
     * Empty marker posted on the default EventBus after a successful purchase; it carries no data,
     * so its type alone tells subscribers a VIP was bought.
     */
    public static class BuyResult implements Serializable {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_vipbuy);
    }

    @Override
    protected void initViews() {
        tv_balancename.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        otherokLL.setOnClickListener(this);
        otherLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            // Switch to buying for someone else: the field becomes editable and starts empty, so
            // submit rejects it until a number is typed.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            // Switch back to buying for oneself: the field is locked and refilled with the user's
            // own number, which discards anything typed.
            case R.id.otherokLL:
                otherLL.setVisibility(View.VISIBLE);
                otherokLL.setVisibility(View.GONE);
                et_usernumber.setEnabled(false);
                et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());

                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mVip = (VipListResponse.Vip) intent.getSerializableExtra("vip");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showLiangHaoInfo();
    }

    /**
     * Fills the detail views from mVip, so onGetIntent must have set mVip before afterOnCreate
     * calls this.
     */
    private void showLiangHaoInfo() {
        if (mVip == null) {
            finish();
            return;
        } else {
            tv_haoma.setText(mVip.getName());
            // The default target is the user's own number, which matches the locked state of the
            // field.
            et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
            String time = "";
            String aging = mVip.getAging();
            String aging_unit = mVip.getAging_unit();
            // Builds the duration label from a count and a unit. Aging "3" with unit 天 gives "3天",
            // and with 月 the measure word 个 is inserted to give "3个月". An empty count defaults to
            // 1 of that unit, and any other unit leaves the label empty.
            if (aging_unit.equals("天")) {
                if (TextUtils.isEmpty(aging)) {
                    time = "1天";
                } else {
                    time = aging + aging_unit;
                }
            } else if (aging_unit.equals("月")) {
                if (TextUtils.isEmpty(aging)) {
                    time = "1个月";
                } else {
                    time = aging + "个" + aging_unit;
                }
            } else if (aging_unit.equals("年")) {
                if (TextUtils.isEmpty(aging)) {
                    time = "1年";
                } else {
                    time = aging + aging_unit;
                }
            }
            tv_time.setText(time);
            tv_price.setText(mVip.getPrice());
        }
    }

    private void submit() {
        // The target number is read from the field at submit time, so it follows whichever toggle
        // row was chosen last.
        String user = et_usernumber.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户豆豆号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("bb_id", user);
        // The progress indicator is dismissed on every path below: in onHttpSuccess after the
        // try/catch, whether the body parsed or not, and in onException.
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/vip/buy/" + mVip.getId() + "?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    // A body that is not valid JSON, or one with no api_code, throws here and
                    // lands in the catch, which shows a generic failure toast instead of the
                    // server message.
                    ResponseResult responseResult = g.fromJson(result, type);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort("购买成功");
                        EventBus.getDefault().post(new BuyResult());
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
                dismissBbProgress();
            }

            @Override
            public void onException(Throwable arg0) {
                showToastShort("网络异常");
                dismissBbProgress();
            }
        });
    }
}
