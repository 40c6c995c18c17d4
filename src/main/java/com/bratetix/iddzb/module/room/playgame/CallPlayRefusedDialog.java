/*
 * Notice dialog built from a WanRefuseInfo that shows its title and its money followed by the
 * configured balance unit, and both buttons simply cancel it. The info may arrive before or after
 * the views are bound: setInfo covers the late case and afterOnCreate the early one.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.live.entity.WanRefuseInfo;

public class CallPlayRefusedDialog extends BaseDialog {
    @Inject(R.id.iv_close)
    private ImageView iv_close;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_ok)
    private TextView tv_ok;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;

    private WanRefuseInfo zhuboPlayEvent;

    public CallPlayRefusedDialog(Context context) {
        super(context);
    }

    public CallPlayRefusedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CallPlayRefusedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_callplayrefused);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.CENTER);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither case has its own action; the switch only lists the ids, and every click ends in
        // cancel().
        switch (v.getId()) {
            case R.id.iv_close:
                break;
            case R.id.tv_ok:
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (zhuboPlayEvent != null) {
            showInfo();
        }
    }


    /**
     * Shows the info at once only when tv_title is already injected; otherwise afterOnCreate picks
     * up the stored info.
     */
    public void setInfo(WanRefuseInfo event) {
        this.zhuboPlayEvent = event;
        if (tv_title != null) {
            showInfo();
        }
    }

    /**
     * Expects non-null info and bound views. The money is shown as the raw value plus the unit
     * name.
     */
    private void showInfo() {
        tv_title.setText(zhuboPlayEvent.getTitle());
        tv_balance.setText(zhuboPlayEvent.getMoney() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
    }
}
