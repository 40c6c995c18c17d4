/*
 * Purchase screen for one number item passed in through the "lianghao" intent extra.
 * showLiangHaoInfo fills in the number, a duration text and the price, or closes the screen when
 * no item arrived. Two toggle rows switch the recipient field between the current user's number
 * (locked) and free entry (editable and cleared). submit sends a GET to the buy endpoint for the
 * item, with the recipient as bb_id, and shows a progress indicator during the call. On an
 * api_code of "200" it posts a BuyResult on the default EventBus and closes.
 */
package com.bratetix.iddzb.module.found.shop.lianghao;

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
import com.bratetix.iddzb.pojo.shop.lianghao.LianghaoListResponse;
import com.bratetix.iddzb.util.HttpUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

import lib.okhttp.simple.HttpListener;

import org.greenrobot.eventbus.EventBus;

public class LianghaoBuyActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_submit)
    private TextView tv_submit;

    @Inject(R.id.et_usernumber)
    private EditText et_usernumber;
    @Inject(R.id.tv_haoma)
    private TextView tv_haoma;
    @Inject(R.id.tv_time)
    private TextView tv_time;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.tv_balancename)
    private TextView tv_balancename;

    @Inject(R.id.otherLL)
    private LinearLayout otherLL;
    @Inject(R.id.otherokLL)
    private LinearLayout otherokLL;

    /**
     * Null when the extra is missing; showLiangHaoInfo closes the screen in that case, and submit
     * relies on this field being set.
     */
    private LianghaoListResponse.LianghaoItem mLianghao;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_lianghaobuy);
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
            case R.id.otherLL:
                // Switches to buying for another user: the field becomes editable and empty.
                otherLL.setVisibility(View.GONE);
                otherokLL.setVisibility(View.VISIBLE);
                et_usernumber.setEnabled(true);
                et_usernumber.setText("");
                break;
            case R.id.otherokLL:
                // Switches back to buying for oneself: the field is refilled with the current
                // user's number and locked.
                otherLL.setVisibility(View.VISIBLE);
                otherokLL.setVisibility(View.GONE);
                et_usernumber.setEnabled(false);
                et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());
                break;
        }
    }

    @Override
    protected void onGetIntent(Intent intent) {
        mLianghao = (LianghaoListResponse.LianghaoItem) intent.getSerializableExtra("lianghao");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showLiangHaoInfo();
    }

    private void showLiangHaoInfo() {
        if (mLianghao == null) {
            finish();
        } else {
            tv_haoma.setText(mLianghao.getHaoma());
            et_usernumber.setText(App.getApp().getUserInfo().getUserNumber());

            // Builds the duration text from a count and a day, month or year unit; an empty count
            // means 1. A count of "3" with the month unit gives "3个月", because the measure word is
            // inserted only for months, and an empty count with the day unit gives "1天". Any other
            // unit leaves the text empty.
            String time = "";
            String aging = mLianghao.getAging();
            String aging_unit = mLianghao.getAging_unit();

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
            tv_price.setText(mLianghao.getPrice());
        }
    }

    private void submit() {
        String user = et_usernumber.getText().toString();
        // An empty field shows a prompt and sends nothing.
        if (TextUtils.isEmpty(user)) {
            showToastShort("请输入用户豆豆号");
        } else {
            HttpUtils.RequestParam param = new HttpUtils.RequestParam();
            param.add("bb_id", user);
            // The indicator shown here is dismissed on both the exception path and the success
            // path, including after a parse failure.
            showBbProgress();
            // The item number goes into the path, and the recipient goes in as the bb_id
            // parameter.
            HttpUtils.getInstance().get(NetConfig.HOST + "v2/haoma/buy/" + mLianghao.getHaoma() + "?", param, new HttpListener() {
                @Override
                public void onException(Throwable e) {
                    showToastShort("网络异常");
                    dismissBbProgress();
                }

                @Override
                public void onHttpSuccess(String s) {
                    try {
                        Gson gson = new Gson();
                        TypeToken<ResponseResult> token = new TypeToken<ResponseResult>() {
                        };
                        Type type = token.getType();
                        ResponseResult responseResult = gson.fromJson(s, type);
                        // Success means the string "200" in api_code; any other code shows the
                        // server's message and keeps the screen open. A malformed body or a
                        // missing code lands in the catch and shows a generic failure toast.
                        if (responseResult.getApi_code().equals("200")) {
                            showToastShort("购买成功");
                            // Subscribers on the default bus receive this before the screen
                            // closes.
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
            });
        }
    }

    /**
     * Empty event carrying no data; its type alone signals a completed purchase.
     */
    public static class BuyResult implements Serializable {

    }
}
