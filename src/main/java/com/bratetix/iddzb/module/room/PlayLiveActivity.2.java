package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.room.GiftPoolItem;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import lib.flashsupport.FlashGLView;
import lib.flashsupport.spritesheet.SpriteSheet;
import lib.plistpng.DisplayObject;
import lib.plistpng.FPSGLView;
import lib.plistpng.callback.AnimCallBack;
import lib.plistpng.drawer.SpriteSheetDrawer;
import lib.plistpng.entity.FrameInfo;
import lib.plistpng.parser.PListArray;
import lib.plistpng.parser.PListDict;
import lib.plistpng.parser.PListException;
import lib.plistpng.parser.PListParser;
import lib.util.CountDownTimer;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    private String mPushAddress;
    private String mPullAddress1;
    private final int MAXMSGCOUNT = 30;

    private int mThisMode = 2;

    private float nowWhite;
    private float nowRed;
    private float nowGrind;

    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;

    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;

    private boolean wantLive = false;
    private boolean mIsBeautyOn = true;

    @Inject(R.id.wv_game)
    private WebView wv_game;

    private KSYStreamer mPublisher;
    private ImgFilterBase mImgFilter;
    private boolean lighton = false;

    // 3 means the stream is off
    private int mode = 3;

    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;

    private ArrayList<String> mLuxPicQueue;

    private boolean isBottomGameShow = false;
    private boolean isFullGameShow = false;
    private boolean isGameAnimating = false;
    private boolean needShowGiftListWhenEnd = false;

    private class Touch implements Serializable {
        public float x;
        public float y;
        public long time;

        public Touch(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    private class GiftPlusTimeTask extends CountDownTimer {
        public GiftPlusTimeTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onStart() {
            giftplusLL.setVisibility(View.VISIBLE);
            tv_sendgif.setVisibility(View.INVISIBLE);
            tv_giftplus.setText(String.valueOf(30L));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows tenths of a second left. Example: 1500 ms left shows 15. With the 3000 ms, 100
            // ms task below, the display counts down from 30.
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100L));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity is held weakly so queued messages do not keep it alive. A message that arrives
     * after it is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PlayLiveActivity> mActivityReference;

        MyHandler(PlayLiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    private Animator.AnimatorListener mGameHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGameAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = false;
            isFullGameShow = false;
            if (mThisMode == 0) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
                // A gift list request made while the game was hiding is carried out now that the
                // game area is gone.
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
                wv_game.setVisibility(View.INVISIBLE);
            }
        }

        // A cancelled hide leaves the game marked as shown in both the bottom and the full state.
        @Override
        public void onAnimationCancel(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = true;
            isFullGameShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGameAnimating = true;
        }
    };

    private ArrayList<Touch> mTouches = new ArrayList<>();
    private float mViewsTransX = 0.0F;
    private float mWebGameTransX = 0.0F;
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean lockXY = false;
    private float MOVE_OFF_Y = 100.0F;
    private float MOVE_OFF_X = 150.0F;
    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;
    private boolean isReceiveDilaogHanding = false;
    private int selectedCount = 1;
    /**
     * Starts at 1, copied from selectedCount when the field is initialised. Later changes to
     * selectedCount do not carry over.
     */
    private int mCurrentAttach = selectedCount;
    /**
     * Three seconds with 100 ms ticks, which matches the 30 written in onStart.
     */
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000L, 100L);
    private boolean isGiftListShow = false;
    private boolean isGiftListAnimating = false;
    private int mGiftMode = 0;
    private boolean isNeedShowBottomGameWhenEnd = false;

    private Animator.AnimatorListener mGiftListShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGiftListAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = true;
            if (mThisMode == 0) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            } else if (mThisMode == 3) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            }
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // shrink the message area so it sits above the gift list
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                // Uses heights measured at animation end. The hide listener restores MATCH_PARENT
                // and zero translation.
                flylp.height = flymsgFL.getHeight() - giftRL.getHeight();
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-giftRL.getHeight());
            }
        }

        // A cancelled show leaves the list marked hidden.
        @Override
        public void onAnimationCancel(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    private Animator.AnimatorListener mGiftListHideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGiftListAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = false;
            if (mThisMode == 0) {
                // A bottom game request deferred while the list was hiding runs once the list is
                // down. This happens in modes 0 and 3 only.
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 3 && isNeedShowBottomGameWhenEnd) {
                isNeedShowBottomGameWhenEnd = false;
                showBottomGame();
            }
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 3) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0.0F);
            }
        }

        // A cancelled hide leaves the list marked shown.
        @Override
        public void onAnimationCancel(Animator animation) {
            isGiftListAnimating = false;
            isGiftListShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    /**
     * Only a successful share is counted; errors and cancels are ignored.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    private Object OperateSggLock = new Object();
    private ArrayList<GiftPoolItem> mGiftPool = new ArrayList<>();
    private boolean isSortingGift = false;
    private boolean isOpenEdit = false;
    private String mViewerCount = "0";
    private boolean hasStart = false;
    private boolean enableLocation = true;
    private boolean giftMusicOn = true;
    private MyHandler mHandler = new MyHandler(this);
    private UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
    private boolean isGiftInit = false;

    public void autoFocus() {

    }

    /**
     * Any mode other than 3 counts as streaming.
     */
    protected boolean isLiving() {
        return mode != 3;
    }

    protected boolean isFaceCamera() {
        return mPublisher.isFrontCamera();
    }

    protected void toggleLight() {
        // The flag flips before the torch call, so it holds the requested state.
        lighton = !lighton;
        if (lighton) {
            turnLightOn();
        } else {
            turnLightOff();
        }
    }

    protected void toggleCamera() {
        mPublisher.switchCamera();
    }

    protected void turnLightOn() {
        mPublisher.toggleTorch(true);
    }

    protected void turnLightOff() {
        mPublisher.toggleTorch(false);
    }

    protected void toggleBeauty() {
        mIsBeautyOn = !mIsBeautyOn;
        if (mIsBeautyOn) {
            mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);
            // The filter is read back from the manager, which relies on setFilter having left it
            // at index 0.
            mImgFilter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
            if (mImgFilter.isGrindRatioSupported()) {
                // Grind and whiten ratios are the stored values divided by 100, so 100 becomes
                // 1.0. Ruddy uses nowRed / 50 - 1, which maps 0..100 onto -1..1; for example 75
                // becomes 0.5.
                mImgFilter.setGrindRatio(nowGrind / 100.0F);
            }
            if (mImgFilter.isWhitenRatioSupported()) {
                mImgFilter.setWhitenRatio(nowWhite / 100.0F);
            }
            if (mImgFilter.isRuddyRatioSupported()) {
                mImgFilter.setRuddyRatio(nowRed / 50.0F - 1.0F);
            }
        } else {
            // Turning beauty off removes the filter. nowGrind, nowWhite and nowRed are kept and
            // reapplied on the next toggle.
            mPublisher.getImgTexFilterMgt().setFilter((ImgFilterBase) null);
        }

    }

    protected boolean isBeautyOn() {
        return mIsBeautyOn;
    }

    protected boolean isLightOn() {
        return lighton;
    }

    /**
     * mPublisher must already exist, because the address is passed to it at once.
     */
    public void setPushAddress(String pushAddress) {
        this.mPushAddress = pushAddress;
        mPublisher.setUrl(mPushAddress);
    }

    protected void startPublish() {
        // Without a push address nothing happens and wantLive is left unchanged.
        if (TextUtils.isEmpty(mPushAddress)) {
            return;
        }
        // wantLive is set even when already streaming. The stream is started only when mode is 3.
        wantLive = true;
        if (!isLiving()) {
            mPublisher.startStream();
        }
    }

    protected void stopPublish() {
        // wantLive is cleared first. The publisher is always paused, but the stream is stopped
        // only while live.
        wantLive = false;
        mPublisher.onPause();
        if (isLiving()) {
            pausePublish();
        }
    }

    protected void pausePublish() {
        mPublisher.stopStream();
        pausePlay();
        // mode becomes 3 only after the stream and playback have been stopped.
        mode = 3;
    }

    // Parses the plist sprite sheet and plays its frames on the FPS view
    private synchronized void playLuxuryPic(final String plist, final int repeat) {
        float frameWidth = 100.0F;
        float frameHeight = 100.0F;
        float maxHeight = 0.0F;
        ArrayList<FrameInfo> frameInfos = new ArrayList();
        File parent = (new File(plist)).getParentFile();
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(plist);
        } catch (IOException openException) {
            // The head of mLuxPicQueue is the entry being played. Every early exit in this method
            // drops that head, but none of them starts the next entry. Only the end callback below
            // does that.
            mLuxPicQueue.remove(0);
            return;
        }

        try {
            PListDict dict = (PListDict) PListParser.parse(inputStream);
            PListArray images = dict.getPListArray("images");
            int size = images.size();
            for (int i = 0; i < size; ++i) {
                PListDict image = images.getPListDict(i);
                // PNG paths in the plist are resolved against the plist's own directory.
                String pngpath = parent.getAbsolutePath() + "/" + image.getString("path");
                PListArray subimages = image.getPListArray("subimages");
                int size1 = subimages.size();

                for (int j = 0; j < size1; ++j) {
                    PListDict pnginfo = subimages.getPListDict(j);
                    String frame = pnginfo.getString("textureRect");
                    String sourceColorRect = pnginfo.getString("spriteOffset");
                    String sourceSize = pnginfo.getString("spriteSourceSize");
                    // Braces are stripped so "{64,80}" splits into "64" and "80". Each frame
                    // overwrites frameWidth and frameHeight, so the drawer gets the last frame's
                    // source size. With no subimages at all they stay 100 by 100.
                    sourceSize = sourceSize.replace("{", "").replace("}", "");
                    String[] sourceSizes = sourceSize.split(",");
                    frameWidth = Float.valueOf(sourceSizes[0]).floatValue();
                    frameHeight = Float.valueOf(sourceSizes[1]).floatValue();
                    FrameInfo frameInfo = new FrameInfo();
                    frame = frame.replace("{", "").replace("}", "");

                    String[] framea = frame.split(",");
                    frameInfo.x = Float.valueOf(framea[0]).floatValue();
                    frameInfo.y = Float.valueOf(framea[1]).floatValue();
                    sourceColorRect = sourceColorRect.replace("{", "").replace("}", "");
                    String[] sourceColorRects = sourceColorRect.split(",");
                    frameInfo.rotated = pnginfo.getBool("textureRotated");
                    // A rotated region swaps the third and fourth textureRect values. Example:
                    // {{10,20},{30,40}} gives width 40 and height 30 when rotated, and width 30
                    // and height 40 otherwise.
                    if (frameInfo.rotated) {
                        frameInfo.width = Float.valueOf(framea[3]).floatValue();
                        frameInfo.height = Float.valueOf(framea[2]).floatValue();
                    } else {
                        frameInfo.width = Float.valueOf(framea[2]).floatValue();
                        frameInfo.height = Float.valueOf(framea[3]).floatValue();
                    }
                    frameInfo.name = pnginfo.getString("name");
                    frameInfo.offx = Float.valueOf(sourceColorRects[0]).floatValue();
                    // This turns the offset's second value into the gap above the trimmed frame.
                    // Example: spriteSourceSize {64,80}, height 40 and spriteOffset {2,5} give
                    // offy = 80 - 40 - 5 = 35.
                    frameInfo.offy = frameHeight - frameInfo.height - Float.valueOf(sourceColorRects[1]).floatValue();
                    frameInfo.transx = 0;
                    frameInfo.png = pngpath;
                    frameInfos.add(frameInfo);
                    // maxHeight keeps the largest frameHeight minus offset y over all frames. With
                    // the example above it is 80 - 5 = 75.
                    float temph = frameHeight - Float.valueOf(sourceColorRects[1]).floatValue();
                    if (temph > maxHeight) {
                        maxHeight = temph;
                    }
                }
            }
            // Frames are ordered by FrameInfo's own ordering, not by their order in the plist.
            Collections.sort(frameInfos);
        } catch (PListException parseException) {
            mLuxPicQueue.remove(0);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    // A close failure also drops the head and returns, so nothing is drawn even
                    // though parsing succeeded.
                    mLuxPicQueue.remove(0);
                    return;
                }
            }

        }

        final DisplayObject displayObject = new DisplayObject();
        final float finalMaxHeight = maxHeight;
        SpriteSheetDrawer spriteSheetDrawer = (new SpriteSheetDrawer(finalMaxHeight, frameWidth, frameHeight, frameInfos)).spriteAnimationEndCallBack(new AnimCallBack() {
            // When the animation ends, the drawer is removed from the view. Then a new thread
            // drops the finished head and prepares whichever entry is now first.
            public void call() {
                mFPSTextureView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLuxPicQueue.remove(0);
                        if (mLuxPicQueue.size() >= 1) {
                            String id = mLuxPicQueue.get(0);
                            prepareNewLux(id);
                        }
                    }
                }).start();

            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        mFPSTextureView.addChild(displayObject);
    }

    private void playFlashPic(String plist, final int repeat, final float scale) {
        final lib.flashsupport.DisplayObject displayObject = new lib.flashsupport.DisplayObject();
        lib.flashsupport.drawer.SpriteSheetDrawer spriteSheetDrawer = (new lib.flashsupport.drawer.SpriteSheetDrawer(new SpriteSheet(plist), scale)).spriteAnimationEndCallBack(new lib.flashsupport.callback.AnimCallBack() {
            // This advances the queue the same way as playLuxuryPic, but for the Flash view.
            public void call() {
                mFlashTextureView.removeChild(displayObject);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLuxPicQueue.remove(0);
                        if (mLuxPicQueue.size() >= 1) {
                            String id = mLuxPicQueue.get(0);
                            prepareNewLux(id);
                        }
                    }
                }).start();

            }
        }).spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(spriteSheetDrawer).tween().end();
        mFlashTextureView.addChild(displayObject);
    }

    /**
     * Returns the keys in ascending numeric order of their names. Example:
     * {"10.png","2.png","1.png"} becomes 1.png, 2.png, 10.png, while string order would put 10.png
     * before 2.png. The pairwise swap loop is quadratic in the number of keys.
     */
    private String[] sortKey(Set<String> keys) {
        String[] keyarray = new String[keys.size()];
        int i = 0;
        for (String key : keys) {
            keyarray[i] = key;
            i++;
        }

        for (int m = 0; m < keyarray.length; m++) {
            for (int n = m + 1; n < keyarray.length; n++) {
                if (needChange(keyarray[m], keyarray[n])) {
                    String temp = keyarray[m];
                    keyarray[m] = keyarray[n];
                    keyarray[n] = temp;
                }
            }
        }
        return keyarray;
    }

    /**
     * Every key must be an integer, optionally with ".png". Anything else makes Integer.valueOf
     * throw NumberFormatException. Every ".png" in the name is removed, not just a trailing one.
     */
    private boolean needChange(String first, String second) {
        String firstName = first.replace(".png", "");
        String secondName = second.replace(".png", "");
        int firstNumber = Integer.valueOf(firstName);
        int secondNumber = Integer.valueOf(secondName);
        return firstNumber > secondNumber;
    }

    public void setPullAddress1(String pullAddress1) {
        mPullAddress1 = pullAddress1;
    }
}
