/*
 * Bottom dialog with three sliders, grind, white and red, each on a 0 to 100 scale, and every
 * progress change is forwarded to a Listener. Values given through setInfo are stored and pushed
 * into the sliders at once if they exist, or by afterOnCreate once they do.
 */
package com.bratetix.iddzb.module.room;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.SeekBar;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

public class BeautyOptionDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener {

    public BeautyOptionDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public BeautyOptionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BeautyOptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_beautyoption);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);

    }

    @Inject(R.id.sb_grind)
    private SeekBar sb_grind;
    @Inject(R.id.sb_white)
    private SeekBar sb_white;
    @Inject(R.id.sb_red)
    private SeekBar sb_red;
    /**
     * Last values from setInfo; they are truncated to int when applied, e.g. 37.9 becomes progress
     * 37.
     */
    private float nowGrind;
    private float nowWhite;
    private float nowRed;


    @Override
    protected void onSetListener() {
        sb_grind.setOnSeekBarChangeListener(this);
        sb_white.setOnSeekBarChangeListener(this);
        sb_red.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Progress is set before setMax; a SeekBar's default maximum is already 100, so a value
        // such as 80 is kept, while values outside 0 to 100 are clamped.
        sb_grind.setProgress((int) nowGrind);
        sb_grind.setMax(100);

        sb_white.setProgress((int) nowWhite);
        sb_white.setMax(100);

        sb_red.setProgress((int) nowRed);
        sb_red.setMax(100);
    }

    public void setInfo(float nowGrind, float nowWhite, float nowRed) {
        this.nowGrind = nowGrind;
        this.nowWhite = nowWhite;
        this.nowRed = nowRed;
        if (sb_grind != null) {
            sb_grind.setProgress((int) nowGrind);
            sb_grind.setMax(100);

            sb_white.setProgress((int) nowWhite);
            sb_white.setMax(100);

            sb_red.setProgress((int) nowRed);
            sb_red.setMax(100);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a change made by setInfo or afterOnCreate also reaches the
        // listener if one is already set. The int progress arrives as a float.
        switch (seekBar.getId()) {
            case R.id.sb_grind:
                if (listener != null) {
                    listener.onGrindChange(progress);
                }
                break;
            case R.id.sb_white:
                if (listener != null) {
                    listener.onWhiteChange(progress);
                }
                break;
            case R.id.sb_red:
                if (listener != null) {
                    listener.onRedChange(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Empty default methods let a host override only the sliders it cares about.
     */
    public static class Listener {
        public void onGrindChange(float value) {

        }

        public void onWhiteChange(float value) {

        }

        public void onRedChange(float value) {

        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
