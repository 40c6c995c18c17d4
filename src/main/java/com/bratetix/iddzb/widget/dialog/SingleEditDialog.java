/*
 * Shows a modal dialog with a title, one editable text field and cancel/confirm buttons, and
 * reports the typed text or a cancellation to an optional Listener. Title, initial text and
 * confirm label can be set before or after the views exist. Each setter stores the value and
 * writes it to its view only if that view is already bound, and afterOnCreate copies any stored
 * non-null values onto the views. Either button notifies the listener first and then cancels the
 * dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class SingleEditDialog extends BaseDialog {
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.et_content)
    private EditText et_content;

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle;
    private String mTip;
    private String mConfirm;

    private Listener listener;

    public SingleEditDialog(Context context) {
        super(context);
    }

    public SingleEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SingleEditDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_singleedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches end in cancel(), so the dialog closes after confirm as well as cancel. The
        // text is read before closing, so the listener gets what was typed.
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mTitle != null) {
            tv_title.setText(mTitle);
        }
        if (mTip != null) {
            et_content.setText(mTip);
        }
        if (mConfirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }

    /**
     * Defaults are no-ops, so a caller can subclass and override only the callback it needs.
     */
    public static class Listener {
        public void onConfirm(String edit) {
        }

        public void onCancel() {
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setEditInit(String edit) {
        // Null is stored as an empty string. After this call afterOnCreate always writes the
        // field, replacing any text from the layout.
        this.mTip = edit == null ? "" : edit;
        if (et_content != null) {
            et_content.setText(mTip);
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
