/*
 * Full-width bottom menu with report, tv_lahei and cancel rows for one item id. setId and
 * setShowLaHei only store values. The id is read when a row is tapped and passed to the matching
 * Listener callback. The flag sets the tv_lahei row's visibility once, in afterOnCreate. Any tap
 * then cancels the dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class ReportDialog extends BaseDialog {
    @Inject(R.id.tv_lahei)
    private TextView tv_lahei;
    @Inject(R.id.tv_report)
    private TextView tv_report;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;

    private String mId;

    /**
     * Defaults to false, so the tv_lahei row stays hidden unless setShowLaHei(true) is called
     * before afterOnCreate runs. Later calls change only the field.
     */
    private boolean showLaHei = false;

    public ReportDialog(Context context) {
        super(context);
    }

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReportDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_report);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_lahei.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_report:
                if (listener != null) {
                    listener.onReport(mId);
                }
                break;
            case R.id.tv_lahei:
                if (listener != null) {
                    listener.onLaHei(mId);
                }
                break;
        }
        // This is also the only action for tv_cancel, which has no case.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (showLaHei) {
            tv_lahei.setVisibility(View.VISIBLE);
        } else {
            tv_lahei.setVisibility(View.GONE);
        }
    }

    public void setShowLaHei(boolean show) {
        this.showLaHei = show;
    }

    private Listener listener;

    public void setId(String dynamicId) {
        this.mId = dynamicId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The defaults do nothing, so a caller can handle just report or just tv_lahei.
     */
    public static class Listener {
        public void onReport(String id) {

        }

        public void onLaHei(String id) {

        }
    }
}
