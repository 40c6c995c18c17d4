/*
 * Bottom dialog of anchor controls that reports each tap to a Listener set by the host. Camera,
 * admin and game taps call back and then dismiss the dialog. Beauty, light, gift music, beauty
 * option and mirror taps call back and leave the dialog open. The host then shows any resulting
 * change by calling the updateStatus methods, which store the state and redraw the icons. A tap on
 * parentLL dismisses without a callback.
 */
package com.bratetix.iddzb.module.room;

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

public class AnchorFunctionDialog extends BaseDialog {

    public AnchorFunctionDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public AnchorFunctionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnchorFunctionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_anchorfunction);
    }

    @Override
    protected void initViews() {

        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Inject(R.id.parentLL)
    private LinearLayout parentLL;

    @Inject(R.id.mirrorLL)
    private LinearLayout mirrorLL;

    @Inject(R.id.iv_mirror)
    private ImageView iv_mirror;

    @Inject(R.id.adminLL)
    private LinearLayout adminLL;

    @Inject(R.id.cameraLL)
    private LinearLayout cameraLL;
    @Inject(R.id.beautyLL)
    private LinearLayout beautyLL;
    @Inject(R.id.iv_beauty)
    private ImageView iv_beauty;
    @Inject(R.id.lightLL)
    private LinearLayout lightLL;
    @Inject(R.id.iv_light)
    private ImageView iv_light;
    @Inject(R.id.giftmusicLL)
    private LinearLayout giftmusicLL;
    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;
    @Inject(R.id.beautyopLL)
    private LinearLayout beautyopLL;

    @Inject(R.id.gameLL)
    private LinearLayout gameLL;

    @Inject(R.id.iv_game)
    private ImageView iv_game;

    /**
     * Initial state drawn by afterOnCreate: beauty on, light off, face mode off, gift music on,
     * mirror off. updateStatus calls made before the views exist overwrite these values, and the
     * new values are drawn then.
     */
    private boolean mBeauty = true;
    private boolean mLight = false;
    private boolean mIsFace = false;
    private boolean mMusicon = true;

    private boolean mMirroron = false;

    @Override
    protected void onSetListener() {
        parentLL.setOnClickListener(this);
        adminLL.setOnClickListener(this);
        cameraLL.setOnClickListener(this);
        beautyLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
        giftmusicLL.setOnClickListener(this);
        beautyopLL.setOnClickListener(this);
        mirrorLL.setOnClickListener(this);
        gameLL.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parentLL:
                // Closes the dialog without telling the listener.
                dismiss();
                break;
            case R.id.gameLL:
                if (listener != null) {
                    listener.onClickGame();
                }
                dismiss();
                break;
            case R.id.adminLL:
                if (listener != null) {
                    listener.onClickAdmin();
                }
                dismiss();
                break;
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onClickCamera();
                }
                dismiss();
                break;
            // These five keep the dialog open and only notify; their icons change only when the
            // host calls back into an updateStatus method.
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
            case R.id.giftmusicLL:
                if (listener != null) {
                    listener.onClickGiftMusic();
                }
                break;
            case R.id.beautyopLL:
                if (listener != null) {
                    listener.onClickBeautyOP();
                }
                break;
            case R.id.mirrorLL:
                if (listener != null) {
                    listener.onClickMirror();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Replays the stored state, so values set before the dialog was created show once its
        // views exist.
        updateStatus(mBeauty, mLight, mIsFace);
        updateStatus2(mMusicon);
        updateStatus3(mMirroron);
    }

    /**
     * Before the views are injected only the fields change, and afterOnCreate draws them later.
     * Face mode overrides light: with isface true the light row is disabled and shows the disabled
     * icon whatever light is, e.g. (true, true, true) shows beauty on and light disabled.
     */
    public void updateStatus(boolean beauty, boolean light, boolean isface) {
        mBeauty = beauty;
        mLight = light;
        mIsFace = isface;
        if (iv_beauty != null) {
            iv_beauty.setImageResource(mBeauty ? R.drawable.anchor_beauty_on2 : R.drawable.anchor_beauty_off2);
            if (!mIsFace) {
                lightLL.setEnabled(true);
                iv_light.setImageResource(mLight ? R.drawable.anchor_light_on2 : R.drawable.anchor_light_off2);
            } else {
                lightLL.setEnabled(false);
                iv_light.setImageResource(R.drawable.anchor_light_disable2);
            }
        }

    }

    public void updateStatus2(boolean musicon) {
        mMusicon = musicon;
        if (iv_giftmusic != null) {
            iv_giftmusic.setImageResource(mMusicon ? R.drawable.music_on2 : R.drawable.music_off2);
        }
    }

    public void updateStatus3(boolean mirroron) {
        mMirroron = mirroron;
        if (iv_mirror != null) {
            iv_mirror.setImageResource(mMirroron ? R.drawable.anchor_mirror_on : R.drawable.anchor_mirror_off);
        }
    }

    /**
     * A null listener is allowed, since every click path checks it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    /**
     * A class with empty methods rather than an interface, so a host overrides only the callbacks
     * it needs.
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

        public void onClickGiftMusic() {

        }

        public void onClickBeautyOP() {

        }

        public void onClickMirror() {

        }

        public void onClickGame() {

        }
    }

}
