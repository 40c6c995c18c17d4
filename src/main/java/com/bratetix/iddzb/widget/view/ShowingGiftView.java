package com.bratetix.iddzb.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.iddzb.R;
import com.bratetix.iddzb.config.DIR;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.live.entity.SGGInfo;

import java.io.File;

import lib.flashsupport.DisplayObject;
import lib.flashsupport.FlashGLView;
import lib.flashsupport.drawer.SpriteSheetDrawer;
import lib.flashsupport.spritesheet.SpriteSheet;

/**
 * One gift banner of the room (the rooms hold three): the sender's avatar and name, what was given
 * to whom, the gift's picture and its running count "x N". newSgginfo slides a new gift in,
 * setSgginfo bumps the count of the gift already shown, hide fades the banner out. A gift with a
 * local animation (DIR.ROOM/giftid/giftid.flajson, prepared with preloadFlash) plays it in place of
 * the picture until release.
 * <p>
 * The rooms call preloadFlash and release from their gift-sorting threads, so those two are
 * handed to the main thread, in order with the room's own posts.
 */
public class ShowingGiftView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_giftname;
    private FrameLayout giftFL;
    private ImageView iv_gift;
    private TextView tv_count;

    private FlashGLView mFlashView;
    private DisplayObject mFlashObject;
    private String mFlashGiftId;
    private boolean mHiding;

    public ShowingGiftView(Context context) {
        super(context);
        init(context);
    }

    public ShowingGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShowingGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_showinggift, this, true);
        iv_avatar = (ImageView) findViewById(R.id.iv_sgavatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_giftname = (TextView) findViewById(R.id.tv_giftname);
        giftFL = (FrameLayout) findViewById(R.id.giftFL);
        iv_gift = (ImageView) findViewById(R.id.iv_gift);
        tv_count = (TextView) findViewById(R.id.tv_sgcount);
        // Nothing to show until the first gift.
        setVisibility(INVISIBLE);
    }

    /**
     * Shows a gift that takes this banner: fills it, slides it in from the left and pops the
     * count.
     */
    public void newSgginfo(SGGInfo info) {
        if (info == null) {
            return;
        }
        animate().cancel();
        mHiding = false;
        tv_name.setText(info.getFromname());
        showGiftName(info);
        ImageUtil.showUrl(getContext(), iv_avatar, 100, 100, NetConfig.getAvatar(info.getFromid(), info.getUpdate_avatar_time()));
        boolean flash = mFlashObject != null && info.getGiftid() != null && info.getGiftid().equals(mFlashGiftId);
        if (flash) {
            iv_gift.setVisibility(INVISIBLE);
            mFlashView.setVisibility(VISIBLE);
        } else {
            iv_gift.setVisibility(VISIBLE);
            if (mFlashView != null) {
                mFlashView.setVisibility(INVISIBLE);
            }
            if (!TextUtils.isEmpty(info.getGiftimg())) {
                ImageUtil.showUrl(getContext(), iv_gift, 150, 150, NetConfig.getImageUrl(info.getGiftimg()));
            } else {
                iv_gift.setImageDrawable(null);
            }
        }
        tv_count.setText(countOf(info));

        setAlpha(1f);
        setTranslationY(0);
        setVisibility(VISIBLE);
        // Before the first layout the width is 0; the screen width then keeps it out of sight.
        int from = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setTranslationX(-from);
        animate().translationX(0).setDuration(300).setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        popCount();
                    }
                }).start();
    }

    /**
     * Updates the gift already shown (its count has grown) and pops the count.
     */
    public void setSgginfo(SGGInfo info) {
        if (info == null) {
            return;
        }
        showGiftName(info);
        tv_count.setText(countOf(info));
        if (getVisibility() != VISIBLE || mHiding) {
            animate().cancel();
            mHiding = false;
            setAlpha(1f);
            setTranslationX(0);
            setTranslationY(0);
            setVisibility(VISIBLE);
        }
        popCount();
    }

    /**
     * Fades the banner out upwards; it ends invisible and back in place for the next gift.
     */
    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate().cancel();
        mHiding = true;
        animate().alpha(0f).translationY(-getHeight() / 2f).setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mHiding = false;
                        setVisibility(INVISIBLE);
                        setAlpha(1f);
                        setTranslationY(0);
                    }
                }).start();
    }

    /**
     * Prepares the local animation of a gift before it is shown. sizeX is the width the
     * animation was made for (the size_x of its config.ini); it is scaled to the picture slot.
     * Without the animation file, or with no size, the gift's picture is shown instead.
     */
    public void preloadFlash(final String giftid, final int sizeX) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loadFlash(giftid, sizeX);
            }
        });
    }

    /**
     * Stops and drops the animation; the picture slot shows the gift's picture again.
     */
    public void release() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseFlash();
        }
        // Also queued, so that it follows any preloadFlash still waiting on the main thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                releaseFlash();
            }
        });
    }

    private void loadFlash(String giftid, int sizeX) {
        releaseFlash();
        if (TextUtils.isEmpty(giftid) || sizeX <= 0) {
            return;
        }
        String path = DIR.ROOM + giftid + "/" + giftid + ".flajson";
        if (!new File(path).exists()) {
            return;
        }
        try {
            if (mFlashView == null) {
                mFlashView = (FlashGLView) LayoutInflater.from(getContext()).inflate(R.layout.view_giftflash, giftFL, false);
                giftFL.addView(mFlashView);
            }
            int slot = giftFL.getLayoutParams().width;
            float scale = slot / (float) sizeX;
            DisplayObject displayObject = new DisplayObject();
            SpriteSheetDrawer drawer = new SpriteSheetDrawer(new SpriteSheet(path), scale).spriteLoop(true);
            displayObject.with(drawer).tween().end();
            mFlashView.addChild(displayObject);
            mFlashObject = displayObject;
            mFlashGiftId = giftid;
        } catch (Exception e) {
            // An unreadable animation: the picture is shown instead.
            mFlashObject = null;
            mFlashGiftId = null;
        }
    }

    private void releaseFlash() {
        if (mFlashView != null) {
            if (mFlashObject != null) {
                try {
                    mFlashView.removeChild(mFlashObject);
                } catch (Exception e) {
                }
            }
            mFlashView.setVisibility(INVISIBLE);
        }
        mFlashObject = null;
        mFlashGiftId = null;
        iv_gift.setVisibility(VISIBLE);
    }

    private void showGiftName(SGGInfo info) {
        String name = info.getGiftname() == null ? "" : info.getGiftname();
        if (TextUtils.isEmpty(info.getToname())) {
            tv_giftname.setText("送出" + name);
        } else {
            tv_giftname.setText("送给" + info.getToname() + " " + name);
        }
    }

    /**
     * The rooms keep the running count in attach; a gift without one shows its own count.
     */
    private static String countOf(SGGInfo info) {
        String count = info.getAttach();
        if (TextUtils.isEmpty(count)) {
            count = info.getGiftcount();
        }
        return "x" + (TextUtils.isEmpty(count) ? "1" : count);
    }

    private void popCount() {
        tv_count.animate().cancel();
        tv_count.setScaleX(1.8f);
        tv_count.setScaleY(1.8f);
        tv_count.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
    }
}
