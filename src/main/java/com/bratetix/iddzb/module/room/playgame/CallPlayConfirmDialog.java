/*
 * Confirmation dialog for a play item carried by a ZhuboPlayEvent, showing its name twice, its
 * balance with the configured unit name, and its description. On OK it marks that same event as
 * confirmed and posts it on the default EventBus. A click on either close or OK then cancels the
 * dialog. The event may be set before or after the views are bound, because setEvent and
 * afterOnCreate each call showInfo once the views exist.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.event.ZhuboPlayEvent;

import org.greenrobot.eventbus.EventBus;

public class CallPlayConfirmDialog extends BaseDialog {
    @Inject(R.id.iv_close)
    private ImageView iv_close;

    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.tv_ok)
    private TextView tv_ok;
    @Inject(R.id.tv_balance)
    private TextView tv_balance;
    @Inject(R.id.tv_title_large)
    private TextView tv_title_large;
    @Inject(R.id.tv_intr)
    private TextView tv_intr;

    private ZhuboPlayEvent zhuboPlayEvent;

    public CallPlayConfirmDialog(Context context) {
        super(context);
    }

    public CallPlayConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CallPlayConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_callplaycomfirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.CENTER);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases end at cancel(), and close only skips the post. With a null event, OK posts
        // nothing and still closes.
        switch (v.getId()) {
            case R.id.iv_close:
                break;
            case R.id.tv_ok:
                if (zhuboPlayEvent != null) {
                    // The instance given to setEvent is flagged and reposted rather than copied,
                    // so any reference the caller kept sees confirm set as well.
                    zhuboPlayEvent.setConfirm(true);
                    EventBus.getDefault().post(zhuboPlayEvent);
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (zhuboPlayEvent != null) {
            showInfo();
        }
    }


    /**
     * tv_title serves as the sign that injection has happened. Before that, the event is only
     * stored, and afterOnCreate shows it.
     */
    public void setEvent(ZhuboPlayEvent event) {
        this.zhuboPlayEvent = event;
        if (tv_title != null) {
            showInfo();
        }
    }

    /**
     * Needs a non-null event and bound views, and each caller checks one of the two. The balance
     * is the raw value followed by the unit name, e.g. "10" plus the unit.
     */
    private void showInfo() {
        tv_title.setText(zhuboPlayEvent.getName());
        tv_title_large.setText(zhuboPlayEvent.getName());
        tv_balance.setText(zhuboPlayEvent.getBalance() + App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
        tv_intr.setText(zhuboPlayEvent.getIntr());
    }
}
