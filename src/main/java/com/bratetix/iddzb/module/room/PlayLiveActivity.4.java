package com.bratetix.iddzb.module.room;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.room.KVCostumFlyItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.PeriscopeLayout;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import lib.shapeview.xfer.XfermodeImageView;

/**
 * Room screen that registers the streamer's info and error callbacks and routes swipes, taps, edit
 * closing and list paging for the live room.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    /**
     * Decides which pre-live controls get click listeners: 2 registers all of them including the
     * game pickers, 1 the same set without the game pickers, and any other value registers none.
     */
    private int mKaiboMode = 0;
    /**
     * Modes 0, 2 and 3 send horizontal swipes to the main-layer handlers and mode 1 to the game
     * handlers; in mode 3 fullgameTouchView forwards events instead of reading swipes.
     */
    private int mThisMode = 2;
    /**
     * True only while rv_msg reports SCROLL_STATE_IDLE.
     */
    private boolean msgListIdle = true;
    /**
     * Recomputed from the loaded count when paging, e.g. 23 users with pageSize 10 gives 23 / 10 +
     * 1 = 3.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private ArrayList<UserItem> mUsers;
    private ArrayList<KVCostumFlyItem> mFlyKvs;
    private RoomInfo mRoomInfo;
    private int mBottomGameHeight;//底部游戏界面的高度
    /**
     * When above zero, DOWN and MOVE events inside this band at the bottom of fullgameTouchView
     * reach only gameFL and start no room swipe.
     */
    private int mFullGameTouchHeight;
    private boolean isBottomGameShow = false;
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * Reset to false on every ACTION_DOWN before lockXY() runs on the moves that follow.
     */
    private boolean lockXY = false;
    private boolean isOpenEdit;
    /**
     * Recorded on ACTION_DOWN; on ACTION_UP a drag under 10 px on both axes counts as a tap.
     */
    private float downX;
    private float downY;

    @Inject(R.id.iv_touch)
    private ImageView iv_touch;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;
    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.iv_openchat)
    private ImageView iv_openchat;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.iv_function)
    private ImageView iv_function;
    @Inject(R.id.iv_share)
    private ImageView iv_share;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.tv_send)
    private TextView tv_send;
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.pwdLL)
    private LinearLayout pwdLL;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.heartPL)
    private PeriscopeLayout heartPL;
    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;
    @Inject(R.id.iv_disablegame)
    private ImageView iv_disablegame;
    @Inject(R.id.tv_beginlive)
    private TextView tv_beginlive;
    @Inject(R.id.iv_close_beforelive)
    private ImageView iv_close_beforelive;
    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;
    @Inject(R.id.tv_place)
    private TextView tv_place;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;

    /**
     * Registers click, touch, layout, editor and scroll listeners; mKaiboMode must be set before
     * this runs, because it picks the pre-live controls only here.
     */
    @Override
    protected void onSetListener() {
        if (mKaiboMode == 2) {
            tv_beginlive.setOnClickListener(this);
            iv_close_beforelive.setOnClickListener(this);
            iv_disablelocation.setOnClickListener(this);
            tv_place.setOnClickListener(this);
            iv_disablegame.setOnClickListener(this);
            tv_game.setOnClickListener(this);
            iv_sina.setOnClickListener(this);
            iv_qq.setOnClickListener(this);
            iv_qqzone.setOnClickListener(this);
            iv_weixin.setOnClickListener(this);
            iv_weixincircle.setOnClickListener(this);

        } else if (mKaiboMode == 1) {
            tv_beginlive.setOnClickListener(this);
            iv_close_beforelive.setOnClickListener(this);
            iv_disablelocation.setOnClickListener(this);
            tv_place.setOnClickListener(this);
            iv_sina.setOnClickListener(this);
            iv_qq.setOnClickListener(this);
            iv_qqzone.setOnClickListener(this);
            iv_weixin.setOnClickListener(this);
            iv_weixincircle.setOnClickListener(this);
        }
        // These controls get listeners in every mode.
        giftRL.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        iv_shouhu.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_openchat.setOnClickListener(this);
        iv_room_gift.setOnClickListener(this);
        iv_bottomgame.setOnClickListener(this);
        iv_touch.setOnClickListener(this);
        privateRL.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        pwdLL.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);
        gametiRL.setOnClickListener(this);
        iv_gamemore.setOnClickListener(this);

        // vvFL1 touches go entirely to vvFl1Ontouch, whose result decides whether the event is
        // consumed.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vvFl1Ontouch(event);
            }
        });
        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until room info exists every event is swallowed, so nothing beneath reacts and
                // no gesture starts.
                if (mRoomInfo == null) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // With the edit bar open, the first DOWN only closes it; returning false
                        // on DOWN means this view gets no more events from that gesture, so it
                        // cannot turn into a swipe.
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        lockXY = false;
                        addTouch(event);
                        // init the state
                        moveLeft = false;
                        moveRight = false;
                        moveUp = false;
                        moveDown = false;
                        downX = event.getX();
                        downY = event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        addTouch(event);
                        lockXY();
                        // At most one direction flag is acted on, checked in the order down, up,
                        // left, right.
                        if (moveDown) {
                            moveDownGameOrGift();
                        } else if (moveUp) {
                            moveUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                moveLeftMain();
                            } else if (mThisMode == 1) {
                                moveLeftGame();
                            }

                        } else if (moveRight) {
                            // Here mode 1 has no right-swipe handler, so a rightward drag on this
                            // view does nothing in that mode; fullgameTouchView handles it.
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                moveRightMain();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        addTouch(event);
                        // UP settles whichever swipe was in progress before the tap check below.
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteRightMain();
                            }
                        }
                        float offupx = event.getX() - downX;
                        float offupy = event.getY() - downY;
                        // A release within 10 px of the press point in both directions adds a
                        // heart, even when a swipe flag was set.
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                            //收小心
                            heartPL.addHeart();
                        }
                        // Clears the recorded touch points so the next gesture starts empty.
                        clearTouch();
                        break;
                    // CANCEL settles the swipe like UP but never adds a heart.
                    case MotionEvent.ACTION_CANCEL:
                        addTouch(event);
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                compeleteRightMain();
                            }
                        }

                        clearTouch();
                        break;
                }
                return true;
            }
        });
        fullgameTouchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mRoomInfo == null) {
                    return true;
                }
                // In game mode, events are forwarded and never read as room swipes.
                if (mThisMode == 3) {//游戏模式
                    if (!isBottomGameShow) {
                        gamebellowTouchview.dispatchTouchEvent(event);
                    } else {
                        // 如果 游戏界面显示了 手指落在底部游戏界面区域 由游戏界面的事件去消费
                        if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            gameFL.dispatchTouchEvent(event);
                        }
                    }
                } else {
                    // Outside game mode, gameFL sees every event first and the same event then
                    // drives the room swipe logic.
                    gameFL.dispatchTouchEvent(event);
                    if (mFullGameTouchHeight > 0) {
                        // Example: height 1920 and mFullGameTouchHeight 400 stop DOWN and MOVE
                        // below y 1520 here; UP and CANCEL still pass on, so a swipe begun above
                        // the band still completes.
                        if (event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                return true;
                            }
                        }
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (isOpenEdit) {
                                closeEdit();
                                return false;
                            }
                            lockXY = false;
                            addTouch(event);
                            // init the state
                            moveLeft = false;
                            moveRight = false;
                            moveUp = false;
                            moveDown = false;
                            downX = event.getX();
                            downY = event.getY();
                        }
                        break;
                        case MotionEvent.ACTION_MOVE:
                            addTouch(event);
                            lockXY();
                            if (moveDown) {
                                moveDownGameOrGift();
                            } else if (moveUp) {
                                moveUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    moveLeftMain();
                                } else if (mThisMode == 1) {
                                    moveLeftGame();
                                }

                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    moveRightMain();
                                } else if (mThisMode == 1) {
                                    moveRightGame();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            addTouch(event);
                            if (moveDown) {
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteLeftMain();
                                } else if (mThisMode == 1) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteRightMain();
                                } else if (mThisMode == 1) {
                                    compeleteRightGame();
                                }
                            }
                            clearTouch();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            addTouch(event);
                            if (moveDown) {
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteLeftMain();
                                } else if (mThisMode == 1) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 0 || mThisMode == 2 || mThisMode == 3) {
                                    compeleteRightMain();
                                } else if (mThisMode == 1) {
                                    compeleteRightGame();
                                }
                            }
                            clearTouch();
                            break;
                    }
                }

                //消费事件
                return true;
            }

        });
        // When the bottom edge of layoutchange moves down, the edit bar is closed.
        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - oldBottom > 0) {
                    closeEdit();
                }
            }
        });

        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A key event carrying Enter is consumed and does nothing; editor actions that
                // arrive with no key event return false.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        rv_viewers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once scrolling stops with the last item fully shown, the next page is
                    // requested.
                    if (((MyRecyclerView) recyclerView).getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        //最后一条刚要展示完整，那么就尝试加载更多
                        int size = mUsers.size();
                        // Integer division picks the page after the last full one, e.g. 20 users
                        // and pageSize 10 give page 3.
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    // Both checks can hold when every item fits on screen; both requests are then
                    // made and pageNo ends at 1.
                    if (((MyRecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {
                        //第一条完整显示了
                        pageNo = 1;
                        getUserList();
                    }

                }
            }
        });
        // Only tracks whether the message list is still; nothing else is done on scroll.
        rv_msg.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    msgListIdle = true;
                } else {
                    msgListIdle = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // When flymsgFL changes height, each flying item is placed again against the new height.
        flymsgFL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int oldheight = oldBottom - oldTop;
                int height = bottom - top;

                // Nothing is done if the height is unchanged or the list is null or empty.
                if (oldheight != height && mFlyKvs != null) {
                    int count = mFlyKvs.size();
                    if (count == 0) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        // A failure on one item is swallowed so the remaining items are still
                        // placed.
                        try {
                            KVCostumFlyItem item = mFlyKvs.get(i);
                            View view = item.getView();
                            float positiony = item.getPos();
                            // A position from 0 to 100 is a percentage of the container height;
                            // anything else gets a random height.
                            if (!(positiony >= 0 && positiony <= 100)) {
                                //随机生成
                                int y0 = (flymsgFL.getHeight() / 10 * 1);
                                int y1 = (flymsgFL.getHeight() / 5 * 3);
                                int random = (int) (y0 + Math.random() * ((y1 - y0)));
                                view.setTranslationY(random);
                            } else {
                                // Example: height 1000 and position 95 give 950; a view 80 high
                                // would overflow, so it is pulled back to 920.
                                int transy = (int) (flymsgFL.getHeight() * positiony / 100);
                                if (view.getHeight() + transy > flymsgFL.getHeight()) {
                                    transy = flymsgFL.getHeight() - view.getHeight();
                                }
                                view.setTranslationY(transy);
                            }


                        } catch (Exception e) {
                        }
                    }
                }

            }
        });
    }

}
