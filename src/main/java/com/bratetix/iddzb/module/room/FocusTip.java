/*
 * Shows a full-width dialog at the bottom of the screen with the avatar, nickname and signature of
 * the user in a RoomInfo. Tapping the follow text posts a FocusRoomerEvent with event code 0 on
 * the default EventBus and then dismisses. setInfo must be called with a non-null RoomInfo before
 * the dialog is created, because afterOnCreate reads mRoomInfo without a check. Calling setInfo
 * after creation re-renders the views directly.
 */
package com.bratetix.iddzb.module.room;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.FocusRoomerEvent;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.ImageUtil;

import lib.shapeview.xfer.XfermodeImageView;

import org.greenrobot.eventbus.EventBus;

public class FocusTip extends BaseDialog {
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_summry)
    private TextView tv_summry;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    private RoomInfo mRoomInfo;

    public FocusTip(Context context) {
        super(context, R.style.giftdialog);
    }


    public FocusTip(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FocusTip(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_foucsanchor);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_follow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base dialog's click handling runs first; only the follow view is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_follow:
                // The dialog does not follow anyone itself; whatever subscribes to
                // FocusRoomerEvent acts on the posted event.
                FocusRoomerEvent event = new FocusRoomerEvent();
                event.setEvent(0);
                EventBus.getDefault().post(event);
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        //初始化图标
        ImageUtil.showUrl(getContext(), iv_avatar, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
        tv_nick.setText(mRoomInfo.getNickname());
        // An empty or null signature hides the summary line with GONE, so it takes no space,
        // rather than leaving a blank row.
        if (TextUtils.isEmpty(mRoomInfo.getGxqm())) {
            tv_summry.setVisibility(View.GONE);
        } else {
            tv_summry.setVisibility(View.VISIBLE);
            tv_summry.setText(mRoomInfo.getGxqm());
        }
    }

    public void setInfo(RoomInfo roomInfo) {
        this.mRoomInfo = roomInfo;
        // iv_avatar stays null until the views are injected; in that case only the field is
        // stored, and afterOnCreate renders it later.
        if (iv_avatar != null) {
            ImageUtil.showUrl(getContext(), iv_avatar, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            tv_nick.setText(mRoomInfo.getNickname());
            if (TextUtils.isEmpty(mRoomInfo.getGxqm())) {
                tv_summry.setVisibility(View.GONE);
            } else {
                tv_summry.setVisibility(View.VISIBLE);
                tv_summry.setText(mRoomInfo.getGxqm());
            }
        }
    }

}
