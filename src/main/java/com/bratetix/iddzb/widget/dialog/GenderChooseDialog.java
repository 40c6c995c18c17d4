/*
 * Bottom-anchored chooser with two options that calls onSelectedBoy or onSelectedGirl on the
 * registered Listener and then cancels itself. Setup runs through the base-dialog hooks: the
 * layout is set, the window is placed at the bottom, and click handlers are bound to the two
 * injected text views.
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

public class GenderChooseDialog extends BaseDialog implements View.OnClickListener {

    @Inject(R.id.tv_boy)
    private TextView tv_boy;

    @Inject(R.id.tv_girl)
    private TextView tv_girl;


    /**
     * Null until setListener is called; checked on every tap.
     */
    private Listener listener;

    public GenderChooseDialog(@NonNull Context context) {
        super(context);
    }

    public GenderChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected GenderChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_genderchoose);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        tv_boy.setOnClickListener(this);
        tv_girl.setOnClickListener(this);
    }

    /**
     * cancel() follows the switch, so the dialog closes on either tap even when no listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_boy:
                if (listener != null) {
                    listener.onSelectedBoy();
                }
                break;
            case R.id.tv_girl:
                if (listener != null) {
                    listener.onSelectedGirl();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Can be called before or after the dialog is shown, because the field is read at tap time.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks are empty by default, so a caller can override only the one it needs.
     */
    public static class Listener {
        public void onSelectedBoy() {

        }

        public void onSelectedGirl() {

        }

    }
}
