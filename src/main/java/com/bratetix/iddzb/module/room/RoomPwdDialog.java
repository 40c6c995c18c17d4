package com.bratetix.iddzb.module.room;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * Single-field input dialog. Neither button dismisses it, and back and outside touches are
 * disabled, so the caller's listener must close it.
 */
public class RoomPwdDialog extends BaseDialog {
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.et_content)
    private EditText et_content;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;

    private String mTitle; //标题
    private String mTip; //输入框默认显示内容
    private String mConfirm;

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * A class with empty default methods, so callers override only the callbacks they need.
     */
    public static class Listener {
        public void onConfirm(String edit) {

        }

        public void onCancel() {
        }
    }


    /**
     * Creates a dialog window that uses the default dialog theme.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     * Context should be an Activity
     *
     * @param context the context in which the dialog should run
     */
    public RoomPwdDialog(Context context) {
        super(context);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     * Context should be an Activity
     *
     * @param context    the context in which the dialog should run
     * @param themeResId a style resource describing the theme to use for the
     *                   window
     */
    public RoomPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomPwdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_singleedit);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0);
        // With both disabled, the only way out is a button, through the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    // Passed exactly as typed; the text may be empty and is not trimmed.
                    listener.onConfirm(et_content.getText().toString());
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Setters may run before views are injected. Their stored values are applied here; later
        // calls write to the views directly.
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

    public void setTitle(String title) {
        mTitle = title;
        if (tv_title != null) {
            tv_title.setText(mTitle);
        }
    }

    public void setEditInit(String tip) {
        // A null tip becomes "" and is still applied, clearing earlier text. Null titles and
        // confirm labels are skipped instead.
        mTip = tip == null ? "" : tip;
        if (et_content != null) {
            et_content.setText(mTip);
        }
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (tv_confirm != null) {
            tv_confirm.setText(mConfirm);
        }
    }
}
