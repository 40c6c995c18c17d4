package com.bratetix.iddzb.module.room;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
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
import java.io.Serializable;
import java.util.ArrayList;
import lib.util.DateUtil;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;//关闭直播间
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;//显示守护按钮
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;//显示竖屏游戏
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;//竖屏游戏布局  横屏模式下游戏全屏
    @Inject(R.id.numberLL)
    private LinearLayout numberLL;//游戏值布局

    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;

    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;

    @Inject(R.id.roomTouchView)
    private View roomTouchView;

    @Inject(R.id.vvtopLL)
    private LinearLayout vvtopLL;
    @Inject(R.id.vvbottomLL)
    private LinearLayout vvbottomLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;

    private int mThisMode = 2;//0是带游戏模式的 1是不带游戏模式的（礼物列表）2是带驾照的主播,,3是带游戏的板砖模式 4是大礼物板砖 5是小礼物板砖 6是游戏模式 7是带游戏的抓娃娃模式
    private int mThisMode1 = 0;//0是正常的  1是没有游戏列表或房管界面的（只有礼物列表）

    private RoomInfo mRoomInfo;

    private MyHandler mHandler;

    /**
     * One sample of the current gesture: position in view pixels and time in milliseconds.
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

    private boolean isBottomGameShow = false;
    private boolean isFullGameShow = false;
    private boolean isGameAnimating = false;//正在显示或隐藏的游戏
    private boolean needShowGiftListWhenEnd = false;//当需要隐藏只回礼物列表

    private float downX;
    private float downY;

    private int mBottomGameHeight;

    /**
     * Samples of the current gesture. The completion methods use the first and last samples, and
     * the back-step checks use every adjacent pair.
     */
    private ArrayList<Touch> mTouches = new ArrayList<>();

    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;

    private boolean lockXY = false;

    /**
     * Swipe distance thresholds are raw pixels and are not scaled for screen density.
     */
    private float MOVE_OFF_Y = 100f;
    private float MOVE_OFF_X = 150f;

    private boolean isNowShowBottomGame = false;
    private boolean isNowShowGiftList = false;

    private String mGiftUserId;
    private int mGiftMode = 0;// 0 不限制  1 送给主播  2 送给谁谁

    /**
     * Re-entry is blocked while a game animation runs or the full game is already up. This method
     * sets neither flag itself. Modes 0-2 also hide the room overlays. Modes 3-5 only raise the
     * touch-catching view. Other modes do nothing.
     */
    private void showFullGame() {
        if (isGameAnimating) {
            return;
        }
        if (isFullGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0) {//带主播的竖屏和 竖屏游戏模式
            fullgameTouchView.setVisibility(View.VISIBLE);
            iv_gamemore.setVisibility(View.VISIBLE);
            iconLL.setVisibility(View.INVISIBLE);
            // GONE frees the row's layout space, while INVISIBLE keeps it.
            if (mThisMode1 ==1){
                totalpointLL.setVisibility(View.GONE);
            }else {
                totalpointLL.setVisibility(View.INVISIBLE);
            }

            // 资源和观众列表
            iv_shouhu.setVisibility(View.INVISIBLE);
            zhuboinfoLL.setVisibility(View.INVISIBLE);
            numberLL.setVisibility(View.INVISIBLE);
            rv_viewers.setVisibility(View.INVISIBLE);
            iv_close_living.setVisibility(View.INVISIBLE);
            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3) {// 小礼物板砖 或则大礼物板砖或则普通板砖
            fullgameTouchView.setVisibility(View.VISIBLE);
            gameFL.animate().translationX(0).setDuration(100).setListener(mGameShowListener).start();
        }
    }

    /**
     * When mThisMode1 is 1 the full game is never hidden by this method. The panel slides right by
     * the room view's width, so that view must already be laid out, or the width is 0.
     */
    private void hideFullGame() {
        if (mThisMode1 == 1) {
            return;
        }
        if (isGameAnimating) {
            return;
        }
        if (!isFullGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0) {
            fullgameTouchView.setVisibility(View.GONE);
            iv_gamemore.setVisibility(View.GONE);
            iconLL.setVisibility(View.VISIBLE);
            if (mThisMode1 ==1){
                totalpointLL.setVisibility(View.GONE);
            }else {
                totalpointLL.setVisibility(View.INVISIBLE);
            }
            iv_shouhu.setVisibility(View.VISIBLE);
            zhuboinfoLL.setVisibility(View.VISIBLE);
            rv_viewers.setVisibility(View.VISIBLE);
            numberLL.setVisibility(View.VISIBLE);
            iv_close_living.setVisibility(View.VISIBLE);
            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3) {
            fullgameTouchView.setVisibility(View.GONE);
            gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(mGameHideListener).start();
        }
    }

    /**
     * The isNowShow flags are set before the animation starts, so the drag handlers act on gameFL
     * from now on. Modes 3-5 and 7 lift editLL instead of the icon and message rows.
     */
    private void showBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (isBottomGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {// 带主播的竖屏 竖屏游戏 游戏模式
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            // Integer division: a height of 401 lifts this area by 200.
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {//或则大礼物板砖或则普通板砖或者抓娃娃
            isNowShowGiftList = false;
            isNowShowBottomGame = true;
            gameFL.animate().translationY(0).setDuration(100).setListener(mGameShowListener).start();
            editLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
            giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
        }

    }

    /**
     * This leaves isNowShowBottomGame as it is, so a later drag still targets gameFL.
     */
    private void hideBottomGame() {
        if (isGameAnimating) {
            return;
        }
        if (!isBottomGameShow) {
            return;
        }
        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            iconLL.animate().translationY(0).setDuration(100).start();
            msgRL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
            gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(mGameHideListener).start();
            editLL.animate().translationY(0).setDuration(100).start();
            giftshowingRL.animate().translationY(0).setDuration(100).start();
        }
    }

    private void hideBottomGameShowGiftList() {
        // The flag is set before hiding. If hideBottomGame returns early (animating or not shown),
        // the flag stays true.
        needShowGiftListWhenEnd = true;
        hideBottomGame();
    }

    private void onClickClose() {
        stopPlay();
        finish();
    }

    /**
     * Removing pending message 32 first makes repeated taps restart the 2-second timer instead of
     * queuing several.
     */
    private void onSingleTouch() {
        vvbottomLL.setVisibility(View.VISIBLE);
        vvtopLL.setVisibility(View.VISIBLE);
        mHandler.removeMessages(32);
        mHandler.sendEmptyMessageDelayed(32, 2000);
    }

    /**
     * The list is recreated if it was nulled, so a sample is never dropped.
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
     * Picks one direction per gesture from the first and last recorded samples only, ignoring the
     * path between. Nothing is decided until one axis has moved at least 10px. For a diagonal the
     * larger axis wins, e.g. dx=-40, dy=25 gives moveLeft. Once lockXY is true this returns at
     * once, so the direction stays fixed for the rest of the gesture.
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
        } else if (offx == 0 && offy != 0) {//y轴移动
            if (offy < 0) {//往上移动
                moveDown = false;
                moveUp = true;
                moveLeft = false;
                moveRight = false;
            } else {//往下移动
                moveDown = true;
                moveUp = false;
                moveLeft = false;
                moveRight = false;
            }
        } else if (offx != 0 && offy == 0) {//X轴移动
            if (offx < 0) {//往左移动
                moveDown = false;
                moveUp = false;
                moveLeft = true;
                moveRight = false;
            } else {//往右移动
                moveDown = false;
                moveUp = false;
                moveLeft = false;
                moveRight = true;
            }
        } else if (offx == 0 || offy == 0) {
            return;
        } else {//两者都移动
            if (Math.abs(offx) > Math.abs(offy)) {//往X轴移动多些
                if (offx < 0) {//往左移动
                    moveDown = false;
                    moveUp = false;
                    moveLeft = true;
                    moveRight = false;
                } else {//往右移动
                    moveDown = false;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = true;
                }
            } else {//往Y轴移动
                if (offy < 0) {//往上移动
                    moveDown = false;
                    moveUp = true;
                    moveLeft = false;
                    moveRight = false;
                } else {//往下移动
                    moveDown = true;
                    moveUp = false;
                    moveLeft = false;
                    moveRight = false;
                }
            }
        }
        lockXY = true;
    }

    /**
     * Live drag while the finger moves up. Hidden panels sit one panel height down (translationY
     * == height), and shown panels sit at 0. It returns once the active panel is fully up.
     */
    private void moveUpGameOrGift() {
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx;
        if (isNowShowGiftList) {
            trx = giftRL.getTranslationY();
            if (trx == 0) {
                return;
            }
        } else if (isNowShowBottomGame) {
            trx = gameFL.getTranslationY();
            if (trx == 0) {
                return;
            }
        }
        // The live offset is measured from downY, not from the first sample. Example: gift list
        // height 600, finger 150px above downY. giftRL then sits at 450 and the overlays at -150.
        float offx = mTouches.get(mTouches.size() - 1).y - downY;
        if (isNowShowGiftList) {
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
     * Ends an upward drag. touch=false skips the sample checks and commits. In landscape nothing
     * is ever restored, so the commit branch always runs. In portrait: a pull of 100px or more
     * commits. A shorter pull restores if any sample moved down from the one before it. Otherwise
     * it commits only as a fling faster than 3 px/ms, e.g. 60px up in 15ms is -4 and commits,
     * while 60px in 40ms is -1.5 and restores.
     */
    private void compeleteUpGameOrGift(boolean touch) {
        boolean restore;//是否恢复
        Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            restore = false;
        } else {
            if (touch) {
                if (mTouches == null || mTouches.size() < 2) {
                    return;
                }
                long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
                float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
                if (offy <= -MOVE_OFF_Y) {//上拉距离足够，不需要恢复
                    restore = false;
                } else {//上拉距离不足
                    //判断是否往回移动了
                    restore = false;
                    for (int i = 1; i < mTouches.size(); i++) {
                        if (mTouches.get(i).y > mTouches.get(i - 1).y) {
                            restore = true;
                        }
                    }
                    if (!restore) {
                        // Timestamps are in milliseconds, so speed is px/ms. If the first and last
                        // samples share a timestamp, this double division gives Infinity or NaN
                        // rather than throwing. NaN fails the comparison, so it restores.
                        double speed = (double) offy / offtime;//速度
                        if (speed < -3) {
                            restore = false;
                        } else {
                            restore = true;
                        }
                    }
                }
            } else {
                restore = false;
            }
            if (restore) {//恢复了
                if (isNowShowBottomGame) {
                    float trx = gameFL.getTranslationY();
                    if (trx != 0) {
                        // setListener(null) is needed because a ViewPropertyAnimator keeps its
                        // last listener for later animations. Without it, a snap-back would still
                        // run the show or hide listener set earlier.
                        gameFL.animate().translationY(mBottomGameHeight).setDuration(100).setListener(null).start();
                        iconLL.animate().translationY(0).setDuration(100).start();
                        msgRL.animate().translationY(0).setDuration(100).start();
                        giftshowingRL.animate().translationY(0).setDuration(100).start();
                    }
                } else if (isNowShowGiftList) {
                    float trx = giftRL.getTranslationY();
                    if (trx != 0) {
                        giftRL.animate().translationY(giftRL.getHeight()).setDuration(100).setListener(null).start();
                        iconLL.animate().translationY(0).setDuration(100).start();
                        msgRL.animate().translationY(0).setDuration(100).start();
                        giftshowingRL.animate().translationY(0).setDuration(100).start();
                    }
                }
            } else {
                // In every mode the gift list opens targeted at the room's own user with mGiftMode
                // 0. Modes 1, 2, 4 and 5 open the gift list even if the bottom game was the panel
                // being dragged.
                if (mThisMode == 3) {//打砖块
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 7) {//抓娃娃
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 6) {//游戏模式
                    if (isNowShowGiftList) {
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {
                        showBottomGame();
                    }
                } else if (mThisMode == 4) {//大礼物板砖上拉就显示礼物列表就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 5) {//小礼物板砖上拉就显示礼物列表就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 0) {//带房管的游戏需要那样判断
                    if (isNowShowGiftList) {//现在显示的是礼物，就显示礼物列表
                        mGiftUserId = mRoomInfo.getUserid();
                        mGiftMode = 0;
                        showGiftList();
                    } else if (isNowShowBottomGame) {//现在显示的是游戏，就再显示一次游戏
                        showBottomGame();
                    }
                } else if (mThisMode == 1) {//无游戏的直接显示就可以了
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                } else if (mThisMode == 2) {//上拉直接显示礼物列表
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                }
            }
        }
    }

    /**
     * Mirror of the upward drag. It returns once the active panel is already fully down at its own
     * height.
     */
    private void moveDownGameOrGift() {//手指向下移动时
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx;
        if (isNowShowGiftList) {
            trx = giftRL.getTranslationY();
            if (trx == giftRL.getHeight()) {
                return;
            }
        } else if (isNowShowBottomGame) {
            trx = gameFL.getTranslationY();
            if (trx == mBottomGameHeight) {
                return;
            }
        }
        // Example: bottom game height 400, finger 120px below downY. gameFL then sits at 120 and
        // the overlays at -280, so they stay level with the panel's top edge.
        float offx = mTouches.get(mTouches.size() - 1).y - downY;
        if (isNowShowGiftList) {
            giftRL.setTranslationY(offx);
            iconLL.setTranslationY(offx - giftRL.getHeight());
            msgRL.setTranslationY(offx - giftRL.getHeight());
            giftshowingRL.setTranslationY(offx - giftRL.getHeight());
        } else if (isNowShowBottomGame) {
            gameFL.setTranslationY(offx);
            iconLL.setTranslationY(offx - mBottomGameHeight);
            msgRL.setTranslationY(offx - mBottomGameHeight);
            giftshowingRL.setTranslationY(offx - mBottomGameHeight);
        }
    }

    private void compeleteDownGameOrGift() {
        compeleteDownGameOrGift(true);
    }

    /**
     * Mirror of the upward completion. A pull of 100px or more down, or a fling faster than 3
     * px/ms, hides the panel. Any upward step in a shorter pull snaps it back up.
     */
    private void compeleteDownGameOrGift(boolean touch) {
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        boolean restore;//是否恢复
        if (touch) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
            float offy = mTouches.get(mTouches.size() - 1).y - mTouches.get(0).y;
            if (offy >= MOVE_OFF_Y) {//下拉距离足够，不需要恢复
                restore = false;
            } else {//下拉距离不足
                //判断是否往回移动了
                restore = false;
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).y < mTouches.get(i - 1).y) {
                        restore = true;
                    }
                }
                if (!restore) {
                    double speed = (double) offy / offtime;//速度
                    if (speed > 3) {
                        restore = false;
                    } else {
                        restore = true;
                    }
                }
            }
        } else {
            restore = false;
        }
        if (restore) {//恢复了
            if (isNowShowBottomGame) {
                float trx = gameFL.getTranslationY();
                if (trx != mBottomGameHeight) {
                    gameFL.animate().translationY(0).setDuration(100).setListener(null).start();
                    iconLL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                    msgRL.animate().translationY(-mBottomGameHeight).setDuration(100).start();
                    // The raised layout matches showBottomGame: message area and icons go up one
                    // full panel height, and the gift-showing area goes up half of it.
                    giftshowingRL.animate().translationY(-mBottomGameHeight / 2).setDuration(100).start();
                }
            } else if (isNowShowGiftList) {
                float trx = giftRL.getTranslationY();
                if (trx != giftRL.getHeight()) {
                    giftRL.animate().translationY(0).setDuration(100).setListener(null).start();
                    iconLL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                    msgRL.animate().translationY(-giftRL.getHeight()).setDuration(100).start();
                    giftshowingRL.animate().translationY(-giftRL.getHeight() / 2).setDuration(100).start();
                }
            }

        } else {
            // Modes 1, 2, 4 and 5 only ever hide the gift list here.
            if (mThisMode == 0) {//0是带游戏模式的 1是不带游戏模式的（礼物列表）2是带驾照的主播
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 6) {// 游戏模式 下拉隐藏
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 1) {//礼物列表
                hideGiftList();
            } else if (mThisMode == 2) {//无游戏房间
                hideGiftList();
            } else if (mThisMode == 3) {//打砖块
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 7) {//抓娃娃
                if (isNowShowBottomGame) {
                    hideBottomGame();
                } else if (isNowShowGiftList) {
                    hideGiftList();
                }
            } else if (mThisMode == 4) {//大礼物
                hideGiftList();
            } else if (mThisMode == 5) {//小礼物
                hideGiftList();
            }
        }
    }

    /**
     * The full-screen game is shown at translationX 0 and hidden at the room view's width.
     * Dragging right moves it by exactly the finger's offset from downX.
     */
    private void moveRightGame() {//手指向右移动时，恢复
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        float trx = gameFL.getTranslationX();
        if (trx == roomTouchView.getWidth()) {
            return;
        }
        float offx = mTouches.get(mTouches.size() - 1).x - downX;
        gameFL.setTranslationX(offx);
    }

    private void moveLeftGame() {//手指向左移动时，显示
        if (lockXY == false) {
            return;
        }
        if (mThisMode1 == 1) {//没有游戏列表就返回
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        if (gameFL.getTranslationX() == 0) {
            return;
        }
        // Starts from the off-screen position. Example: width 1080, finger 300px left of downX
        // gives 780.
        float offx = roomTouchView.getWidth() + (mTouches.get(mTouches.size() - 1).x - downX);
        gameFL.setTranslationX(offx);
    }

    /**
     * A swipe right of 150px or more, or faster than 4 px/ms, hides the full game. A shorter swipe
     * with any leftward step snaps it back to 0.
     */
    private void compeleteRightGame() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        boolean restore;//是否恢复
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        if (offx >= MOVE_OFF_X) {//右滑距离足够，不需要恢复
            restore = false;
        } else {
            restore = false;
            for (int i = 1; i < mTouches.size(); i++) {//判断是否往回移动了
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                double speed = (double) offx / offtime;//速度
                if (speed > 4) {//速度过快，直接冲回
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = gameFL.getTranslationX();
            if (trx != roomTouchView.getWidth()) {
                gameFL.animate().translationX(0).setDuration(100).setListener(null).start();
            }
        } else {
            hideFullGame();
        }
    }

    /**
     * In landscape this ends without showing or snapping back. In portrait a swipe left of 150px
     * or more, or faster than -4 px/ms, shows the full game. A shorter swipe with any rightward
     * step sends the panel back off-screen to the room width.
     */
    private void compeleteLeftGame() {
        Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        boolean restore;//是否恢复
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;//毫秒
        float offx = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        if (offx <= -MOVE_OFF_X) {//左滑距离足够，不需要恢复
            restore = false;
        } else {//左滑距离不足
            //判断是否往回移动了
            restore = false;
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                double speed = (double) offx / offtime;//速度
                if (speed < -4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = gameFL.getTranslationX();
            if (trx != 0) {
                gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(null).start();
            }
        } else {
            showFullGame();
        }
    }
}
