package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * Question dialog with a cancel and a confirm button. A button reports onConfirm or onCancel and
 * then closes the dialog; the back key and a touch outside (when the dialog allows them) count as
 * cancel. onDismiss follows every close. Texts set before the dialog is first shown are applied in
 * afterOnCreate.
 */
public class ConfirmDialog extends BaseDialog {
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle;
    private String mTip;
    private String mConfirm;
    private String mCancel;

    private Listener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        // Back key or outside touch: the same answer as the cancel button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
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
        // The listener is read before closing: onDismiss of a reused dialog may set a new one.
        Listener current = listener;
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (current != null) {
                    current.onConfirm();
                }
                break;
            case R.id.tv_cancel:
                if (current != null) {
                    current.onCancel();
                }
                break;
        }
        // dismiss, not cancel, so a button answer is not reported a second time as a cancel.
        dismiss();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A null text keeps the layout's default.
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            tv_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
        if (mCancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    /**
     * Empty defaults, so callers override only the answers they handle.
     */
    public static class Listener {
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onDismiss() {
        }
    }

    /**
     * Each setter takes effect at once if the views exist, otherwise in afterOnCreate.
     */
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

    public void setCancel(String cancel) {
        this.mCancel = cancel;
        if (tv_cancel != null) {
            tv_cancel.setText(mCancel);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
