/*
 * Popup offering day, week and all-time options. A tap on an option reports DAY, WEEK or ALL to
 * the registered listener, if one is set, and any click closes the popup.
 */
package com.bratetix.iddzb.module.ranking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;

public class DWAPop extends BasePopWindow {

    @Inject(R.id.tv_day)
    private TextView tv_day;
    @Inject(R.id.tv_week)
    private TextView tv_week;
    @Inject(R.id.tv_all)
    private TextView tv_all;

    private Listener listener;

    /**
     * Index values passed to Listener.onSelected.
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int ALL = 3;

    public DWAPop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(1.00f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_dwma);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        tv_all.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
    }

    /**
     * Dismisses after every click, even when no listener is set or the view matches none of the
     * cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_day:
                if (listener != null) {
                    listener.onSelected(DAY);
                }
                break;

            case R.id.tv_week:
                if (listener != null) {
                    listener.onSelected(WEEK);
                }
                break;

            case R.id.tv_all:
                if (listener != null) {
                    listener.onSelected(ALL);
                }
                break;
        }
        dismiss();
    }

    @Override
    protected void afterOnCreate() {

    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty onSelected, so callers subclass it and override only that method.
     */
    public static class Listener {
        public void onSelected(int index) {

        }
    }
}
