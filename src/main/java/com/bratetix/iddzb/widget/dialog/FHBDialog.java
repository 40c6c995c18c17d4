/*
 * Full-height form where the user enters a count, a total amount and an optional message, toggles
 * a service option, and confirms; the values go to a Listener as strings. A text watcher keeps the
 * count between 1 and 500 while typing. Confirm checks that both numbers are filled and that the
 * total is at least 10 before calling the listener. The currency name and service fee in the
 * labels come from the app's stored config. The balance text is filled on creation and refreshed
 * on every show.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;

import lib.util.DisplayUtil;

public class FHBDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.iv_back)
    private ImageView iv_back;

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;

    @Inject(R.id.serviceLL)
    private LinearLayout serviceLL;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    @Inject(R.id.et_count)
    private EditText et_count;
    @Inject(R.id.et_total)
    private EditText et_total;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_yue)
    private TextView tv_yue;
    @Inject(R.id.tv_mintip)
    private TextView tv_mintip;
    @Inject(R.id.tv_totalunit)
    private TextView tv_totalunit;
    @Inject(R.id.tv_current)
    private TextView tv_current;
    @Inject(R.id.tv_servicetip)
    private TextView tv_servicetip;

    private Listener listener;

    public FHBDialog(@NonNull Context context) {
        super(context);
    }

    public FHBDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected FHBDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_fahongbao);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0.00f, Gravity.BOTTOM);
        // A touch outside the form does not close it, so entered values survive a stray tap.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
        serviceLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        // Registers onShow so the balance is refreshed on every show, not only once in
        // afterOnCreate.
        this.setOnShowListener(this);
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Clamps the count: "0" or "-3" becomes "1", and "600" becomes "500". The setText call
            // fires this watcher again, but the new value is already in range, so the second pass
            // changes nothing. Empty or non-numeric text, such as a lone "-", fails to parse and
            // is left as typed.
            @Override
            public void afterTextChanged(Editable s) {
                String counts = et_count.getText().toString();

                try {
                    int count = Integer.parseInt(counts);
                    if (count <= 0) {
                        counts = "1";
                        et_count.setText(counts);
                    } else if (count > 500) {
                        counts = "500";
                        et_count.setText(counts);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (tv_yue != null) {
            // Reads the balance from the app's user info on each show, so a balance changed while
            // the dialog was hidden appears the next time it opens.
            tv_yue.setText(App.getApp().getUserInfo().getBalance());
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Sizes the root layout to the screen height minus the status bar height, e.g. 1920 - 60 =
        // 1860 px.
        parentLL.getLayoutParams().height = DisplayUtil.getDisplayMetrics(getActivity()).heightPixels - DisplayUtil.getStatusBarHeight(getActivity());
        tv_yue.setText(App.getApp().getUserInfo().getBalance());
        tv_mintip.setText("最少发放10" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        tv_totalunit.setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());

        tv_current.setText("当前" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        // Builds the fee note from the configured service price followed by the currency name.
        tv_servicetip.setText("(全服钱袋将收取" + App.getApp().getConfigInfoFromPrefrence().getQUANFU_HONGBAO_PRICE() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME() + "的全服通知费)");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.chargeLL:
                // Opens the balance screen and dismisses the form, so any entered values are
                // discarded.
                startActivity(MyBalanceActivity.class);
                dismiss();
                break;
            case R.id.tv_confirm:
                // With no listener, a confirm tap skips every check and just dismisses.
                if (listener != null) {
                    String count = et_count.getText().toString();
                    String total = et_total.getText().toString();
                    String msg = et_msg.getText().toString();
                    boolean service = serviceLL.isSelected();
                    // A missing count or total shows a toast and returns without dismissing, so
                    // the user can finish the form.
                    if (TextUtils.isEmpty(count) || TextUtils.isEmpty(total)) {
                        showToastShort("请将钱袋信息填写完整");
                        return;
                    }
                    try {
                        // A total below 10, e.g. "5", is replaced with "10", and the user must tap
                        // confirm again. Text that does not parse as a long skips this check and
                        // is passed on unchanged.
                        long b = Long.parseLong(total);
                        if (b < 10) {
                            total = "10";
                            et_total.setText(total);
                            showToastShort("最少发放10" + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                            return;
                        }
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(msg)) {
                        msg = "恭喜发财，大吉大利！";
                    }
                    // The service flag is the selected state of serviceLL, which flips on each tap
                    // of that row. An empty message has already been replaced by the default
                    // greeting.
                    listener.onConfirm(count, total, service, msg);
                }
                dismiss();
                break;
            case R.id.serviceLL:
                serviceLL.setSelected(!serviceLL.isSelected());
                break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        public void onConfirm(String count, String total, boolean service, String msg) {

        }
    }
}
