package com.bratetix.iddzb.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BaseDialog;
import com.bratetix.iddzb.application.inject.Inject;

/**
 * The anchor's "more" panel at the bottom of the show: switch camera, beauty, flash light and room
 * management. Taps go to the Listener; the panel only shows the state the caller passes back
 * through updateStatus. Management opens another dialog, so it closes the panel; the toggles keep
 * it open so the new state can be seen.
 */
public class AnchorMoreDialog extends BaseDialog {
    @Inject(R.id.cameraLL)
    private LinearLayout cameraLL;
    @Inject(R.id.adminLL)
    private LinearLayout adminLL;
    @Inject(R.id.beautyLL)
    private LinearLayout beautyLL;
    @Inject(R.id.iv_beauty)
    private ImageView iv_beauty;
    @Inject(R.id.lightLL)
    private LinearLayout lightLL;
    @Inject(R.id.iv_light)
    private ImageView iv_light;

    /**
     * Shown when no updateStatus call arrives before the views exist.
     */
    private boolean mBeauty = true;
    private boolean mLight = false;
    private boolean mIsFace = true;

    private Listener listener;

    public AnchorMoreDialog(Context context) {
        super(context);
    }

    public AnchorMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnchorMoreDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_anchormore);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        cameraLL.setOnClickListener(this);
        adminLL.setOnClickListener(this);
        beautyLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        updateStatus(mBeauty, mLight, mIsFace);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onClickCamera();
                }
                break;
            case R.id.adminLL:
                dismiss();
                if (listener != null) {
                    listener.onClickAdmin();
                }
                break;
            case R.id.beautyLL:
                if (listener != null) {
                    listener.onClickBeauty();
                }
                break;
            case R.id.lightLL:
                if (listener != null) {
                    listener.onClickLight();
                }
                break;
        }
    }

    /**
     * Stores the state and draws it once the views exist. The front camera has no flash light, so
     * with isface the light entry is disabled whatever light says.
     */
    public void updateStatus(boolean beauty, boolean light, boolean isface) {
        mBeauty = beauty;
        mLight = light;
        mIsFace = isface;
        if (iv_beauty == null) {
            return;
        }
        iv_beauty.setImageResource(mBeauty ? R.drawable.anchor_beauty_on2 : R.drawable.anchor_beauty_off2);
        if (mIsFace) {
            lightLL.setEnabled(false);
            iv_light.setImageResource(R.drawable.anchor_light_disable2);
        } else {
            lightLL.setEnabled(true);
            iv_light.setImageResource(mLight ? R.drawable.anchor_light_on2 : R.drawable.anchor_light_off2);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty defaults, so a caller overrides only the entries it handles.
     */
    public static class Listener {
        public void onClickCamera() {
        }

        public void onClickAdmin() {
        }

        public void onClickBeauty() {
        }

        public void onClickLight() {
        }
    }
}
