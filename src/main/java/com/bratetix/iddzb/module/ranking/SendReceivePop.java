/*
 * Turns a tap on one of two text rows into a position code for a caller-supplied listener, then
 * closes. onSetListener routes both rows to this pop's onClick, which passes SEND or RECEIVE to
 * the listener and then dismisses. The listener is read at tap time, so setListener may come any
 * time before; without one, a tap only closes the pop.
 */
package com.bratetix.iddzb.module.ranking;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * Drop-down of EventListFragment choosing which side of a gift ranking to show: the senders
 * (土豪榜, position 0) or the receivers (明星榜, position 1).
 */
public class SendReceivePop extends BasePopWindow {

    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.tv_receive)
    private TextView tv_receive;

    private Listener listener;

    public static final int SEND = 0;
    public static final int RECEIVE = 1;

    public SendReceivePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {
        setWidth(0.35f);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_sendreceive);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void afterOnCreate() {

    }

    @Override
    protected void onSetListener() {
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
    }

    /**
     * The choice goes to the listener, if any; the pop closes after either.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (listener != null) {
                    listener.onSelected(SEND);
                }
                break;
            case R.id.tv_receive:
                if (listener != null) {
                    listener.onSelected(RECEIVE);
                }
                break;
        }
        // Runs for every click this pop handles, whether or not a listener was set.
        dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with an empty onSelected rather than an interface, so a subclass that doesn't
     * override it ignores the choice; position is SEND (0) or RECEIVE (1).
     */
    public static class Listener {
        public void onSelected(int position) {

        }
    }
}
