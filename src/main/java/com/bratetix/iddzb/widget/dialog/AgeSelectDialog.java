/*
 * Offers a fixed list of age bands on a wheel at the bottom of the screen and reports the chosen
 * one. IDS and AGES are parallel arrays, and the wheel's value is an index into both, so confirm
 * takes the id and the label from the same position.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * Bottom picker of the age bands of the user search. Confirm reports the band's id and its label.
 * Ids: "-1" any age, "1" 18-22, "2" 23-26, "3" 27-30, "4" 31-35, "5" over 35 (years).
 */
public class AgeSelectDialog extends BaseDialog {
    /**
     * Must keep the same length and order as AGES, because confirm reads both at one index.
     */
    private static final String[] IDS = {"-1", "1", "2", "3", "4", "5"};
    private static final String[] AGES = {"不限", "18-22岁", "23-26岁", "27-30岁", "31-35岁", "35岁以上"};

    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    @Inject(R.id.tv_confirm)
    private TextView tv_confirm;
    @Inject(R.id.np_age)
    private NumberPicker np_age;

    private Listener listener;

    public AgeSelectDialog(Context context) {
        super(context);
    }

    public AgeSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AgeSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_ageselect);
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
        // The labels are set, then the range 0 to 5 to match the six labels. Wrapping is off, so
        // the wheel stops at "不限" and at the last band.
        np_age.setDisplayedValues(AGES);
        np_age.setMinValue(0);
        np_age.setMaxValue(AGES.length - 1);
        np_age.setWrapSelectorWheel(false);
        // Starts on index 0, the "any age" band, each time the dialog is created.
        np_age.setValue(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // For example, index 2 reports the id "2" with the label "23-26岁".
                int index = np_age.getValue();
                // Without a listener, the choice is dropped and the dialog just closes.
                if (listener != null) {
                    listener.onSelected(IDS[index], AGES[index]);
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
     * An empty default, so callers override only onSelected.
     */
    public static class Listener {
        public void onSelected(String id, String age) {
        }
    }
}
