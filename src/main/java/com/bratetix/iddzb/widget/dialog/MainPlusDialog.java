/*
 * Full-width bottom menu offering picture, video and live options. onClick forwards the chosen
 * option to an optional Listener, and then the dialog closes. closeLL has no case of its own; it
 * closes the dialog through the shared dismiss at the end of onClick.
 */
package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class MainPlusDialog extends BaseDialog {
    @Inject(R.id.closeLL)
    private LinearLayout closeLL;
    @Inject(R.id.picLL)
    private LinearLayout picLL;
    @Inject(R.id.videoLL)
    private LinearLayout videoLL;
    @Inject(R.id.liveLL)
    private LinearLayout liveLL;

    public MainPlusDialog(Context context) {
        super(context);
    }

    public MainPlusDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MainPlusDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_mainplus);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        closeLL.setOnClickListener(this);
        picLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        liveLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picLL:
                if (listener != null) {
                    listener.onTakePicSelected();
                }
                break;
            case R.id.videoLL:
                if (listener != null) {
                    listener.onTakeVideoSelected();
                }
                break;
            case R.id.liveLL:
                if (listener != null) {
                    listener.onPlayLiveSelected();
                }
                break;
        }
        // Reached for every registered view, so each choice and the close row all end the dialog.
        // With no listener, a choice only dismisses.
        dismiss();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Optional; it is null-checked before every callback.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods let callers override only the options they handle.
     */
    public static class Listener {
        public void onTakePicSelected() {
        }

        public void onTakeVideoSelected() {
        }

        public void onPlayLiveSelected() {
        }
    }
}
