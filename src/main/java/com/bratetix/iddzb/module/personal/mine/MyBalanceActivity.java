/*
 * Lets the user top up an in-app balance. The screen shows the current balance, a list of preset
 * money amounts with their matching unit counts, a field for a custom amount and three payment
 * methods; checkPay then asks the server for an order and hands it to the chosen payment SDK.
 * Money converts to units through RATE, which afterOnCreate takes from the stored config before
 * initList builds the presets, so each preset is priced at that rate. A preset choice and a typed
 * amount exclude each other: typing clears every preset mark, and picking a preset empties the
 * field. The balance is fetched again on each onResume and redrawn through mHandler, while LL
 * payment results come back through mLLHandler.
 */
package com.bratetix.iddzb.module.personal.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.alipay.AliPayActivity;
import com.bratetix.iddzb.application.adapter.BaseAdapter;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.ConfigInfo;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.llpay.MobileSecurePayer;
import com.bratetix.iddzb.llpay.PayOrder;
import com.bratetix.iddzb.module.personal.record.BillRecordActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.pay.AliPayResponse;
import com.bratetix.iddzb.pojo.pay.LLPayResponse;
import com.bratetix.iddzb.pojo.pay.WxPayResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.divider.HorizontalDividerItemDecoration;
import lib.recyclerview.inject.LibRecInject;
import lib.util.StringUtil;
import lib.util.SysUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity {

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_chargebalance)
    private TextView tv_chargebalance;
    @Inject(R.id.wxpayLL)
    private LinearLayout wxpayLL;
    @Inject(R.id.alipayLL)
    private LinearLayout alipayLL;
    @Inject(R.id.llpayLL)
    private LinearLayout llpayLL;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.rv_list)
    private MyRecyclerView rv_list;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;
    @Inject(R.id.tv_bill)
    private TextView tv_bill;
    @Inject(R.id.tv_kefu)
    private TextView tv_kefu;
    @Inject(R.id.et_rmb)
    private EditText et_rmb;
    @Inject(R.id.input_shell)
    private TextView input_shell;
    /**
     * Prefix put before each preset's money amount in the list rows.
     */
    private static final String RMB_BEFORE = "￥ ";
    /**
     * Preset rows backing mAdapter; click handling keeps at most one of them selected.
     */
    private ArrayList<Balance> mBalances;
    private Adapter mAdapter;
    private IWXAPI WXApi;
    /**
     * Units granted per one unit of money. It stays 10 when the config is null or its RMB_XNB is
     * 0. With 10, the preset 6 shows as 60 units.
     */
    private double RATE = 10;
    private static final int LL_PAY = 0;
    /**
     * Amount sent as the "amount" parameter by wxPay, aliPay and llPay; checkPay sets it before it
     * dispatches to any of them.
     */
    private String payRMB;
    /**
     * Built as a field with the activity, so it handles messages on that thread's looper;
     * getUserInfo posts here so the balance is redrawn through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showBalance();
        }
    };
    /**
     * Receives the LL payment outcome: llPay passes this handler and LL_PAY to
     * MobileSecurePayer.pay, and the result arrives as a JSON string in msg.obj.
     */
    private Handler mLLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LL_PAY:
                    String strRet = (String) msg.obj;
                    try {
                        // 解析返回json串
                        JSONObject objContent = new JSONObject(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 支付成功
                        if ("0000".equals(retCode)) {
                            showToastShort("支付成功，交易状态码：" + retCode);
                        }
                        // 处理中
                        else if ("2008".equals(retCode)) {
                            // For code 2008 a toast appears only when result_pay is PROCESSING
                            // (case ignored); any other result_pay shows nothing.
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                showToastShort(retMsg + "交易状态码：" + retCode);
                            }
                        }
                        // 支付结果失败
                        else {
                            showToastShort(retMsg + "交易状态码：" + retCode);
                        }
                    } catch (JSONException e) {
                        showToastShort("交易失败");
                    }
            }
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mybalance);
    }

    @Override
    protected void initViews() {
        // Title and label both use the balance name from the stored config.
        tv_title.setText("我的" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_chargebalance.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "数：");
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        wxpayLL.setOnClickListener(this);
        alipayLL.setOnClickListener(this);
        llpayLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_bill.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        et_rmb.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s, which holds the same text.
                if (TextUtils.isEmpty(et_rmb.getText().toString())) {
                    input_shell.setText("");
                } else {
                    String rmb = et_rmb.getText().toString();
                    // Example: typing 25 with RATE 10 gives 250, formatted with pattern "0" so no
                    // decimals show.
                    long shells = Long.parseLong(rmb);
                    input_shell.setText(StringUtil.formatDecimal(shells * RATE, "0"));

                    // Typing a custom amount clears every preset, so checkPay falls back to the
                    // typed value. The empty branch leaves presets untouched; that matters because
                    // choosing a preset calls et_rmb.setText(""), which runs this watcher.
                    for (Balance balance : mBalances) {
                        balance.setSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();

                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                checkPay();
                break;
            case R.id.tv_bill:
                startActivity(BillRecordActivity.class);
                break;
            case R.id.wxpayLL:
                selectWxPay();
                break;
            case R.id.alipayLL:
                selectAliPay();
                break;
            case R.id.llpayLL:
                selectLlPay();
                break;
            case R.id.tv_kefu:
                // Dials the support number held in the stored config.
                SysUtil.callPhone(this, App.getApp().getConfigInfoFromPrefrence().getPHONE_NUMBER());
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // RATE must be set before initList runs, because each Balance derives its units from RATE
        // when it is built; moving initList earlier would price every preset at the default 10.
        ConfigInfo configInfo = App.getApp().getConfigInfoFromPrefrence();
        if (configInfo != null) {
            double rate = configInfo.getRMB_XNB();
            if (rate != 0) {
                RATE = rate;
            }
        }

        // Header and footer are both turned off, so the list cannot be pulled to refresh.
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        // The WX API object is created and registered here, before any sendReq in wxPay can use
        // it.
        WXApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        WXApi.registerApp("WX_APP_ID_PLACEHOLDER");
        initList();
        // Starts with WX chosen; each select method sets exactly one of the three layouts, so
        // checkPay always finds a payment method.
        selectWxPay();
        // Shows the balance already held by the app at once; onResume then fetches a fresh one.
        showBalance();
    }

    /**
     * Preset amounts are in money; with RATE 10 they list 60, 300, 980, 2980, 5980, 15980 and
     * 35980 units.
     */
    private void initList() {
        mBalances = new ArrayList<Balance>();

        mBalances.add(new Balance(6));
        mBalances.add(new Balance(30));
        mBalances.add(new Balance(98));
        mBalances.add(new Balance(298));
        mBalances.add(new Balance(598));
        mBalances.add(new Balance(1598));
        mBalances.add(new Balance(3598));

        mAdapter = new Adapter(this, mBalances);

        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .drawable(R.drawable.shape_div)
                .build());
    }

    /**
     * Binds each Balance to a row showing its units, its money amount and a check mark when it is
     * selected.
     */
    private class Adapter extends BaseAdapter<Holder, Balance> {

        public Adapter(Context context, ArrayList<Balance> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mybalance_list, parent, false);
        }

        @Override
        protected Holder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new Holder(itemView);
        }

        @Override
        protected void afterBindViewHolder(Holder holder, final int position) {
            Balance balance = getItem(position);
            // INVISIBLE rather than GONE keeps the check mark's space, so rows keep the same
            // layout whether or not they are selected.
            if (balance.isSelected()) {
                holder.iv_gou.setVisibility(View.VISIBLE);
            } else {
                holder.iv_gou.setVisibility(View.INVISIBLE);
            }
            double shell = balance.getShell();
            double rmb = balance.getRmb();
            holder.tv_shell.setText(StringUtil.formatDecimal(shell, "0"));
            holder.tv_rmb.setText(RMB_BEFORE + StringUtil.formatDecimal(rmb, "0"));

            // A new listener is set on every bind and captures that bind's position;
            // notifyDataSetChanged rebinds all rows, so the captured position stays current.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (Balance balance : mBalances) {
                        balance.setSelected(false);
                    }
                    mBalances.get(position).setSelected(true);
                    mAdapter.notifyDataSetChanged();

                    // Clearing the field drops any typed amount; the watcher's empty branch then
                    // clears input_shell without touching the new selection.
                    et_rmb.setText("");
                }
            });

        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @LibRecInject(R.id.tv_shell)
        public TextView tv_shell;
        @LibRecInject(R.id.tv_rmb)
        public TextView tv_rmb;
        @LibRecInject(R.id.iv_gou)
        public ImageView iv_gou;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One preset row. shell and rmb are kept in step through RATE by whichever setter was called
     * last, using RATE's value at that moment.
     */
    private class Balance implements Serializable {
        private double shell;
        private double rmb;
        private boolean selected;

        /**
         * Leaves shell, rmb and selected at their zero defaults.
         */
        public Balance() {

        }

        public Balance(double rmb) {
            setRmb(rmb);
        }

        public double getShell() {
            return shell;
        }

        /**
         * Example: shell 60 with RATE 10 gives rmb 6.0; the division is done in double.
         */
        public void setShell(long shell) {
            this.shell = shell;
            rmb = shell / RATE;
        }

        public double getRmb() {
            return rmb;
        }

        /**
         * Example: rmb 98 with RATE 10 gives shell 980.
         */
        public void setRmb(double rmb) {
            this.rmb = rmb;
            shell = RATE * rmb;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * The three select methods each mark one payment layout and unmark the other two; checkPay
     * reads these flags to pick the payment method.
     */
    private void selectWxPay() {
        wxpayLL.setSelected(true);
        alipayLL.setSelected(false);
        llpayLL.setSelected(false);
    }

    private void selectAliPay() {
        wxpayLL.setSelected(false);
        alipayLL.setSelected(true);
        llpayLL.setSelected(false);
    }

    private void selectLlPay() {
        wxpayLL.setSelected(false);
        alipayLL.setSelected(false);
        llpayLL.setSelected(true);
    }

    /**
     * Reads the app-wide UserInfo, which getUserInfo refreshes through saveUserInfo.
     */
    private void showBalance() {
        UserInfo userInfo = App.getApp().getUserInfo();
        tv_balance.setText(userInfo.getBalance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the balance again each time the screen comes back to the front, for example
        // after returning from a payment screen.
        getUserInfo();
    }

    private void getUserInfo() {
        // Passing null params sends the GET with no extra query values.
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/users?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<UserDetailResponse>() {
                    }.getType();
                    UserDetailResponse responseResult = gson.fromJson(string, type);
                    // The event is posted only when api_code is "200" and saveUserInfo returns
                    // true; subscribers receive the refreshed UserInfo.
                    if (responseResult.getApi_code().equals("200") && saveUserInfo(responseResult)) {
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    }
                } catch (Exception e) {

                }
                // Runs after the try block even when parsing fails or the code is not 200, so the
                // balance is redrawn from whatever UserInfo holds.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }

    private void checkPay() {
        // Takes the first selected preset; click handling allows at most one.
        Balance selected = null;
        for (Balance balance : mBalances) {
            if (balance.isSelected()) {
                selected = balance;
                break;
            }
        }
        if (selected == null) {
            // No preset is selected, so the typed amount is used.
            payRMB = et_rmb.getText().toString().trim();
            if (TextUtils.isEmpty(payRMB)) {
                showToastShort("请选择充值金额");
                return;
            }
            // Amounts of 500000 and above are refused here; for example 499999 passes and 500000
            // shows the contact-support toast.
            if (Long.parseLong(payRMB) >= 500000){
                showToastShort("大额充值请联系客服");
                return;
            }
        } else {
            // String.valueOf on a double, so the preset 6 is sent as "6.0".
            payRMB = String.valueOf(selected.getRmb());
        }
        // Exactly one layout is selected, so exactly one payment method runs.
        if (wxpayLL.isSelected()) {
            wxPay();
        } else if (alipayLL.isSelected()) {
            aliPay();
        } else if (llpayLL.isSelected()) {
            llPay();
        }
    }

    private void wxPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);
        // The server returns a prepared order; its fields are copied into a PayReq and handed to
        // the WX app through WXApi.
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/charge/wx/android?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    WxPayResponse response = gson.fromJson(string, WxPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayReq req = new PayReq();
                        req.appId = response.getAppid();
                        req.partnerId = response.getPartnerid();
                        req.prepayId = response.getPrepayid();
                        req.nonceStr = response.getNoncestr();
                        req.timeStamp = response.getTimestamp();
                        req.packageValue = response.getPackageValue();
                        req.sign = response.getSign();
                        // The outcome of this request is not handled in this class.
                        WXApi.sendReq(req);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });
    }

    private void aliPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/charge/zfb/android?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    AliPayResponse response = gson.fromJson(string, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // Passes the order data to AliPayActivity as extras, with payRMB as the
                        // price.
                        Intent i = new Intent(MyBalanceActivity.this,
                                AliPayActivity.class);
                        i.putExtra("price", payRMB);
                        i.putExtra("orderid", response.getOrderid());
                        i.putExtra("body", response.getInfo_order());
                        i.putExtra("notifyurl", response.getNotify_url());
                        i.putExtra("partner", response.getPartner());
                        i.putExtra("private", response.getPrivate_key());
                        i.putExtra("seller", response.getSeller_email());
                        startActivity(i);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });
    }

    private void llPay() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("amount", payRMB);
        HttpUtils.getInstance().post(NetConfig.HOST + "v2/charge/ll/android?", params, new HttpListener() {
            @Override
            public void onHttpSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    LLPayResponse response = gson.fromJson(string, LLPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // Copies each field of the server's LL order into a PayOrder, which the
                        // same Gson then turns into the JSON content given to MobileSecurePayer.
                        PayOrder payOrder = new PayOrder();
                        payOrder.setApp_request(response.getApp_request());
                        payOrder.setBusi_partner(response.getBusi_partner());
                        payOrder.setDt_order(response.getDt_order());
                        payOrder.setNo_order(response.getNo_order());
                        payOrder.setInfo_order(response.getInfo_order());
                        payOrder.setName_goods(response.getName_goods());
                        payOrder.setNotify_url(response.getNotify_url());
                        payOrder.setSign_type(response.getSign_type());
                        payOrder.setValid_order(response.getValid_order());
                        payOrder.setUser_id(response.getUser_id());
                        payOrder.setMoney_order(response.getMoney_order());
                        payOrder.setRisk_item(response.getRisk_item());
                        payOrder.setOid_partner(response.getOid_partner());
                        payOrder.setSign(response.getSign());
                        String content4Pay = gson.toJson(payOrder);
                        MobileSecurePayer msp = new MobileSecurePayer();
                        // The outcome returns through mLLHandler with what equal to LL_PAY.
                        msp.pay(content4Pay, mLLHandler, LL_PAY, MyBalanceActivity.this, false);
                    } else {
                        showToastShort(response.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("操作失败");
                }
            }

            @Override
            public void onException(Throwable e) {
                showToastShort("网络异常");
            }
        });
    }
}
