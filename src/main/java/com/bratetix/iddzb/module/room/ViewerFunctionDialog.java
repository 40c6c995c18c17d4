/*
 * Bottom dialog of viewer controls for a room: tapping the backdrop closes it, and the video and
 * gift-music rows report the tap to a Listener and stay open. The game row reports the tap and
 * then closes. The dialog toggles nothing itself. The caller reacts in the Listener and pushes the
 * new on/off state back through updateStatus, which redraws the two icons. Because the flags are
 * kept in fields, updateStatus may be called before the views exist, and afterOnCreate applies the
 * stored flags later.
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

public class ViewerFunctionDialog extends BaseDialog {
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    @Inject(R.id.videoLL)
    private LinearLayout videoLL;
    @Inject(R.id.giftmusicLL)
    private LinearLayout giftmusicLL;
    @Inject(R.id.gameLL)
    private LinearLayout gameLL;

    @Inject(R.id.iv_video)
    private ImageView iv_video;
    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;
    @Inject(R.id.iv_game)
    private ImageView iv_game;

    /**
     * Both flags start true, so a fresh dialog draws the "on" icons until the caller says
     * otherwise.
     */
    private boolean mVideoon = true;//默认开启观看视频
    private boolean mMusicon = true;
    private Listener listener;

    public ViewerFunctionDialog(Context context) {
        super(context, R.style.giftdialog);
    }

    public ViewerFunctionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ViewerFunctionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_viewerfunction);
    }

    @Override
    protected void initViews() {
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        parentLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
        giftmusicLL.setOnClickListener(this);
        gameLL.setOnClickListener(this);
    }

    /**
     * With no listener set, each row does nothing except gameLL, which still dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parentLL:
                dismiss();
                break;
            case R.id.videoLL:
                if (listener != null) {
                    listener.onClickVideo();
                }
                break;
            case R.id.giftmusicLL:
                if (listener != null) {
                    listener.onClickGiftMusic();
                }
                break;
            case R.id.gameLL:
                if (listener != null) {
                    listener.onClickGame();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Reapplies flags saved by an updateStatus call made while the injected icons were still
        // null. For example, updateStatus(false, true) before showing leaves video_off2 and
        // music_on2 drawn here.
        updateStatus(mVideoon, mMusicon);
    }

    /**
     * Stores both flags first, so the null checks below skip only the redraw and never lose the
     * state.
     */
    public void updateStatus(boolean videoon, boolean musicon) {
        mVideoon = videoon;
        mMusicon = musicon;
        if (iv_giftmusic != null) {
            iv_giftmusic.setImageResource(mMusicon ? R.drawable.music_on2 : R.drawable.music_off2);
        }
        if (iv_video != null) {
            iv_video.setImageResource(mVideoon ? R.drawable.video_on2 : R.drawable.video_off2);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A plain class with empty bodies rather than an interface, so a caller overrides only the
     * callbacks it needs.
     */
    public static class Listener {
        public void onClickVideo() {

        }

        public void onClickGiftMusic() {

        }

        public void onClickGame() {

        }
    }
}
