/*
 * Shows an update prompt with download, go and close controls, and forwards each tap to a matching
 * callback on an optional Listener. Back-press and outside-touch cancellation are turned off, and
 * no click handler closes the dialog. It therefore stays visible until the caller dismisses it.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class UpDateTip extends BaseDialog {

    @Inject(R.id.tv_go)
    private TextView tv_go;

    @Inject(R.id.tv_download)
    private TextView tv_download;
    @Inject(R.id.iv_close)
    private ImageView iv_close;


    private Listener listener;

    public UpDateTip(Context context) {
        super(context);
    }

    public UpDateTip(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpDateTip(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_updatetip);
    }

    @Override
    protected void initViews() {
        initWindow(0.75f, 0);
        // Without these, the back key or a tap outside would close the prompt without going
        // through onCancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onSetListener() {
        tv_download.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This only notifies; unlike the other dialogs here, nothing is closed, so with a null
        // listener every button does nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_download:
                if (listener != null) {
                    listener.onDownLoad();
                }
                break;
            case R.id.tv_go:
                if (listener != null) {
                    listener.onGO();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * All three callbacks default to no-ops.
     */
    public static class Listener {
        public void onCancel() {
        }

        public void onDownLoad() {

        }

        public void onGO() {

        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
