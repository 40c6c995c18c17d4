/*
 * Shows a modal message dialog with a title, a body text and one confirm button, and notifies an
 * optional Listener on confirm and on every dismissal. Title, body and button label are stored and
 * then applied. Setters save the value and update the view only when it is already bound, and
 * afterOnCreate pushes any saved non-null value onto the views. Pressing confirm calls onConfirm
 * and then cancels the dialog, which dismisses it and fires onDismiss.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class TipDialog extends BaseDialog {
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle;
    private String mTip;
    private String mConfirm;

    private Listener listener;

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_tip);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
    }

    @Override
    protected void onSetListener() {
        tv_confirm.setOnClickListener(this);
        // Dismissal covers every way the dialog closes, including the confirm button's cancel(),
        // so a confirm press yields onConfirm followed by onDismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Runs for any clicked view, not only confirm, so every registered click closes the
        // dialog.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            tv_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    /**
     * Both callbacks are empty by default; subclasses override only what they need.
     */
    public static class Listener {
        public void onConfirm() {
        }

        public void onDismiss() {
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setTip(String tip) {
        this.mTip = tip;
        if (tv_content != null) {
            tv_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        this.mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
