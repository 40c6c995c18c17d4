/*
 * Shows one HBFInfo with the sender's avatar, name and word, and offers open and close buttons.
 * setHBFInfo stores the info and fills the views if they exist; otherwise afterOnCreate fills them
 * from the stored info. Open passes the info's uuid to Listener.onOpen and then closes; close only
 * dismisses.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.entity.HBFInfo;

public class RedPackDialog extends BaseDialog {
    @Inject(R.id.iv_close)
    private ImageView iv_close;
    @Inject(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Inject(R.id.tv_name)
    private TextView tv_name;
    @Inject(R.id.tv_content)
    private TextView tv_content;
    @Inject(R.id.tv_open)
    private TextView tv_open;
    private HBFInfo mHBFInfo;

    public RedPackDialog(Context context) {
        super(context);
    }

    public RedPackDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RedPackDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_redpack);
    }

    @Override
    protected void initViews() {
        // Taps outside the dialog do not close it, so the close and open buttons are the on-screen
        // ways out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener() {
        iv_close.setOnClickListener(this);
        tv_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_open:
                if (listener != null) {
                    // The uuid is read from the stored info at tap time, so the latest setHBFInfo
                    // value is used.
                    listener.onOpen(mHBFInfo.getUuid());
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (mHBFInfo != null) {
            // The avatar URL comes from NetConfig.getAvatar with the sender id and avatar time,
            // and ImageUtil loads it at 100 by 100.
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(mHBFInfo.getFromid(), mHBFInfo.getAvatartime()));
            tv_name.setText(mHBFInfo.getFromname());
            tv_content.setText(mHBFInfo.getWord());
        }
    }

    public void setHBFInfo(HBFInfo hbfInfo) {
        this.mHBFInfo = hbfInfo;
        // tv_content stands in for all three views: once it is injected, the avatar and name are
        // set as well.
        if (tv_content != null) {
            ImageUtil.showUrl(getActivity(), iv_avatar, 100, 100, NetConfig.getAvatar(hbfInfo.getFromid(), hbfInfo.getAvatartime()));
            tv_name.setText(hbfInfo.getFromname());
            tv_content.setText(hbfInfo.getWord());
        }
    }

    private Listener listener;

    public void setListener(Listener li) {
        this.listener = li;
    }

    /**
     * Receives the uuid of the shown info; the default does nothing.
     */
    public static class Listener {
        public void onOpen(String uid) {

        }
    }
}
