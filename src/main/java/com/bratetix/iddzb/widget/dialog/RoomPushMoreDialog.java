/*
 * Shows a bottom-anchored room menu like RoomPullMoreDialog, with an extra entry that posts
 * ZhuboFunctionEvent. Clicks from all four entries land in one onClick, which posts the matching
 * EventBus event and then dismisses, or only dismisses for cancel. The stored mode is consulted
 * once, in afterOnCreate, so setMode must be called before that callback runs to change what is
 * shown.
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
import com.bratetix.iddzb.entity.event.GameListEvent;
import com.bratetix.iddzb.entity.event.ShowBagEvent;
import com.bratetix.iddzb.entity.event.ZhuboFunctionEvent;

import org.greenrobot.eventbus.EventBus;

public class RoomPushMoreDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.tv_anchor)
    private TextView tv_anchor;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_bag)
    private TextView tv_bag;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    /**
     * Defaults to 0, which hides the game entry.
     */
    private int mode;

    public RoomPushMoreDialog(Context context) {
        super(context);
    }

    public RoomPushMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomPushMoreDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_room_push_more);
    }

    @Override
    protected void initViews() {
        initWindow(0.85f, 0.0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_anchor.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_bag.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Unlike the pull variant, the anchor and bag entries are forced visible each time. Only
        // modes 0 to 3 are handled: 2 shows the game entry, while 0, 1 and 3 hide it. Any other
        // value, such as 5, leaves the layout's own visibility in place.
        tv_anchor.setVisibility(View.VISIBLE);
        tv_bag.setVisibility(View.VISIBLE);
        if (mode == 0) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 1) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 2) {
            tv_game.setVisibility(View.VISIBLE);

        } else if (mode == 3) {
            tv_game.setVisibility(View.GONE);

        }
    }


    @Override
    public void onClick(View v) {
        // Every event-posting case dismisses after the post, so the event is queued before the
        // dialog closes. A click from an unmatched id is ignored.
        switch (v.getId()) {
            case R.id.tv_anchor:
                EventBus.getDefault().post(new ZhuboFunctionEvent());
                dismiss();

                break;
            case R.id.tv_game:
                EventBus.getDefault().post(new GameListEvent());
                dismiss();
                break;
            case R.id.tv_bag:
                EventBus.getDefault().post(new ShowBagEvent());
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
