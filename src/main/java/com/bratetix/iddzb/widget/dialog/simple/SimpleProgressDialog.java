/*
 * A centred progress dialog with one message line. It can be cancelled with back but not by
 * touching outside. The label is looked up with findViewById in afterOnCreate, so setMessage
 * before that point only stores the text, and afterOnCreate shows it later.
 */
package com.bratetix.iddzb.widget.dialog.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;

public class SimpleProgressDialog extends BaseDialog {

    private TextView tv_progress;
    private String mMsg;

    public SimpleProgressDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SimpleProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_simple_progress);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // tv_progress is null until this runs, and that is why setMessage checks it.
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        // If no message was set, the label keeps the text from the layout.
        if (mMsg != null) {
            tv_progress.setText(mMsg);
        }
    }

    public void setMessage(String s) {
        mMsg = s;
        if (tv_progress != null) {
            tv_progress.setText(s);
        }
    }
}
