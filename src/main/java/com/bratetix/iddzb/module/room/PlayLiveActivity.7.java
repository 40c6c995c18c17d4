package com.bratetix.iddzb.module.room;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.tencent.smtt.sdk.WebView;
import java.io.Serializable;
import java.util.ArrayList;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private int mThisMode = 2;//0 底部游戏 1 全屏游戏 2 无游戏 3 半屏游戏
    private float downX;
    private float downY;
    private RoomInfo mRoomInfo;
    @Inject(R.id.wv_game)
    private WebView wv_game;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;


    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;

    private int mBottomGameHeight;
    private int mFullGameTouchHeight;//全屏游戏的非触摸区域
    private boolean isBottomGameShow = false;
    private boolean isFullGameShow = false;
    private boolean isGameAnimating = false;
    private boolean needShowGiftListWhenEnd = false;//半屏游戏显示中点击礼物时，需要在游戏关闭后显示礼物列表

    /**
     * Samples of the current gesture. The completion methods compare only the first and last,
     * except for the step-by-step direction check.
     */
    private ArrayList<Touch> mTouches = new ArrayList<>();

    private float mViewsTransX = 0;
    private float mWebGameTransX = 0;

    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean lockXY = false;
    /**
     * Both thresholds are raw pixels compared with MotionEvent coordinates; they are not scaled by
     * density.
     */
    private float MOVE_OFF_Y = 100;
    private float MOVE_OFF_X = 150;


    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;
    private boolean isGiftListShow = false;
    private String mGiftUserId;
    private int mGiftMode = 0;//0 点击礼物


    /**
     * Picks the mode from the room data. A non-empty bottom_url wins even when game_url is also
     * set. Otherwise game_url with an empty bottom_url_height gives mode 1, game_url with a height
     * gives mode 3, and no URL gives mode 2.
     */
    private void checkGame() {
        if (hasBottomGame()) {
            mThisMode = 0;
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            gameFL.setVisibility(View.VISIBLE);
            wv_game.setVisibility(View.VISIBLE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_room_gift.setVisibility(View.VISIBLE);
            String height = mRoomInfo.getBottom_url_height();
            // bottom_url_height must be a number string here, or Float.valueOf throws.
            float scale = Float.valueOf(height);
            // The height is a fraction of screen width: 1080 px wide at 0.5 gives 540 px.
            mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
            ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
            lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
            lp1.height = mBottomGameHeight;
            gameFL.setLayoutParams(lp1);
            ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
            lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
            lp2.height = mBottomGameHeight;
            wv_game.setLayoutParams(lp2);
            wv_game.loadUrl(mRoomInfo.getBottom_url());

            // Park the frame one game height below its shown position and mark it hidden, so
            // showBottomGame passes its guard and slides it up to 0.
            isBottomGameShow = false;
            gameFL.setTranslationY(mBottomGameHeight);
            gameFL.setTranslationX(0);
            if (isGiftListShow) {
                hideGiftListShowBottomGame();
            } else {
                showBottomGame();
            }
        } else if (hasFullGame()) {
            String height = mRoomInfo.getBottom_url_height();
            if (TextUtils.isEmpty(height)) {
                mThisMode = 1;
                fullgameTouchView.setVisibility(View.VISIBLE);
                iv_gamemore.setVisibility(View.VISIBLE);
                gameFL.setVisibility(View.VISIBLE);
                wv_game.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_room_gift.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
                lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp1.height = DisplayUtil.getScreenHeight(this);
                gameFL.setLayoutParams(lp1);
                ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
                lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp2.height = DisplayUtil.getScreenHeight(this);
                wv_game.setLayoutParams(lp2);


                wv_game.loadUrl(mRoomInfo.getGame_url());
                isFullGameShow = false;

                // The full game starts one room width to the right, off screen, and showFullGame
                // slides it to 0.
                gameFL.setTranslationX(roomTouchView.getWidth());
                gameFL.setTranslationY(0);
                // Overlays pushed up by a bottom game are put back at 0 first. Both branches then
                // show the full game.
                if (isBottomGameShow) {
                    isBottomGameShow = false;
                    iconLL.setTranslationY(0);
                    msgRL.setTranslationY(0);
                    giftshowingRL.setTranslationY(0);
                    showFullGame();
                } else {
                    showFullGame();
                }
                String touchheight = mRoomInfo.getTouch_height();
                if (TextUtils.isEmpty(touchheight)) {
                    mFullGameTouchHeight = 0;
                } else {
                    float sc = Float.valueOf(touchheight);
                    // The non-touch strip is also a fraction of width: 1080 at 0.3 gives 324 px.
                    // An empty touch_height gives 0.
                    mFullGameTouchHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * sc);
                }

            } else {
                mThisMode = 3;
                fullgameTouchView.setVisibility(View.VISIBLE);
                iv_gamemore.setVisibility(View.GONE);
                gameFL.setVisibility(View.VISIBLE);
                wv_game.setVisibility(View.VISIBLE);
                iv_bottomgame.setVisibility(View.GONE);
                iv_room_gift.setVisibility(View.VISIBLE);
                // The frame is full screen tall, but it starts and slides by only
                // mBottomGameHeight.
                float scale = Float.valueOf(height);
                mBottomGameHeight = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * scale);
                ViewGroup.LayoutParams lp1 = gameFL.getLayoutParams();
                lp1.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp1.height = DisplayUtil.getScreenHeight(this);
                gameFL.setLayoutParams(lp1);
                ViewGroup.LayoutParams lp2 = wv_game.getLayoutParams();
                lp2.width = DisplayUtil.getDisplayMetrics(this).widthPixels;
                lp2.height = DisplayUtil.getScreenHeight(this);
                wv_game.setLayoutParams(lp2);
                wv_game.loadUrl(mRoomInfo.getGame_url());

                isBottomGameShow = false;
                gameFL.setTranslationY(mBottomGameHeight);
                gameFL.setTranslationX(0);
                if (isGiftListShow) {
                    hideGiftListShowBottomGame();
                } else {
                    showBottomGame();
                }
            }
        } else {
            mThisMode = 2;
            fullgameTouchView.setVisibility(View.GONE);
            gameFL.setVisibility(View.GONE);
            wv_game.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            iv_bottomgame.setVisibility(View.GONE);
            iv_room_gift.setVisibility(View.VISIBLE);
        }
    }

    protected boolean hasBottomGame() {
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getBottom_url());
    }

    private void showFullGame() {
        // A call while a slide is running is dropped, not queued.
        if (isGameAnimating) {
            return;
        }
        if (!isFullGameShow) {
            fullgameTouchView.setVisibility(View.VISIBLE);
            iv_gamemore.setVisibility(View.VISIBLE);

            // INVISIBLE keeps these views' layout space, so the room layout does not shift under
            // the game.
            iconLL.setVisibility(View.INVISIBLE);
            totalpointLL.setVisibility(View.INVISIBLE);
            iv_shouhu.setVisibility(View.INVISIBLE);
            zhuboinfoLL.setVisibility(View.INVISIBLE);
            rv_viewers.setVisibility(View.INVISIBLE);
            iv_close_living.setVisibility(View.INVISIBLE);


            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        }
    }

    private void hideFullGame() {
        if (isGameAnimating) {
            return;
        }
        if (isFullGameShow) {
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);

            iconLL.setVisibility(View.VISIBLE);
            totalpointLL.setVisibility(View.VISIBLE);
            iv_shouhu.setVisibility(View.VISIBLE);
            zhuboinfoLL.setVisibility(View.VISIBLE);
            rv_viewers.setVisibility(View.VISIBLE);
            iv_close_living.setVisibility(View.VISIBLE);

            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        }
    }


    private void showBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (!isBottomGameShow) {
            // This flag routes later vertical drags to the game frame instead of the gift list.
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            // The gift banner moves half as far. The int division rounds toward zero: 541 gives
            // -270.
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        }
    }

    private void hideBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (isBottomGameShow) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            iconLL.animate().translationY(0).setDuration(100).start();
            msgRL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        }
    }

    private void hideBottomGameShowGiftList() {
        // The flag is set before the hide. If hideBottomGame returns early because a slide is
        // running or the game is not shown, the flag stays set.
        needShowGiftListWhenEnd = true;
        hideBottomGame();
    }


    protected boolean hasFullGame() {
        return mRoomInfo != null && !TextUtils.isEmpty(mRoomInfo.getGame_url());
    }


    private void onClickClose() {
        showExitConfirm();
    }



    /**
     * Appends one sample. It recreates the list if it is null, so callers need not check.
     */
    private void addTouch(MotionEvent event) {
        if (mTouches == null) {
            mTouches = new ArrayList<>();
        }
        mTouches.add(new Touch(event.getX(), event.getY(), DateUtil.getCurrentMS()));
    }

    private void clearTouch() {
        if (mTouches != null) {
            mTouches.clear();
        }
    }

    /**
     * Fixes the drag direction once per gesture; nothing changes until lockXY is cleared. It waits
     * for at least two samples and until the first and last differ by 10 px on some axis.
     */
    private void lockXY() {
        if (lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }

        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
        if (Math.abs(offx) < 10 && Math.abs(offy) < 10) {
            return;
        }
        if (offx == 0 && offy != 0) {
            if (offy < 0) {
                //手指向上
                moveDown = false;
                moveUp = true;
                moveLeft = false;
                moveRight = false;
            } else {
                //手指向下
                moveDown = true;
                moveUp = false;
                moveLeft = false;
                moveRight = false;
            }
        } else if (offx != 0 && offy == 0) {
            if (offx < 0) {
                //手指向左
                moveDown = false;
                moveUp = false;
                moveLeft = true;
                moveRight = false;

                // A leftward drag pulls the full game in from one room width off to the right. A
                // rightward drag starts from 0.
                mViewsTransX = roomTouchView.getWidth();
                mWebGameTransX = roomTouchView.getWidth();
            } else {
                //手指向右
                moveDown = false;
                moveUp = false;
                moveLeft = false;
                moveRight = true;

                mViewsTransX = 0;
                mWebGameTransX = 0;
            }
        } else if (offx == 0 || offy == 0) {
            return;
        } else {//同时都不为0
            // A diagonal drag takes the larger axis; an exact tie counts as vertical.
            if (Math.abs(offx) > Math.abs(offy)) {
                if (offx < 0) {
                    //手指向左
                    moveDown = false;
                    moveUp = false;
                    moveLeft = true;
                    moveRight = false;

                    mViewsTransX = roomTouchView.getWidth();
                    mWebGameTransX = roomTouchView.getWidth();
                } else {
                    //手指向右
                    moveDown = false;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = true;

                    mViewsTransX = 0;
                    mWebGameTransX = 0;
                }
            } else {
                if (offy < 0) {
                    //手指向上
                    moveDown = false;
                    moveUp = true;
                    moveLeft = false;
                    moveRight = false;
                } else {
                    //手指向下
                    moveDown = true;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = false;
                }
            }
        }

        lockXY = true;
    }

    private void moveUpGameOrGift() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        // Stop once the panel is already fully shown at 0.
        if (isNowShowGiftList) {
            float trx = giftRL.getTranslationY();
            if (trx == 0) {
                return;
            }
        } else if (isNowShowBottomGame) {
            float trx = gameFL.getTranslationY();
            if (trx == 0) {
                return;
            }
        }
        // offx holds the vertical distance from downY, negative when the finger moves up.
        float offx = mTouches.get(mTouches.size() - 1).y - downY;


        if (isNowShowGiftList) {
            // The panel follows the finger from its hidden offset. A 600 px list dragged up 150 px
            // sits at 450.
            giftRL.setTranslationY(giftRL.getHeight() + offx);
            iconLL.setTranslationY(offx);
            msgRL.setTranslationY(offx);
            giftshowingRL.setTranslationY(offx);
        } else if (isNowShowBottomGame) {
            gameFL.setTranslationY(mBottomGameHeight + offx);
            iconLL.setTranslationY(offx);
            msgRL.setTranslationY(offx);
            giftshowingRL.setTranslationY(offx);
        }

    }

    private void compeleteUpGameOrGift() {
        compeleteUpGameOrGift(true);
    }

    /**
     * Decides whether a finished upward drag opens the panel or snaps it back. The panel opens if
     * the finger moved at least MOVE_OFF_Y up overall. Otherwise any downward step between samples
     * restores it. Failing that, it opens only if the drag was faster than 3 px/ms: -60 px in 15
     * ms is -4 and opens, while -60 px in 30 ms is -2 and restores. With touch false the checks
     * are skipped and the panel always opens.
     */
    private void compeleteUpGameOrGift(boolean touch) {
        boolean restore = false;
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
            float offytotal = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offytotal <= -MOVE_OFF_Y)//移动距离足够，不恢复
            {
                restore = false;
            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y > mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    //测试速度，每毫秒移动像素小于-3则不恢复
                    if ((double) offytotal / offtime < -3.0) {

                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        if (restore) {
            if (isNowShowBottomGame) {
                // A panel already fully shown is left as is.
                float trx = gameFL.getTranslationY();
                if (trx == 0) {
                    return;
                }
                gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx == 0) {
                    return;
                }
                giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(0).setDuration(100).start();
                msgRL.animate().translationY(0).setDuration(100).start();
                giftshowingRL.animate().translationY(0).setDuration(100).start();
            }
        } else {
            if (mThisMode == 0) {
                if (isNowShowGiftList) {
                    //打开礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (isNowShowBottomGame) {
                    showBottomGame();
                }
            } else if (mThisMode == 3) {
                if (isNowShowGiftList) {
                    //打开礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (isNowShowBottomGame) {
                    showBottomGame();
                }
            } else if (mThisMode == 1) {
                mGiftUserId = mRoomInfo.getUserid();
                mGiftMode = 0;
                showGiftList();
            } else if (mThisMode == 2) {
                mGiftUserId = mRoomInfo.getUserid();
                mGiftMode = 0;
                showGiftList();
            }
        }
    }

    private void moveDownGameOrGift() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        // Stop once the panel is already at its hidden offset.
        if (isNowShowGiftList) {
            float trx = giftRL.getTranslationY();
            if (trx == giftRL.getHeight()) {
                return;
            }
        } else if (isNowShowBottomGame) {
            float trx = gameFL.getTranslationY();
            if (trx == mBottomGameHeight) {
                return;
            }
        }
        float offx = mTouches.get(mTouches.size() - 1).y - downY;
        if (isNowShowGiftList) {
            giftRL.setTranslationY(offx);
            iconLL.setTranslationY(offx - giftRL.getHeight());
            msgRL.setTranslationY(offx - giftRL.getHeight());
            giftshowingRL.setTranslationY(offx - giftRL.getHeight());
        } else if (isNowShowBottomGame) {
            // The panel follows the finger from 0, and the overlays stay above it. A 540 px game
            // dragged down 200 px sits at 200, with the overlays at -340.
            gameFL.setTranslationY(offx);
            iconLL.setTranslationY(offx - mBottomGameHeight);
            msgRL.setTranslationY(offx - mBottomGameHeight);
            giftshowingRL.setTranslationY(offx - mBottomGameHeight);
        }

    }

    /**
     * Mirror of the upward case for closing. The panel closes on at least MOVE_OFF_Y down overall.
     * Otherwise any upward step restores it, and a drag with no upward step still closes only if
     * it was faster than 3 px/ms. With touch false it always closes.
     */
    private void compeleteDownGameOrGift(boolean touch) {
        boolean restore = false;
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
            float offytotal = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offytotal >= MOVE_OFF_Y)//移动距离足够，不恢复
            {
                restore = false;
            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y < mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    //测试速度，每毫秒移动像素大于3则不恢复
                    if ((double) offytotal / offtime > 3.0) {

                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        if (restore) {
            if (isNowShowBottomGame) {
                float trx = gameFL.getTranslationY();
                if (trx == mBottomGameHeight) {
                    return;
                }
                gameFL.animate().translationY(0).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx == giftRL.getHeight()) {
                    return;
                }
                giftRL.animate().translationY(0).setDuration(100).setListener(null).start();
                iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
            }
        } else {
            if (mThisMode == 0) {
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 3) {
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 1) {
                hideGiftList();
            } else if (mThisMode == 2) {
                hideGiftList();
            }
        }
    }


    private void compeleteDownGameOrGift() {
        compeleteDownGameOrGift(true);
    }

    private void moveRightGame() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }

        float trx = gameFL.getTranslationX();
        // Dragging right only moves the frame while it is not parked at room width. The finger
        // offset is used directly, since the frame starts at 0.
        if (trx != roomTouchView.getWidth()) {
            float offx = mTouches.get(mTouches.size() - 1).x - downX;
            gameFL.setTranslationX(offx);
        }
    }

    private void moveLeftGame() {
        if (!lockXY) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx = gameFL.getTranslationX();
        if (trx == 0) {
            return;
        }
        float offx = mTouches.get(mTouches.size() - 1).x - downX;
        // The frame starts parked at room width: 1080 wide dragged 300 px left sits at 780.
        offx = roomTouchView.getWidth() + offx;
        gameFL.setTranslationX(offx);
    }

    /**
     * Closing rule for the full-screen game. It hides on a rightward move of at least MOVE_OFF_X.
     * Otherwise any leftward step restores it, and a drag with no leftward step still hides only
     * if it was faster than 4 px/ms. Unlike the vertical cases there is no touch flag.
     */
    private void compeleteRightGame() {

        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//ms
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal >= MOVE_OFF_X)//移动距离足够，不恢复
        {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                //测试速度，每毫秒移动像素大于4则不恢复
                if ((double) offxtotal / offtime > 4.0) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }

        if (restore) {
            float trx = gameFL.getTranslationX();
            // A frame already parked off screen is not brought back.
            if (trx == roomTouchView.getWidth()) {
                return;
            }
            gameFL.animate().translationX(0).setDuration(100).setListener(null).start();
        } else {
            hideFullGame();
        }


    }

    /**
     * One pointer sample: view coordinates in pixels and the capture time in ms from
     * DateUtil.getCurrentMS.
     */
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
}
