/*
 * Popup menu with chat, gift and close entries whose layout depends on the mode given at
 * construction; every tap closes the popup and then calls the matching Listener method.
 */
package com.bratetix.iddzb.widget.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;

public class RoomGameMorePop extends BasePopWindow {
    public static final int MODE_1 = 0;
    public static final int MODE_2 = 1;
    @Inject(R.id.tv_chat)
    private TextView tv_chat;
    @Inject(R.id.tv_gift)
    private TextView tv_gift;
    @Inject(R.id.tv_close)
    private TextView tv_close;

    private Listener listener;
    /**
     * Read in onSetContentView, so it can only be set through the constructor; any value other
     * than MODE_1 or MODE_2 sets no layout.
     */
    private int mode = MODE_1;

    public RoomGameMorePop(Context context) {
        super(context);
    }

    public RoomGameMorePop(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        if (mode == MODE_1) {
            setContentView(R.layout.pop_roomgamemmore);
        } else if (mode == MODE_2) {
            setContentView(R.layout.pop_roomgamemmore2);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        // Both layouts are expected to contain all three ids, since they are wired here whichever
        // mode was chosen.
        tv_chat.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is already closing when the listener runs.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_gift:
                if (listener != null) {
                    listener.onGift();
                }
                break;
            case R.id.tv_chat:
                if (listener != null) {
                    listener.onChat();
                }
                break;
            case R.id.tv_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
        }
    }


    @Override
    protected void afterOnCreate() {

    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods; a caller overrides only what it handles.
     */
    public static class Listener {
        public void onGift() {

        }

        public void onChat() {

        }

        public void onClose() {

        }
    }
}
