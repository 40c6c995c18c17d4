/*
 * Two-button confirmation dialog that reports a close or continue choice to a Listener and then
 * cancels itself. Choosing close disables the close button and choosing continue enables it again.
 * That enabled state stays on the view if the same instance is shown again.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class FinishLiveDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_close)
    private TextView tv_close;

    @Inject(R.id.tv_continue)
    private TextView tv_continue;


    private Listener mListener;

    public FinishLiveDialog(@NonNull Context context) {
        // The one-argument constructor applies the CommonDialog style; the two-argument one lets
        // callers choose another theme.
        super(context, R.style.CommonDialog);
    }

    public FinishLiveDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected FinishLiveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_finishlive);
    }

    @Override
    protected void initViews() {
        // Uses the initWindow overload with no gravity argument, unlike the bottom-anchored
        // dialogs.
        initWindow(1, 0.00f);
    }

    @Override
    protected void onSetListener() {
        tv_close.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * The close button's enabled state changes only when a listener is set; without one, either
     * tap just cancels the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                if (mListener != null) {
                    mListener.onClose();
                    tv_close.setEnabled(false);
                }
                break;
            case R.id.tv_continue:
                if (mListener != null) {
                    mListener.onContinue();
                    tv_close.setEnabled(true);
                }
                break;
        }
        cancel();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public static class Listener {
        public void onClose() {

        }

        public void onContinue() {

        }
    }
}
