package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom date picker for a birthday. Confirm reports the picked day as "yyyy-MM-dd" (e.g.
 * "1995-03-08"); days after today can't be picked. The picker keeps its day between shows.
 */
public class DateDialog extends BaseDialog {
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.dp_date)
    private DatePicker dp_date;

    private Listener listener;

    public DateDialog(Context context) {
        super(context);
    }

    public DateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_date);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        dp_date.setMaxDate(today.getTimeInMillis());
        // Opens twenty years back, a likely birth year, rather than on today.
        dp_date.updateDate(today.get(Calendar.YEAR) - 20, 0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                dp_date.clearFocus();
                if (listener != null) {
                    // DatePicker months run 0..11.
                    listener.onConfirm(String.format(Locale.US, "%04d-%02d-%02d",
                            dp_date.getYear(), dp_date.getMonth() + 1, dp_date.getDayOfMonth()));
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * An empty default, so callers override only onConfirm.
     */
    public static class Listener {
        public void onConfirm(String time) {
        }
    }
}
