/*
 * Shows a bottom-anchored room menu whose entries either post an EventBus event for some
 * subscriber to handle or just close the menu. All three entries are wired to the shared onClick,
 * which dispatches on view id and dismisses after each entry. The stored mode is read once, in
 * afterOnCreate, to decide whether the game entry is shown, so setMode only has an effect if it is
 * called before that callback runs.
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

import org.greenrobot.eventbus.EventBus;

public class RoomPullMoreDialog extends BaseDialog implements DialogInterface.OnShowListener {

    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_bag)
    private TextView tv_bag;
    @Inject(R.id.tv_cancel)
    private TextView tv_cancel;
    /**
     * Defaults to 0, which hides the game entry; see afterOnCreate for how each value maps to
     * visibility.
     */
    private int mode;

    public RoomPullMoreDialog(Context context) {
        super(context);
    }

    public RoomPullMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RoomPullMoreDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_room_pull_more);
    }

    @Override
    protected void initViews() {
        // Passes the same width factor, second argument and gravity as RoomPushMoreDialog, so the
        // two menus are laid out alike.
        initWindow(0.85f, 0.0f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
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
        // The bag entry is hidden here whatever the mode is. Of modes 0 through 7, only 2 makes
        // the game entry visible. Any other value, such as -1 or 8, matches no branch and leaves
        // tv_game as the layout declared it.
        tv_bag.setVisibility(View.GONE);
        if (mode == 0) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 1) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 2) {
            tv_game.setVisibility(View.VISIBLE);

        } else if (mode == 3) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 4) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 5) {
            tv_game.setVisibility(View.GONE);
        } else if (mode == 6) {
            tv_game.setVisibility(View.GONE);

        } else if (mode == 7) {
            tv_game.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Each event-posting case dismisses right after posting, so the event is already on the
        // default bus when the menu starts closing. A click from any other id matches no case and
        // does nothing.
        switch (v.getId()) {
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
