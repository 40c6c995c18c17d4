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
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import lib.shapeview.xfer.XfermodeImageView;

/**
 * 观看视频界面
 */
public class WatchLiveActivity extends BaseConnectActivity implements
        KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    /**
     * Holds the current mode that the touch handlers switch on. It starts at 2, one of the values
     * that allows left and right swipes on the main layer.
     */
    private int mThisMode = 2;
    private int mCurrentTag = 0;
    private int controlSelectedColor;
    private int controlNormalColor;

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.iv_send)
    private ImageView iv_send;
    @Inject(R.id.iv_laba)
    private ImageView iv_laba;
    private String mRoomNumber;
    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;
    @Inject(R.id.iv_function)
    private ImageView iv_function;
    @Inject(R.id.iv_video)
    private ImageView iv_video;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.iv_giftmusic)
    private ImageView iv_giftmusic;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.tv_backhome)
    private TextView tv_backhome;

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
    @Inject(R.id.iv_quanping)
    private ImageView iv_quanping;
    @Inject(R.id.iv_room_gift)
    private ImageView iv_room_gift;
    @Inject(R.id.iv_share)
    private ImageView iv_share;

    @Inject(R.id.iv_close_living)
    private ImageView iv_close_living;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_follow)
    private ImageView iv_follow;
    @Inject(R.id.iv_kaishouhu)
    private ImageView iv_kaishouhu;
    @Inject(R.id.tv_tag_guangzong)
    private TextView tv_tag_guangzong;
    @Inject(R.id.tv_tag_shouhu)
    private TextView tv_tag_shouhu;
    @Inject(R.id.rv_shouhus)
    private MyRecyclerView rv_shouhus;
    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;
    @Inject(R.id.privateRL)
    private RelativeLayout privateRL;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.tv_liaotian)
    private TextView tv_liaotian;
    @Inject(R.id.tv_zhubo)
    private TextView tv_zhubo;
    @Inject(R.id.tv_guanzhong)
    private TextView tv_guanzhong;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.viewerstagLL)
    private LinearLayout viewerstagLL;
    @Inject(R.id.zhubotagLL)
    private LinearLayout zhubotagLL;
    @Inject(R.id.gametagLL)
    private LinearLayout gametagLL;
    @Inject(R.id.editLL)
    private LinearLayout editLL;
    private boolean msgListIdle = true;
    /**
     * Paging for the viewer list. It is 1-based, and the next page is worked out from the number
     * of users already loaded.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    @Inject(R.id.chargeLL)
    private LinearLayout chargeLL;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.countLL)
    private LinearLayout countLL;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.tv_closepublish1)
    protected TextView tv_closepublish1;

    @Inject(R.id.iv_bottomgame)
    private ImageView iv_bottomgame;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;
    @Inject(R.id.fullgameTouchView)
    private View fullgameTouchView;
    @Inject(R.id.gamebellowTouchview)
    private RelativeLayout gamebellowTouchview;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.layoutchange)
    private LinearLayout layoutchange;
    @Inject(R.id.et_msg)
    private EditText et_msg;

    private boolean isBottomGameShow = false;
    /**
     * These are pixel heights measured from the bottom of fullgameTouchView and compared against
     * event.getY().
     */
    private int mBottomGameHeight;
    private int mFullGameTouchHeight;

    private boolean moveDown = false;
    private boolean moveUp = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * While true, the next DOWN on either touch overlay closes the editor instead of starting a
     * gesture.
     */
    private boolean isOpenEdit;
    private float downX;
    private float downY;
    private boolean lockXY = false;

    /**
     * Registers this activity as the click handler for every control in the room. It also sets the
     * touch routing on the video frames, the room overlay and the full game overlay. It also wires
     * the keyboard, editor and list scroll listeners.
     */
    private void halfScreenSetListener() {

        closeRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        tv_backhome.setOnClickListener(this);
        iv_sina.setOnClickListener(this);

        iv_qq.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_close_living.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        iv_follow.setOnClickListener(this);
        iv_kaishouhu.setOnClickListener(this);
        tv_tag_guangzong.setOnClickListener(this);
        tv_tag_shouhu.setOnClickListener(this);
        iv_quanping.setOnClickListener(this);
        iv_room_gift.setOnClickListener(this);
        iv_bottomgame.setOnClickListener(this);

        privateRL.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_giftmusic.setOnClickListener(this);
        iv_function.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_flymsg.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        iv_laba.setOnClickListener(this);
        tv_sendgif.setOnClickListener(this);
        countLL.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        giftplusLL.setOnClickListener(this);
        tv_closepublish1.setOnClickListener(this);
        tv_closevv1.setOnClickListener(this);
        gametiRL.setOnClickListener(this);
        tv_liaotian.setOnClickListener(this);
        tv_zhubo.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_guanzhong.setOnClickListener(this);


        // The value returned by vvFl1Ontouch decides whether this frame keeps getting the rest of
        // the gesture.
        vvFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vvFl1Ontouch(event);
            }
        });
        // The value returned by AFL1Ontouch decides whether this frame keeps getting the rest of
        // the gesture.
        publishFL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AFL1Ontouch(event);
            }
        });


        roomTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = true;
                // With no room info yet, every event is consumed and nothing else happens.
                if (mRoomInfo != null) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // With the editor open, a DOWN only closes it and returns false. The
                            // listener then gets no more events of that gesture, so the same touch
                            // never swipes or sends a like.
                            if (isOpenEdit) {
                                closeEdit();
                                isConsume = false;
                            } else {
                                // Each gesture starts with all direction flags cleared and
                                // unlocked. The MOVE branch reads them after lockXY(), and checks
                                // down, up, left, right in that order, so only one direction acts
                                // per event.
                                lockXY = false;
                                addTouch(event);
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
                                if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                    moveLeftMain();
                                } else if (mThisMode == 1) {
                                    moveLeftGame();
                                }
                            } else if (moveRight) {
                                if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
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
                                if (mThisMode == 4) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {

                            }
                            float offupx = event.getX() - downX;
                            float offupy = event.getY() - downY;
                            // A release within 10 px of the DOWN point on both axes counts as a
                            // tap and sends a like. The outer mRoomInfo check keeps getUserid()
                            // from running on null. CANCEL has no such branch, so an interrupted
                            // touch never likes.
                            if (Math.abs(offupx) < 10 && Math.abs(offupy) < 10) {
                                dianZan(mRoomInfo.getUserid(), mRoomNumber);
                                onSingleTouch();
                            }
                            clearTouch();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            addTouch(event);
                            if (moveDown) {
                                // CANCEL finishes a vertical swipe the same way as UP, so a
                                // gesture interrupted by a parent still settles the game or gift
                                // panel.
                                compeleteDownGameOrGift();
                            } else if (moveUp) {
                                compeleteUpGameOrGift();
                            } else if (moveLeft) {
                                if (mThisMode == 4) {
                                    compeleteLeftGame();
                                }
                            } else if (moveRight) {

                            }
                            clearTouch();
                            break;
                    }
                }
                return isConsume;
            }
        });

        fullgameTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isConsume = true;
                if (mRoomInfo != null) {

                    // Mode 7 only routes the event. No swipe tracking, like or editor closing
                    // happens in this mode.
                    if (mThisMode == 7) {
                        if (!isBottomGameShow) {//底部游戏区未显示
                            gamebellowTouchview.dispatchTouchEvent(event);
                        } else {
                            // Only while the bottom game area is showing is the touch split by
                            // height. Touches above the bottom strip go to gamebellowTouchview,
                            // the rest to gameFL. For example, with a view height of 1920 and
                            // mBottomGameHeight of 600, y < 1320 goes above and y >= 1320 goes to
                            // the game.
                            if (event.getY() < fullgameTouchView.getHeight() - mBottomGameHeight) {
                                gamebellowTouchview.dispatchTouchEvent(event);
                            } else {
                                gameFL.dispatchTouchEvent(event);
                            }
                        }

                    } else {
                        // In every mode but 7, gameFL sees each event first, even when the swipe
                        // handling below also uses it.
                        gameFL.dispatchTouchEvent(event);
                        // A DOWN or MOVE inside the bottom mFullGameTouchHeight strip returns
                        // here, before swipe tracking. For example, with a height of 1920 and a
                        // strip of 400, that is y > 1520. UP and CANCEL always fall through, so a
                        // gesture still ends in clearTouch. A strip height of 0 turns this off.
                        if (mFullGameTouchHeight > 0 && event.getY() > fullgameTouchView.getHeight() - mFullGameTouchHeight && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                            //按下或移动落在底部区域内，只交给游戏层处理
                            return true;
                        }

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                if (isOpenEdit) {
                                    closeEdit();
                                    isConsume = false;
                                } else {
                                    lockXY = false;
                                    addTouch(event);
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
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                        moveLeftMain();
                                    } else if (mThisMode == 1) {
                                        moveLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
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
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 1) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 2 || mThisMode == 6 || mThisMode == 0) {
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
                                    if (mThisMode == 5 || mThisMode == 3 || mThisMode == 7) {
                                        compeleteLeftMain();
                                    } else if (mThisMode == 4) {
                                        compeleteLeftGame();
                                    }
                                } else if (moveRight) {
                                    if (mThisMode == 5 || mThisMode == 3 || mThisMode == 7) {
                                        compeleteRightMain();
                                    } else if (mThisMode == 4) {
                                        compeleteRightGame();
                                    }
                                }
                                clearTouch();
                                break;
                        }
                    }

                }
                return isConsume;
            }
        });

        layoutchange.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a growth of the bottom edge closes the editor. Opening is driven by the
                // focus listener on et_msg instead.
                if (bottom - oldBottom > 0) {
                    //说明键盘收起
                    closeEdit();
                }
            }
        });

        et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openEdit();
                }
            }
        });
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only an Enter key event is consumed here. Editor actions that come with a null
                // KeyEvent return false and keep their default handling.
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
                    //如果是最后一个，则触发加载
                    if (((MyRecyclerView) recyclerView).getLastCompleteVisiblePosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        // Integer division picks the next page from the count already held. For
                        // example, 25 users with a page size of 10 gives 25 / 10 + 1 = 3, and 20
                        // users also gives 3.
                        int count = mUsers.size();
                        pageNo = count / pageSize + 1;
                        getUserList();
                    }
                    //如果是最前一个，则刷新
                    if (((MyRecyclerView) recyclerView).getFirstCompleteVisiblePosition() == 0) {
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
                // The flag is true only while the message list is at rest. Any drag or fling
                // clears it until scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //处于空闲状态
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
    }


    /**
     * Shows the viewer list tab and hides the guardian list. No data is requested here.
     */
    private void selectNormalViews() {
        tv_tag_guangzong.setSelected(true);
        tv_tag_shouhu.setSelected(false);
        rv_viewers.setVisibility(View.VISIBLE);
        rv_shouhus.setVisibility(View.GONE);
    }

    /**
     * Switches to the guardian list and requests it again on every selection.
     */
    private void selectShouHus() {

        tv_tag_guangzong.setSelected(false);
        tv_tag_shouhu.setSelected(true);
        rv_viewers.setVisibility(View.GONE);
        rv_shouhus.setVisibility(View.VISIBLE);
        getShouHus();
    }

    /**
     * Selects the chat tab and records it as tag 0. Its text takes the selected color, the other
     * three take the normal color. The message list and input row are shown, and the other panels
     * are made INVISIBLE, so they keep their layout space.
     */
    private void selectLiaoTianTag() {
        mCurrentTag = 0;
        tv_liaotian.setTextColor(controlSelectedColor);
        tv_zhubo.setTextColor(controlNormalColor);
        tv_guanzhong.setTextColor(controlNormalColor);
        tv_game.setTextColor(controlNormalColor);
        msgRL.setVisibility(View.VISIBLE);
        zhubotagLL.setVisibility(View.INVISIBLE);
        viewerstagLL.setVisibility(View.INVISIBLE);
        gametagLL.setVisibility(View.INVISIBLE);
        editLL.setVisibility(View.VISIBLE);
    }

}
