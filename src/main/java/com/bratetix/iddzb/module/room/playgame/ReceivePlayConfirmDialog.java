/*
 * Shows an incoming play application (avatar, title, nickname) in a dialog that cannot be
 * dismissed by back or an outside tap, and turns the user's accept or refuse tap into a
 * PlayReceiveEvent posted on the default EventBus. setInfo may be called before or after the views
 * exist: before, afterOnCreate renders the info; after, setInfo renders it at once.
 */
package com.bratetix.iddzb.module.room.playgame;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.event.PlayReceiveEvent;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.entity.WanApplyInfo;

import lib.shapeview.xfer.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;

public class ReceivePlayConfirmDialog extends BaseDialog {
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;

    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Inject(R.id.tv_name)
    private TextView tv_name;

    @Inject(R.id.tv_refuse)
    private TextView tv_refuse;

    @Inject(R.id.tv_ok)
    private TextView tv_ok;

    private WanApplyInfo info;

    public ReceivePlayConfirmDialog(Context context) {
        super(context);
    }

    public ReceivePlayConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReceivePlayConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_receiveplaycomfirm);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0, Gravity.CENTER);
        // Disabling both cancel paths leaves the two buttons as the only way out, and each of them
        // posts an event.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        tv_refuse.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        PlayReceiveEvent event = new PlayReceiveEvent();
        switch (v.getId()) {
            // Only the two buttons registered in onSetListener route here, so received is always
            // set explicitly to true for ok or false for refuse.
            case R.id.tv_ok:
                event.setReceived(true);
                break;
            case R.id.tv_refuse:
                event.setReceived(false);
                break;
        }
        // The dialog is closed before the event is built. The event is filled from info, which
        // must be set before any button is clicked.
        cancel();
        event.setId(info.getId());
        event.setAvatar(info.getAvatar());
        event.setUserid(info.getUserid());
        event.setNickname(info.getNickname());
        event.setIntroduce(info.getIntroduce());
        event.setMoney(info.getMoney());
        event.setTitle(info.getTitle());
        EventBus.getDefault().post(event);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (info != null) {
            showInfo();
        }
    }

    public void setInfo(WanApplyInfo info) {
        this.info = info;
        // A null tv_title means the views are not injected yet. In that case afterOnCreate renders
        // the stored info later.
        if (tv_title != null) {
            showInfo();
        }
    }

    private void showInfo() {
        ImageUtil.showUrl(getContext(), iv_avatar, info.getAvatar());
        tv_title.setText(info.getTitle());
        tv_name.setText(info.getNickname());
    }

}
