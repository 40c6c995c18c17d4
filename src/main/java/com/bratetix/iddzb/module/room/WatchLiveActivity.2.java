package com.bratetix.iddzb.module.room;

import android.animation.Animator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.room.GiftPoolItem;
import com.bratetix.live.BaseConnectActivity;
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

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
 
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;//飞屏所在的FrameLayout
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;//礼物列表
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;//底部游戏显示按钮
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;//显示礼物列表按钮
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;//上下滑动的图标
    private int mBottomGameHeight;
    @Inject(R.id.fpsview)
    private FPSGLView mFPSTextureView;//豪华礼物的播放View
    private ArrayList<String> mLuxPicQueue;
    @Inject(R.id.wv_game)
    private WebView wv_game;//游戏显示webview
    private int mThisMode = 2;
    private int mThisMode1 = 0;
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
            // This counter starts at 30 in onStart. With a 3000 ms run and 100 ms ticks it counts
            // in tenths of a second, for example 2500 ms shows 25.
            tv_giftplus.setText(String.valueOf(millisUntilFinished / 100L));
        }

        @Override
        public void onFinish() {
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler holds the activity only weakly, so pending messages do not keep it alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WatchLiveActivity> mActivityReference;

        MyHandler(WatchLiveActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WatchLiveActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * Listener for the game panel's show animation. On end the flags mark the panel as shown; on
     * cancel they mark it as hidden again.
     */
    private Animator.AnimatorListener mGameShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isGameAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = true;
            isFullGameShow = true;
            if (mThisMode == 0) {
                if (mThisMode1 == 1) {
                    iv_room_gift.setVisibility(View.GONE);
                    iv_bottomgame.setVisibility(View.GONE);
                } else if (mThisMode1 == 2 || mThisMode1 == 0) {
                    iv_room_gift.setVisibility(View.VISIBLE);
                    iv_bottomgame.setVisibility(View.GONE);
                }
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                // The fly-message layer is shrunk by the panel height and shifted up so it sits
                // above the panel. The new height is based on the current height, so it is reduced
                // again each time this runs without a hide in between.
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == 6) {
                if (mThisMode1 == 1) {
                    iv_room_gift.setVisibility(View.GONE);
                    iv_bottomgame.setVisibility(View.GONE);
                } else if (mThisMode1 == 2 || mThisMode1 == 0) {
                    iv_room_gift.setVisibility(View.VISIBLE);
                    iv_bottomgame.setVisibility(View.GONE);
                }
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                wv_game.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = flymsgFL.getHeight() - mBottomGameHeight;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-mBottomGameHeight);
            } else if (mThisMode == 7) {
                wv_game.setVisibility(View.VISIBLE);
            }
        }

        // A cancelled show leaves the panel counted as hidden.
        @Override
        public void onAnimationCancel(Animator animation) {
            isGameAnimating = false;
            isBottomGameShow = false;
            isFullGameShow = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGameAnimating = true;
        }
    };
    //游戏面板消失的动画监听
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
                // Hiding undoes the show: full height and no shift.
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
                // A gift list request that arrived during the game animation is shown only after
                // the panel has hidden. The flag is cleared before the call so the request runs
                // once.
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 3) {
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
            } else if (mThisMode == 7) {
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }
                wv_game.setVisibility(View.INVISIBLE);
            } else if (mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
                if (needShowGiftListWhenEnd) {
                    needShowGiftListWhenEnd = false;
                    showGiftList();
                }

                wv_game.setVisibility(View.INVISIBLE);
            }
        }

        // A cancelled hide leaves the panel counted as shown.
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
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean lockXY = false;
    private float MOVE_OFF_Y = 100.0F;
    private float MOVE_OFF_X = 150.0F;
    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;
    private int selectedCount = 1;
    /**
     * Field initializers run in order, so this takes selectedCount's value of 1.
     */
    private int mCurrentAttach = selectedCount;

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


            // The layout below applies only in modes 2, 0, 1 and 6. In modes 0 and 6 the gift
            // button is swapped for the game button while the list is open.
            if (mThisMode == 0) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            } else if (mThisMode == 6) {
                iv_room_gift.setVisibility(View.GONE);
                iv_bottomgame.setVisibility(View.VISIBLE);
            }

            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_down);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                // The layer is shrunk and shifted by the gift list's current height, in the same
                // way the game panel does it.
                flylp.height = flymsgFL.getHeight() - giftRL.getHeight();
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(-giftRL.getHeight());
            }
        }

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
                // A pending request to show the bottom game is handled only in modes 0, 3, 7 and
                // 6. In other modes the flag stays set.
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 3) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 7) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            } else if (mThisMode == 6) {
                if (isNeedShowBottomGameWhenEnd) {
                    isNeedShowBottomGameWhenEnd = false;
                    showBottomGame();
                }
            }
            // showBottomGame has already been called by this point, before the fly-message layer
            // is restored below.
            if (mThisMode == 2 || mThisMode == 0 || mThisMode == 1 || mThisMode == 6) {
                iv_touch.setImageResource(R.drawable.room_arrow_up);
                ViewGroup.LayoutParams flylp = flymsgFL.getLayoutParams();
                flylp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                flymsgFL.setLayoutParams(flylp);
                flymsgFL.setTranslationY(0);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled hide leaves the gift list counted as shown.
            isGiftListAnimating = false;
            isGiftListShow = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isGiftListAnimating = true;
        }
    };

    private boolean isVideoOn = true;

    /**
     * Only a completed share is counted; errors and cancels are ignored.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            addShareCount();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {}

        @Override
        public void onCancel(SHARE_MEDIA share_media) {}
    };

    private final int MAXMSGCOUNT;
    private Object OperateSggLock;
    private long activityCreateTime;
    private ArrayList<GiftPoolItem> mGiftPool;
    private boolean isSortingGift;
    private boolean isOpenEdit;
    private boolean needRestoreBottomGame;
    private String mViewerCount;
    private boolean giftMusicOn;
    private MyHandler mHandler;
    private UMShareListener mUMShareListener;
    private boolean isGiftInit;

    public WatchLiveActivity() {
        MAXMSGCOUNT = 30;
        OperateSggLock = new Object();
        activityCreateTime = 0L;
        mGiftPool = new ArrayList<>();
        isSortingGift = false;
        isOpenEdit = false;
        needRestoreBottomGame = false;
        mViewerCount = "0";
        giftMusicOn = true;
        mHandler = new MyHandler(this);
        // A second share listener with the same behaviour as mShareListener: it counts only
        // completed shares.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                addShareCount();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {}

            @Override
            public void onCancel(SHARE_MEDIA share_media) {}
        };
        isGiftInit = false;
    }

    /**
     * Plays one sprite-sheet animation from a plist. The path at the head of mLuxPicQueue is the
     * one being played, so every exit that abandons playback removes that head, and a finished
     * animation removes it and starts the next one.
     */
    private synchronized void playLuxuryPic(String plist, int repeat) {
        // These default to 100 when the plist has no frames. Otherwise they end up holding the
        // sprite source size of the last frame read, and that size is passed to SpriteSheetDrawer.
        float x = 100.0F;
        float y = 100.0F;
        float maxGirlHeight = 0;
        ArrayList<FrameInfo> frameInfoList = new ArrayList<>();
        // Each image "path" in the plist is resolved against the directory that holds the plist
        // file.
        File rootDir = new File(plist).getParentFile();
        InputStream inputStream = null;
        try {
            // If the file cannot be opened, its entry is dropped from the queue so the head never
            // stays stuck on an unreadable plist.
            inputStream = new FileInputStream(plist);
        } catch (IOException e) {
            mLuxPicQueue.remove(0);
            return;
        }
        try {
            PListDict dict = (PListDict) PListParser.parse(inputStream);
            PListArray images = dict.getPListArray("images");
            int imagesSize = images.size();
            for (int i = 0; i < imagesSize; i++) {
                PListDict image = images.getPListDict(i);
                String pngpath = rootDir.getAbsolutePath() + "/" + image.getString("path");

                PListArray subimages = image.getPListArray("subimages");
                int subimagesSize = subimages.size();
                for (int j = 0; j < subimagesSize; j++) {
                    PListDict pnginfo = subimages.getPListDict(j);
                    String frame = pnginfo.getString("textureRect");
                    String sourceColorRect = pnginfo.getString("spriteOffset");

                    String sourceSize = pnginfo.getString("spriteSourceSize");
                    // Size strings look like "{w,h}". The braces are stripped, then the string is
                    // split on commas, so index 0 is the width and index 1 is the height.
                    sourceSize = sourceSize.replace("{", "");
                    sourceSize = sourceSize.replace("}", "");
                    String[] sourceSizeArr = sourceSize.split(",");
                    x = Float.valueOf(sourceSizeArr[0]);
                    y = Float.valueOf(sourceSizeArr[1]);

                    FrameInfo frameInfo = new FrameInfo();
                    // textureRect has the form "{{x,y},{w,h}}". With the braces removed it becomes
                    // "x,y,w,h", so indexes 0 and 1 are the position and 2 and 3 are the size.
                    frame = frame.replace("{", "");
                    frame = frame.replace("}", "");
                    String[] framea = frame.split(",");
                    frameInfo.x = Float.valueOf(framea[0]);
                    frameInfo.y = Float.valueOf(framea[1]);


                    sourceColorRect = sourceColorRect.replace("{", "");
                    sourceColorRect = sourceColorRect.replace("}", "");
                    String[] sourceColorRectArr = sourceColorRect.split(",");
                    frameInfo.rotated = pnginfo.getBool("textureRotated");
                    // A rotated texture is stored turned on its side in the sheet, so its width
                    // and height are swapped.
                    if (frameInfo.rotated) {
                        frameInfo.width = Float.valueOf(framea[3]);
                        frameInfo.height = Float.valueOf(framea[2]);
                    } else {
                        frameInfo.width = Float.valueOf(framea[2]);
                        frameInfo.height = Float.valueOf(framea[3]);
                    }

                    frameInfo.name = pnginfo.getString("name");
                    frameInfo.offx = Float.valueOf(sourceColorRectArr[0]);
                    // This moves the offset to measure from the bottom. For example, with source
                    // height 300, frame height 120 and spriteOffset y 20, offy is 300 - 120 - 20 =
                    // 160.
                    frameInfo.offy = y - frameInfo.height - Float.valueOf(sourceColorRectArr[1]);
                    frameInfo.transx = 0;

                    frameInfo.png = pngpath;
                    frameInfoList.add(frameInfo);


                    // With the same numbers, girlH is 300 - 20 = 280.
                    float girlH = y - Float.valueOf(sourceColorRectArr[1]);
                    if (girlH > maxGirlHeight) {//记录最大的高度，用于以底部对齐
                        maxGirlHeight = girlH;
                    }

                }
            }
            // Frames are ordered by FrameInfo's natural ordering, not by their order in the plist.
            Collections.sort(frameInfoList);
        } catch (PListException e) {
            // A parse failure drops the queue head in the same way as an open failure.
            mLuxPicQueue.remove(0);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A failure to close also drops the head. The return in finally leaves the
                    // method before any drawing is set up.
                    mLuxPicQueue.remove(0);
                    return;
                }
            }
        }


        final DisplayObject displayObject = new DisplayObject();
        SpriteSheetDrawer spriteSheetDrawer = new SpriteSheetDrawer(
                maxGirlHeight, x, y, frameInfoList)
                .spriteAnimationEndCallBack(new AnimCallBack() {
                    @Override
                    public void call() {
                        mFPSTextureView.removeChild(displayObject);
                        //处理队列里面的动画
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mLuxPicQueue.remove(0);
                                // The next entry starts only if one is still queued after the
                                // finished one is removed.
                                if (mLuxPicQueue.size() >= 1) {
                                    String id = mLuxPicQueue.get(0);
                                    prepareNewLux(id);
                                }
                            }
                        }).start();
                    }
                })
                .spriteLoopNum(repeat)
                .spriteLoop(false);

        displayObject.with(spriteSheetDrawer)
                .tween()
                .end();
        mFPSTextureView.addChild(displayObject);
    }

}
