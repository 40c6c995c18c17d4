/*
 * Fetches gift exchange info from the withdraw-time endpoint and shows the gift image, owned
 * count, last exchange count and introduction. afterOnCreate opens a progress dialog and calls
 * refreshInfo. On api code "200" the response values are copied into the string fields, and
 * message 0 on mHandler makes showPoint write them to the views. Every callback path closes the
 * dialog.
 */
package com.bratetix.iddzb.module.personal.exchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseActivity;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.pojo.withdraw.WithDrawInfoResponse;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;

import lib.okhttp.simple.HttpListener;
import lib.pulllayout.PullLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 礼物兑换
 */
public class WithDraw2Activity extends BaseActivity {
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.pullView)
    private PullLayout pullView;
    @Inject(R.id.tv_lastcount)
    private TextView tv_lastcount;
    @Inject(R.id.tv_giftcount)
    private TextView tv_giftcount;
    @Inject(R.id.iv_gift)
    private ImageView iv_gift;
    @Inject(R.id.tv_intr)
    private TextView tv_intr;
    /**
     * Starting values; the views are only written after a successful response overwrites these
     * fields.
     */
    private String giftCount="0";
    private String lastCount="0";
    private String intr="";
    private String giftimage="";
    private String giftname="";
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_withdraw2);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        showBbProgress();
        refreshInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshInfo() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/withdraw-time?", null, new HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    Gson g = new Gson();
                    WithDrawInfoResponse r = g.fromJson(result, WithDrawInfoResponse.class);
                    // Any other code shows the server's message and leaves the views unfilled.
                    if (r.getApi_code().equals("200")) {
                        giftCount=r.getTixian_gift_count();
                        lastCount=r.getLast_tixian_count();
                        // If the response has no giftinfo, this line throws, and the catch below
                        // shows the query-failed toast instead.
                        giftimage=r.getGiftinfo().getGiftimage();
                        intr=r.getGiftinfo().getIntr();
                        giftname=r.getGiftinfo().getGiftname();
                        // The views are updated through mHandler's message 0, which calls
                        // showPoint, rather than being set in this callback.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        showToastShort(r.getApi_msg());
                    }
                } catch (Exception e) {
                    showToastShort("查询剩余提现次数失败");
                }
                // Reached after a success, a server error or a parse failure, so the dialog is
                // closed on each of them.
                dismissBbProgress();
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissBbProgress();
                showToastShort("网络异常");
            }
        });

    }

    private void showPoint() {
        // The image address is built from giftimage by NetConfig.getGift.
        ImageUtil.showUrl(this,iv_gift,NetConfig.getGift(giftimage));
        // Concatenates the count and the gift name: a count of "3" gives "当前拥有3个" followed by the
        // name.
        tv_giftcount.setText("当前拥有"+giftCount+"个"+giftname);
        tv_lastcount.setText("上次兑换"+lastCount+"个");
        tv_intr.setText(intr);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showPoint();
                    break;
                default:
                    break;
            }
        }
    };
}
