/*
 * Displays one horse item received through the launching intent under "horse" and buys it for the
 * signed-in user or another typed account number. onGetIntent stores the item in mHorse, and
 * afterOnCreate draws its image, name, required exp, duration and price, or closes when no item
 * came in. submit sends the target number as bb_id to the horse buy endpoint, with the item id in
 * the path. A "200" api_code posts this class's own BuyResult on EventBus and finishes; other
 * codes show the server's message. The two toggle rows decide what the number field holds when
 * submit reads it.
 */
package com.bratetix.iddzb.module.found.shop.zuojia;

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
import com.bratetix.iddzb.pojo.shop.zuojia.HorseListResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class ZuojiaBuyActivity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Inject(R.id.iv_car)
    private ImageView iv_car;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_exp)
    private TextView tv_exp;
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
     * Set only from the "horse" extra; null makes showHorseInfo close the screen at once.
     */
    private HorseListResponse.HorseItem mHorse;

    /**
     * Distinct from VipBuyActivity.BuyResult, so EventBus subscribers can tell a horse purchase
     * from a VIP purchase by the event type alone.
     */
    public static class BuyResult implements Serializable {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_zuojiabuy);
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
            // Buying for another user: the field is unlocked and emptied, so submit refuses it
            // until a number is typed.
            case R.id.otherLL:
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            // Buying for oneself: the field is locked and reset to the user's own number, which
            // drops any typed text.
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
        mHorse = (HorseListResponse.HorseItem) intent.getSerializableExtra("horse");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showHorseInfo();
    }


    /**
     * Fills the detail views from mHorse, so onGetIntent must have set it before afterOnCreate
     * calls this.
     */
    private void showHorseInfo() {
        if (mHorse == null) {
            finish();
            return;
        } else {
            // The item's image value is passed through NetConfig.getImageUrl and then loaded at
            // 150 by 150.
            ImageUtil.showUrl(this, iv_car, 150, 150, NetConfig.getImageUrl(mHorse.getImages()));
            tv_name.setText(mHorse.getName());
            tv_exp.setText(mHorse.getNeed_exp());
            et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
            String time = "";
            String aging = mHorse.getAging();
            String aging_unit = mHorse.getAging_unit();
            // Builds the duration label from a count and a unit. Aging "2" with 天 gives "2天", with
            // 月 the measure word 个 is added for "2个月", and with 年 it gives "2年". An empty aging
            // defaults to 1 of that unit, and an unrecognised unit leaves the label blank.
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
            tv_price.setText(mHorse.getPrice());
        }
    }

    private void submit() {
        // The target number is read from the field at tap time, so it reflects the last toggle
        // chosen or the default own number.
        String user = et_usernumber.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户豆豆号");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("bb_id", user);
        // Every path that follows dismisses this progress indicator: the success callback after
        // its try/catch, and the exception callback.
        showBbProgress();
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/horse/buy/" + mHorse.getId() + "?", param, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<ResponseResult>() {
                    }.getType();
                    // Malformed JSON or a missing api_code throws and is caught below, which shows
                    // a generic failure toast rather than the server message.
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
