/*
 * Bottom-anchored picker offering three relationship-status options; each tap hands a fixed label
 * string to the registered Listener and then closes the dialog. Setup runs through the overridden
 * base-dialog hooks: the layout is set, the window is placed at the bottom, and click handlers are
 * bound to the three injected text views. If no listener is set, a tap only closes the dialog.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class EmotionChooseDialog extends BaseDialog implements View.OnClickListener {
    @Inject(R.id.tv_secret)
    private TextView tv_secret;
    @Inject(R.id.tv_single)
    private TextView tv_single;
    @Inject(R.id.tv_love)
    private TextView tv_love;

    /**
     * Null until setListener is called, and read at click time, so a listener set after the dialog
     * is shown still receives selections.
     */
    private Listener listener;

    public EmotionChooseDialog(@NonNull Context context) {
        super(context);
    }

    public EmotionChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected EmotionChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_emotionchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_secret.setOnClickListener(this);
        tv_single.setOnClickListener(this);
        tv_love.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Callers get the label text, not the view id, so editing a string in this switch changes what
     * callers receive. cancel() runs after every branch, so the dialog closes whether or not a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_secret:
                if (listener != null) {
                    listener.onSelected("保密");
                }
                break;
            case R.id.tv_single:
                if (listener != null) {
                    listener.onSelected("单身贵族");
                }
                break;
            case R.id.tv_love:
                if (listener != null) {
                    listener.onSelected("蜜恋");
                }
                break;
        }
        cancel();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with an empty method rather than an interface, so callers subclass it and
     * override onSelected.
     */
    public static class Listener {
        public void onSelected(String select) {

        }
    }
}
