/*
 * Shows a button gated by a countdown for one HBFInfo item. afterOnCreate reads the item's time
 * string as whole seconds and starts a countdown that writes the remaining seconds onto the
 * button, enabling it only when the countdown finishes. Tapping the enabled button hands the
 * item's uuid to the optional Listener and then closes the dialog; the close icon only closes it.
 * setHBFInfo should run before afterOnCreate, because with no item no countdown starts and the
 * button stays disabled.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.live.entity.HBFInfo;

import lib.util.CountDownTimer;

public class ServiceRedPackDialog extends BaseDialog {

    @Inject(R.id.tv_open)
    private TextView tv_open;
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    private HBFInfo mHBFInfo;
    private Listener listener;

    public ServiceRedPackDialog(Context context) {
        super(context);
    }

    public ServiceRedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ServiceRedPackDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        this.setContentView(R.layout.dialog_serviceredpack);
    }

    @Override
    protected void initViews() {
        // Outside taps do not close the dialog, so closing goes through the icon or the open
        // button instead.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        tv_open.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
                if (listener != null) {
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            tv_open.setText(mHBFInfo.getTime());
            // Integer.parseInt throws NumberFormatException if the time is not numeric. For
            // example, a time of "5" gives a 5000 ms countdown that ticks every 10 ms.
            TimerTask timerTask = new TimerTask(Integer.parseInt(mHBFInfo.getTime()) * 1000, 10);
            timerTask.start();
        }
        // Keeps the button disabled until the timer's onFinish enables it.
        tv_open.setEnabled(false);
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        this.mHBFInfo = hbfInfo;
        // tv_open is null until the views are bound, so when the item arrives earlier,
        // afterOnCreate sets the text instead.
        if (tv_open != null) {
            tv_open.setText(mHBFInfo.getTime());
        }
    }

    public void setListener(Listener li) {
        listener = li;
    }

    /**
     * A concrete class with an empty onOpen, so callers only override the callback they use.
     * onOpen receives the item's uuid even though its parameter is named uid.
     */
    public static class Listener {
        public void onOpen(String uid) {

        }
    }

    private class TimerTask extends CountDownTimer {
        /**
         * @param millisInFuture    总时间 ms
         * @param countDownInterval 时间间隔 ms
         */
        public TimerTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            tv_open.setText(mHBFInfo.getTime());
            tv_open.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: at 4999 ms left it shows 4, and from 999 ms down it
            // shows 0 until onFinish. With a 10 ms interval, the same number is redrawn many times
            // each second.
            tv_open.setText("" + (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // This is the only place the button becomes tappable again after afterOnCreate
            // disables it.
            tv_open.setText("拆");
            tv_open.setEnabled(true);
        }
    }
}
