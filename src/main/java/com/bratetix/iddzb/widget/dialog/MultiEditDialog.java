/*
 * Confirm-or-cancel dialog with a title and an editable text field. The setters store the title,
 * initial text and confirm label, and write them to the views if the views already exist.
 * afterOnCreate writes the stored non-null values once the views are ready. On confirm, the
 * current text goes to Listener.onConfirm, and any click then cancels the dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class MultiEditDialog extends BaseDialog {
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.et_content)
    private EditText et_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    public MultiEditDialog(Context context) {
        super(context);
    }

    public MultiEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MultiEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_multiedit);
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
    protected void afterOnCreate(Bundle savedInstanceState) {
        // A null field means its setter was never called, so the layout's own text is kept.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
        }
        // Runs for both buttons. Cancel closes without a callback, and confirm closes right after
        // the listener returns.
        cancel();
    }

    private Listener listener;
    private String mTitle;
    private String mTip;
    private String mConfirm;

    public void setTitle(String title) {
        this.mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setEditInit(String tip) {
        // Null becomes an empty string, so setEditInit(null) clears the layout's text instead of
        // keeping it, both now and in afterOnCreate.
        this.mTip = tip == null ? "" : tip;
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

    public static class Listener {
        public void onConfirm(String edit) {

        }
    }
}
