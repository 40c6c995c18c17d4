/*
 * Popup of anchor controls for camera, beauty, light, game and music that reports taps to a
 * Listener and shows on/off icons for the current state. The four flags hold that state.
 * updateStatus can be called before or after the views exist, and afterOnCreate reapplies the
 * stored flags once they do. Only the camera row closes the popup after its tap.
 */
package com.bratetix.iddzb.widget.pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.BasePopWindow;
import com.bratetix.iddzb.application.inject.Inject;

public class AnchorMorePop extends BasePopWindow {
    /**
     * Defaults shown on first display: beauty on, light off, face mode off, music on.
     */
    private boolean mBeauty = true;
    private boolean mLight = false;
    private boolean mIsFace = false;
    private boolean mIsMusicOn = true;

    @Inject(R.id.cameraLL)
    private LinearLayout cameraLL;
    @Inject(R.id.beautyLL)
    private LinearLayout beautyLL;
    @Inject(R.id.lightLL)
    private LinearLayout lightLL;
    @Inject(R.id.musicLL)
    private LinearLayout musicLL;
    @Inject(R.id.gameLL)
    private LinearLayout gameLL;

    @Inject(R.id.iv_beauty)
    private ImageView iv_beauty;
    @Inject(R.id.iv_light)
    private ImageView iv_light;
    @Inject(R.id.iv_music)
    private ImageView iv_music;

    /**
     * Null until setListener is called; until then taps do nothing, apart from the camera row
     * still dismissing.
     */
    private Listener listener;

    public AnchorMorePop(Context context) {
        super(context);
    }

    @Override
    public void onSetAttr() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.pop_anchormore);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onSetListener() {
        cameraLL.setOnClickListener(this);
        beautyLL.setOnClickListener(this);
        lightLL.setOnClickListener(this);
        gameLL.setOnClickListener(this);
        musicLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onClickCamera();
                }
                // Only the camera row dismisses the popup; the other rows keep it open.
                dismiss();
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
            case R.id.gameLL:
                if (listener != null) {
                    listener.onClickGame();
                }
                break;
            case R.id.musicLL:
                if (listener != null) {
                    listener.onClickMusic();
                }
                break;
        }
    }

    @Override
    protected void afterOnCreate() {
        // Applies any state passed to updateStatus before the views were injected.
        updateStatus(mBeauty, mLight, mIsFace, mIsMusicOn);
    }

    public void updateStatus(boolean beauty, boolean light, boolean toface, boolean ismusicon) {
        mBeauty = beauty;
        mLight = light;
        mIsFace = toface;
        mIsMusicOn = ismusicon;

        // The views are null before creation; in that case only the flags are stored, and
        // afterOnCreate draws them later.
        if (iv_beauty != null) {
            iv_beauty.setImageResource(mBeauty ? R.drawable.room_beauty2_on
                    : R.drawable.room_beauty2_off);
            // In face mode the light row is disabled and its icon is forced off whatever mLight
            // is, so updateStatus(true, true, true, true) still shows light off.
            if (!mIsFace) {
                lightLL.setEnabled(true);
                iv_light.setImageResource(mLight ? R.drawable.room_light2_on
                        : R.drawable.room_light2_off);
            } else {
                lightLL.setEnabled(false);
                iv_light.setImageResource(R.drawable.room_light2_off);
            }
            iv_music.setImageResource(mIsMusicOn ? R.drawable.music_on : R.drawable.music_off);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Concrete class with empty methods, so callers override only the taps they care about.
     */
    public static class Listener {
        public void onClickCamera() {

        }

        public void onClickBeauty() {

        }

        public void onClickLight() {

        }

        public void onClickGame() {

        }

        public void onClickMusic() {

        }
    }
}
