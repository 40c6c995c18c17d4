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
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import lib.shapeview.xfer.XfermodeImageView;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;
    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;

    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;


    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;
    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.iv_touch)
    private ImageView iv_touch;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.iv_share)
    private ImageView iv_share;
    @Inject(R.id.iv_play)
    private ImageView iv_play;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;

    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;

    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;
    @Inject(R.id.iv_openchat)
    private ImageView iv_openchat;
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;
    @Inject(R.id.tv_send)
    private TextView tv_send;

    private ArrayList<UserItem> mUsers;
    /**
     * Starts at 2, one of the modes (0, 2, 6) whose horizontal swipes go to the main handlers
     * rather than the game ones.
     */
    private int mThisMode = 2;

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.flymsgFL)
    private FrameLayout flymsgFL;
    private boolean msgListIdle = true;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_function)
    private ImageView iv_function;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    /**
     * Pages are 1-based; the viewer-list scroll listener recomputes this from the loaded count.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private RoomInfo mRoomInfo;
    private boolean isBottomGameShow = false;
    private int mBottomGameHeight;
    private String mRoomNumber;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;
    private ArrayList<KVCostumFlyItem> mFlyKvs;
    private int mFullGameTouchHeight;

    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.tv_closepublish1)
    protected TextView tv_closepublish1;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;

    private float downX;
    private float downY;
    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean lockXY = false;
    private boolean isOpenEdit;

    /**
     * Wires every click to this activity's onClick and installs the touch, layout, editor and
     * scroll listeners. It dereferences all the injected views, so it must run after injection has
     * filled them.
     */
    private void fullScreenSetListener() {
        closeRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        totalpointLL.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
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
        iv_play.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_closepublish1.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);

        gametiRL.setOnClickListener(this);
        iv_gamemore.setOnClickListener(this);
        iv_shouhu.setOnClickListener(this);

        // Touches on the first video frame are handled entirely by vvFl1Ontouch, which decides
        // whether they are consumed.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return vvFl1Ontouch(motionEvent);
            }
        });
        // Touches on the first publish frame are handled entirely by AFL1Ontouch.
        publishFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return AFL1Ontouch(motionEvent);
            }
        });

        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Until room info arrives, every touch is consumed and ignored, so no swipe or
                // like can use a null room.
                if (mRoomInfo == null) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on ACTION_DOWN means the rest of this gesture is not
                        // delivered here, so the tap only closes the editor.
                        if (isOpenEdit) {
                            closeEdit();
                            return false;
                        }
                        // Direction flags and the lock are cleared on every down so lockXY() can
                        // pick a fresh direction for this gesture.
                        lockXY = false;
                        addTouch(event);
                        moveLeft = false;
                        moveRight = false;
                        moveUp = false;
                        moveDown = false;
                        downX = event.getX();
                        downY = event.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        addTouch(event);
                        lockXY();
                        // The else-if chain means at most one direction handler runs per event, in
                        // the order down, up, left, right.
                        if (moveDown) {
                            moveDownGameOrGift();
                        } else if (moveUp) {
                            moveUpGameOrGift();
                        } else if (moveLeft) {
                            // Horizontal swipes go to the main handlers in modes 0, 2 and 6 and to
                            // the game handler in mode 1. Other modes ignore them, and a right
                            // swipe in mode 1 does nothing on this view.
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                moveLeftMain();
                            } else if (mThisMode == 1) {
                                moveLeftGame();
                            }

                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                moveRightMain();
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
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteRightMain();
                            }
                        }

                        // a tap without movement sends a like
                        float offupx = event.getX() - downX;
                        float offupy = event.getY() - downY;
                        // A like is sent when the finger lifts within 10 px of the down point on
                        // both axes. This also happens after a swipe that ends near where it
                        // started.
                        if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                            dianZan(mRoomInfo.getUserid(), mRoomNumber);
                        }

                        clearTouch();
                        break;
                    // A cancel completes any swipe like an up does, but never sends a like.
                    case MotionEvent.ACTION_CANCEL:
                        addTouch(event);
                        if (moveDown) {
                            compeleteDownGameOrGift();
                        } else if (moveUp) {
                            compeleteUpGameOrGift();
                        } else if (moveLeft) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                compeleteLeftMain();
                            } else if (mThisMode == 1) {
                                compeleteLeftGame();
                            }
                        } else if (moveRight) {
                            if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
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
                // In mode 6 this view only routes events. With the bottom game hidden, everything
                // goes to the view below. Once it is shown, only touches in the bottom
                // mBottomGameHeight pixels reach the game.
                if (mThisMode == 6) {
                    if (!isBottomGameShow) {
                        gamebellowTouchview.dispatchTouchEvent(event);
                    } else {
                        if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            gameFL.dispatchTouchEvent(event);
                        }
                    }
                } else {
                    // Outside mode 6 the game always sees the event first, before any room gesture
                    // handling.
                    gameFL.dispatchTouchEvent(event);
                    // down and move inside the bottom game area are left to the game only
                    boolean inGameArea = mFullGameTouchHeight > 0 && event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight;
                    // Up and cancel are handled even inside the game area, so a swipe that started
                    // above it is still completed and cleared.
                    if (!inGameArea || (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                if (isOpenEdit) {
                                    closeEdit();
                                    return false;
                                }
                                lockXY = false;
                                addTouch(event);
                                moveLeft = false;
                                moveRight = false;
                                moveUp = false;
                                moveDown = false;
                                downX = event.getX();
                                downY = event.getY();

                                break;
                            case MotionEvent.ACTION_MOVE:
                                addTouch(event);
                                lockXY();
                                if (moveDown) {
                                    moveDownGameOrGift();
                                } else if (moveUp) {
                                    moveUpGameOrGift();
                                } else if (moveLeft) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        moveLeftMain();
                                    } else if (mThisMode == 1) {
                                        moveLeftGame();
                                    }

                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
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
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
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
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 0 || mThisMode == 2 || mThisMode == 6) {
                                        compeleteRightMain();
                                    } else if (mThisMode == 1) {
                                        compeleteRightGame();
                                    }
                                }
                                clearTouch();
                                break;
                        }
                    }
                }
                return true;
            }

        });

        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a downward move of the bottom edge ends editing. On the first layout the
                // old values are 0, so this also fires once then.
                if (bottom - oldBottom > 0) {
                    closeEdit();
                }
            }
        });


        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed so the editor takes no action on them. Editor
                // actions without a key event return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        rv_viewers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MyRecyclerView myRecyclerView = (MyRecyclerView) recyclerView;
                    // Reaching the last item loads the next page. For example, 25 users with
                    // pageSize 10 gives pageNo 25 / 10 + 1 = 3; 20 users also gives 3.
                    if (myRecyclerView.getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        int size = mUsers.size();
                        pageNo = size / pageSize + 1;
                        getUserList();
                    }
                    // Reaching the top reloads page 1. When the whole list fits on screen, both
                    // checks pass and this second request, for page 1, is made last.
                    if (myRecyclerView.getFirstCompleteVisiblePosition() == 0) {
                        pageNo = 1;
                        getUserList();
                    }
                }
            }
        });
        rv_msg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // msgListIdle is true only while the message list is not being dragged or flung.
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

        // Keeps flying messages placed relative to the container when its height changes.
        flymsgFL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldheight = oldBottom - oldTop;
                int height = bottom - top;
                // Flying views are only repositioned when the container height actually changes
                // and there are items to move.
                if (oldheight != height && mFlyKvs != null) {
                    int count = mFlyKvs.size();
                    if (count == 0) {
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        // Each item is wrapped separately, so one failing item does not stop the
                        // others from being repositioned.
                        try {
                            KVCostumFlyItem kvCostumFlyItem = mFlyKvs.get(i);
                            View view = kvCostumFlyItem.getView();
                            float pos = kvCostumFlyItem.getPos();
                            // A pos from 0 to 100 is a percentage of the container height. For
                            // example, a height of 1000 with pos 95 gives y = 950.
                            if (pos >= 0 && pos <= 100) {
                                int y = (int) (flymsgFL.getHeight() * pos / 100);
                                // This keeps the view inside the container: with a view height of
                                // 80, y = 950 is clamped to 1000 - 80 = 920.
                                if (y + view.getHeight() > flymsgFL.getHeight()) {
                                    y = flymsgFL.getHeight() - view.getHeight();
                                }
                                view.setTranslationY(y);
                            } else {
                                // no fixed position: place randomly between 1/10 and 3/5 of the height
                                int y0 = flymsgFL.getHeight() / 10 * 1;
                                int y1 = flymsgFL.getHeight() / 5 * 3;
                                // A new random offset is chosen on each height change, so
                                // unpositioned items may jump.
                                int y = (int) (y0 + Math.random() * (y1 - y0));
                                view.setTranslationY(y);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

    }

}
