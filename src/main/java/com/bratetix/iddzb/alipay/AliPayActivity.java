package com.bratetix.iddzb.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import lib.util.StringUtil;

/**
 * Pays a charge order with AliPay. MyBalanceActivity starts it with the order the server made
 * (v2/charge/zfb/android): "price" (yuan), "orderid", "body", "notifyurl", "partner", "private"
 * (the RSA private key, base64 PKCS#8) and "seller". The screen shows the order; paying builds
 * AliPay's order string, signs it (RSA, SHA1) and hands it to the SDK's PayTask off the main
 * thread, then tells its resultStatus: 9000 paid (the screen closes and the balance screen
 * fetches the new balance on resume), 8000 being processed, 6001 left unpaid, else failed.
 */
public class AliPayActivity extends BaseActivity {

    private static final String STATUS_PAID = "9000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_CANCELED = "6001";

    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_price)
    private TextView tv_price;
    @Inject(R.id.tv_body)
    private TextView tv_body;
    @Inject(R.id.tv_orderid)
    private TextView tv_orderid;
    @Inject(R.id.tv_pay)
    private TextView tv_pay;

    private String price;
    private String orderid;
    private String body;
    private String notifyurl;
    private String partner;
    private String privateKey;
    private String seller;

    /**
     * True while PayTask is running, so a second tap starts no second payment.
     */
    private boolean isPaying = false;

    @Override
    protected void onGetIntent(Intent intent) {
        price = intent.getStringExtra("price");
        orderid = intent.getStringExtra("orderid");
        body = intent.getStringExtra("body");
        notifyurl = intent.getStringExtra("notifyurl");
        partner = intent.getStringExtra("partner");
        privateKey = intent.getStringExtra("private");
        seller = intent.getStringExtra("seller");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_alipay);
    }

    @Override
    protected void initViews() {
        tv_price.setText("￥" + totalFee());
        tv_body.setText(subject());
        tv_orderid.setText(orderid == null ? "" : orderid);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                pay();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * The price in yuan with two decimals, as AliPay takes total_fee; "0.00" when it is unreadable.
     */
    private String totalFee() {
        try {
            return StringUtil.formatDecimal(Double.parseDouble(price), "0.00");
        } catch (Exception e) {
            return "0.00";
        }
    }

    private String subject() {
        if (!TextUtils.isEmpty(body)) {
            return body;
        }
        return App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "充值";
    }

    private void pay() {
        if (isPaying) {
            return;
        }
        if (TextUtils.isEmpty(partner) || TextUtils.isEmpty(seller) || TextUtils.isEmpty(orderid)) {
            showToastShort("订单信息不完整");
            return;
        }
        String orderInfo = getOrderInfo();
        String sign = sign(orderInfo, privateKey);
        if (sign == null) {
            showToastShort("订单签名失败");
            return;
        }
        final String payInfo;
        try {
            payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            showToastShort("订单签名失败");
            return;
        }
        isPaying = true;
        showBbProgress("正在支付");
        // PayTask blocks until the payment ends, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(AliPayActivity.this);
                final String result = payTask.pay(payInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPaying = false;
                        dismissBbProgress();
                        if (!isDestroy) {
                            onPayResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String result) {
        String status = resultValue(result, "resultStatus");
        if (STATUS_PAID.equals(status)) {
            showToastShort("支付成功");
            finish();
        } else if (STATUS_PROCESSING.equals(status)) {
            showToastShort("支付结果确认中");
        } else if (STATUS_CANCELED.equals(status)) {
            showToastShort("支付已取消");
        } else {
            String memo = resultValue(result, "memo");
            showToastShort(TextUtils.isEmpty(memo) ? "支付失败" : "支付失败：" + memo);
        }
    }

    /**
     * The value of key in the SDK's answer, key={value};key={value}..., or null.
     */
    private static String resultValue(String result, String key) {
        if (result == null) {
            return null;
        }
        for (String part : result.split(";")) {
            String prefix = key + "={";
            if (part.startsWith(prefix) && part.endsWith("}")) {
                return part.substring(prefix.length(), part.length() - 1);
            }
        }
        return null;
    }

    /**
     * AliPay's mobile order string, key="value" pairs joined by &.
     */
    private String getOrderInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(orderid).append("\"");
        sb.append("&subject=\"").append(subject()).append("\"");
        sb.append("&body=\"").append(subject()).append("\"");
        sb.append("&total_fee=\"").append(totalFee()).append("\"");
        sb.append("&notify_url=\"").append(notifyurl == null ? "" : notifyurl).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        // The order closes if it is not paid within 30 minutes.
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * SHA1withRSA signature of content with the base64 PKCS#8 private key, base64; null when the
     * key can't be read or used.
     */
    private static String sign(String content, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
