/*
 * Bottom sheet of room management actions for one user. setUserId stores the target id with its
 * admin and ban flags and sets the two toggle labels. onShow hides the per-user rows when no id is
 * set. onClick sends each row to the Listener, or sends the chat toggle to an EventBus
 * SwitchChatEvent, and then dismisses. The labels are applied both in afterOnCreate and in
 * setUserId, so the flags can be set before or after the views exist.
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
import com.bratetix.iddzb.entity.event.SwitchChatEvent;

import org.greenrobot.eventbus.EventBus;

public class GuanliDialog extends BaseDialog implements DialogInterface.OnShowListener {
    @Inject(R.id.tv_blocklist)
    private TextView tv_blocklist;
    @Inject(R.id.tv_adminlist)
    private TextView tv_adminlist;
    @Inject(R.id.tv_setadmin)
    private TextView tv_setadmin;
    @Inject(R.id.tv_switchchat)
    private TextView tv_switchchat;
    @Inject(R.id.tv_kick)
    private TextView tv_kick;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    /**
     * Target user. When it is null, the dialog shows only the list entries and cancel (see
     * onShow).
     */
    private String mUserId;
    /**
     * Both flags choose a label text. isAdmin is also passed unchanged to onSetAdmin, so the
     * receiver decides whether to add or remove.
     */
    private boolean isAdmin;
    private boolean isBan;

    public GuanliDialog(Context context) {
        super(context);
    }

    public GuanliDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GuanliDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_room_guanli);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_setadmin.setOnClickListener(this);
        tv_adminlist.setOnClickListener(this);
        tv_blocklist.setOnClickListener(this);
        tv_switchchat.setOnClickListener(this);
        tv_kick.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        setOnShowListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Covers the case where setUserId ran before the views were injected and its null checks
        // skipped the labels.
        tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
    }

    public void setUserId(String userid, boolean isadmin, boolean isban) {
        this.mUserId = userid;
        this.isAdmin = isadmin;
        this.isBan = isban;
        // The views are null until injected, so the stored flags are applied later by
        // afterOnCreate.
        if (tv_setadmin != null) {
            tv_setadmin.setText(isAdmin ? "删除管理员" : "设为管理员");
        }
        if(tv_switchchat!=null){
            tv_switchchat.setText(isBan ? "解除禁言" : "禁言");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setadmin:
                if (listener != null) {
                    listener.onSetAdmin(mUserId, isAdmin);
                }
                dismiss();
                break;
            case R.id.tv_adminlist:
                if (listener != null) {
                    listener.onOpenAdminList();
                }
                dismiss();
                break;
            case R.id.tv_blocklist:
                if (listener != null) {
                    listener.onOpenBlockList();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // The mute toggle goes out as an event rather than through listener, so it is posted
            // even when no listener is set. The event carries only the id, not isBan.
            case R.id.tv_switchchat:
                EventBus.getDefault().post(new SwitchChatEvent(mUserId));
                dismiss();
                break;
            case R.id.tv_kick:
                if (listener != null) {
                    listener.onKickOut(mUserId);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // This runs on every show, so reusing one instance after a new setUserId call, including
        // one with null, updates which rows are visible.
        if (mUserId == null) {
            tv_setadmin.setVisibility(View.GONE);
            tv_switchchat.setVisibility(View.GONE);
            tv_kick.setVisibility(View.GONE);
        } else {
            tv_setadmin.setVisibility(View.VISIBLE);
            tv_switchchat.setVisibility(View.VISIBLE);
            tv_kick.setVisibility(View.VISIBLE);
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with empty methods, so callers override only the callbacks they need.
     */
    public static class Listener {
        public void onSetAdmin(String userid, boolean isAdmin) {
        }

        public void onOpenAdminList() {
        }

        public void onOpenBlockList() {
        }

        public void onKickOut(String userid) {
        }
    }
}
