package com.bratetix.iddzb.module.room;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.entity.event.GuanLiDialogEvent;
import com.bratetix.iddzb.entity.event.SendGiftEvent;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.dialog.AdminListDialog;
import com.bratetix.iddzb.widget.dialog.AnchorMoreDialog;
import com.bratetix.iddzb.widget.dialog.BanAndKickListDialog;
import com.bratetix.iddzb.widget.dialog.ConversationDialog;
import com.bratetix.iddzb.widget.dialog.GuanliDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.UAAInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {


    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.roomTouchView)
    private View roomTouchView;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;
    @Inject(R.id.gameFL)
    private FrameLayout gameFL;

    private BanAndKickListDialog mBlockListDialog;
    private AdminListDialog mAdminListDialog;
    private GuanliDialog mGuanliDialog;
    private AnchorMoreDialog mAnchorMoreDialog;
    private AnchorFunctionDialog mAnchorFunctionDialog;
    private MyHandler mHandler;
    private KSYStreamer mPublisher;
    private boolean mMirrorPush = false;
    private String mRoomNumber;
    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    private TipDialog mOnKickOutTip;
    private TipDialog mForceCloseDialog;
    private ConversationDialog mConversationDialog;

    private ArrayList<String> mAdminList;

    private boolean canSendMsg = true;
    private boolean isZhuboIn = false;
    private boolean isBottomGameShow = false;
    private float downX;
    /**
     * Samples of the current drag, first to last. The completion methods compare the first and
     * last samples and need at least two of them.
     */
    private ArrayList<Touch> mTouches = new ArrayList<>();
    private boolean lockXY = false;
    /**
     * Distance that commits a swipe on its own, in the same units as Touch.x.
     */
    private float MOVE_OFF_X = 150;

    /**
     * Finishes a leftward drag over the game layer: commits with showFullGame() or slides gameFL
     * back out. Fewer than two samples does nothing, leaving gameFL wherever the drag put it.
     */
    private void compeleteLeftGame() {
        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            // A leftward drag of at least MOVE_OFF_X commits immediately, with no check of
            // direction changes or speed.
            if (offxtotal <= -MOVE_OFF_X) {
            } else {
                // Below the distance threshold, any single rightward step between consecutive
                // samples cancels the swipe, however small it is.
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    // Average speed over the whole drag, in Touch.x units per Touch.time unit. For
                    // example, -120 over 25 gives -4.8, which commits; -120 over 40 gives -3.0,
                    // which restores.
                    if ((double) offxtotal / offtime < -4) {
                    } else {
                        restore = true;
                    }

                }
            }
            if (restore) {
                // A layer already at 0 is fully shown and is left in place.
                if (gameFL.getTranslationX() != 0) {
                    gameFL.animate().translationX(roomTouchView.getWidth()).setDuration(100).setListener(null).start();
                }
            } else {
                showFullGame();
            }
        }
    }

    /**
     * Lets the six overlay views follow the finger while dragging right. It runs only after lockXY
     * is set, and does nothing once iconLL has reached the view width.
     */
    private void moveRightMain() {
        if (lockXY == false) {
            return;
        }
        if (mTouches != null && mTouches.size() >= 2) {
            // iconLL stands for the whole group; all six views are always given the same
            // translation, so they must stay in lockstep.
            float trx = iconLL.getTranslationX();
            if (trx != roomTouchView.getWidth()) {
                float offx = mTouches.get(mTouches.size() - 1).x - downX;

                iconLL.setTranslationX(offx);
                msgRL.setTranslationX(offx);
                totalpointLL.setTranslationX(offx);
                iv_shouhu.setTranslationX(offx);
                zhuboinfoLL.setTranslationX(offx);
                rv_viewers.setTranslationX(offx);
            }
        }
    }

    /**
     * Drags the slid-out overlay back in. It does nothing while the overlay is at 0.
     */
    private void moveLeftMain() {
        if (lockXY == false) {
            return;
        }
        if (mTouches != null && mTouches.size() >= 2) {
            float trx = iconLL.getTranslationX();
            if (trx == 0) {

            } else {
                // Starts from fully slid out. For example, width 1080 and a drag of -300 from
                // downX puts the views at 780.
                float offx = roomTouchView.getWidth() + (mTouches.get(mTouches.size() - 1).x - downX);

                iconLL.setTranslationX(offx);
                msgRL.setTranslationX(offx);
                totalpointLL.setTranslationX(offx);
                iv_shouhu.setTranslationX(offx);
                zhuboinfoLL.setTranslationX(offx);
                rv_viewers.setTranslationX(offx);
            }
        }
    }

    /**
     * Mirror of compeleteLeftMain for rightward drags: commit on at least +MOVE_OFF_X, or on an
     * all-rightward drag faster than 4 per time unit. Committing slides the six overlay views out
     * to the view width; restoring brings them back to 0.
     */
    private void compeleteRightMain() {
        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            if (offxtotal >= MOVE_OFF_X) {

            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    if ((double) offxtotal / offtime > 4) {
                    } else {
                        restore = true;
                    }
                }
            }
            if (restore) {
                float trx = iconLL.getTranslationX();
                // Already at the view width means fully slid out, so there is nothing to restore.
                if (trx == roomTouchView.getWidth()) {

                } else {
                    iconLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    msgRL.animate().translationX(0).setListener(null).setDuration(100).start();
                    totalpointLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    iv_shouhu.animate().translationX(0).setListener(null).setDuration(100).start();
                    zhuboinfoLL.animate().translationX(0).setListener(null).setDuration(100).start();
                    rv_viewers.animate().translationX(0).setListener(null).setDuration(100).start();
                }


            } else {
                iconLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                msgRL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                totalpointLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                iv_shouhu.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                zhuboinfoLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                rv_viewers.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
            }
        }
    }


    /**
     * Commits a leftward drag by bringing the six overlay views back to 0. Restoring sends them
     * back out to the view width unless they already sit at 0.
     */
    private void compeleteLeftMain() {

        if (mTouches != null && mTouches.size() >= 2) {
            long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
            float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
            boolean restore = false;
            if (offxtotal <= -MOVE_OFF_X) {

            } else {
                for (int i = 1; i < mTouches.size(); i++) {
                    if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                        restore = true;
                    }
                }

                if (restore == false) {
                    if ((double) offxtotal / offtime < -4) {
                    } else {
                        restore = true;
                    }

                }
            }
            if (restore) {
                float trx = iconLL.getTranslationX();
                if (trx == 0) {

                } else {
                    iconLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    msgRL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    totalpointLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    iv_shouhu.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    zhuboinfoLL.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                    rv_viewers.animate().translationX(roomTouchView.getWidth()).setListener(null).setDuration(100).start();
                }


            } else {
                iconLL.animate().translationX(0).setListener(null).setDuration(100).start();
                msgRL.animate().translationX(0).setListener(null).setDuration(100).start();
                totalpointLL.animate().translationX(0).setListener(null).setDuration(100).start();
                iv_shouhu.animate().translationX(0).setListener(null).setDuration(100).start();
                zhuboinfoLL.animate().translationX(0).setListener(null).setDuration(100).start();
                rv_viewers.animate().translationX(0).setListener(null).setDuration(100).start();

            }
        }
    }

    private boolean isGiftListShow = false;

    /**
     * The base class handles the kick first; afterwards publishing stops and the service
     * connection is dropped.
     */
    @Override
    public void kickOut() {
        super.kickOut();
        mHandler.sendEmptyMessage(5);
        stopPublish();
        disconnectFromService();

    }

    @Override
    public void switchChat() {
        // Polls every 500 ms until the room info, users and messages are all set. An interrupt is
        // ignored and polling goes on.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        // Each call flips the state, so a repeated call undoes the previous one.
        canSendMsg = !canSendMsg;
        if (canSendMsg == false) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }
    }

    @Override
    protected void onCutOff(UAAInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        // Acts only when the cut-off targets the current app user. Cut-offs of other users are
        // ignored here.
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();
            stopPublish();
            disconnectFromService();
        }
    }

    private void showOnKickOutTip() {
        // Created once and reused; dismissing it finishes the activity. The force-close dialog
        // works the same way.
        if (mOnKickOutTip == null) {
            mOnKickOutTip = new TipDialog(this);
            mOnKickOutTip.setTitle("温馨提示");
            mOnKickOutTip.setTip("您已被管理员踢出房间");
            mOnKickOutTip.setConfirm("离开");
            mOnKickOutTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mOnKickOutTip.show();
    }


    private void showCutOffTip() {
        mHandler.sendEmptyMessage(28);
    }

    @Override
    protected void onForceClose() {
        // The base class runs first, then this class waits for room state before ending the show
        // and tearing down.
        super.onForceClose();
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
        }
        endShow();

        mHandler.sendEmptyMessage(4);
        stopPublish();
        disconnectFromService();
    }

    private void showForceCloseDialog() {
        if (mForceCloseDialog == null) {
            mForceCloseDialog = new TipDialog(this);
            mForceCloseDialog.setTitle("温馨提示");
            mForceCloseDialog.setTip("该房间已被关闭");
            mForceCloseDialog.setConfirm("离开");
            mForceCloseDialog.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mForceCloseDialog.show();
    }

    private void showLianMaiConfirm(LianMaiRequestInfo info) {
        Message msg = mHandler.obtainMessage();
        msg.what = 22;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void showConversationDialog() {
        if (mConversationDialog == null) {
            mConversationDialog = new ConversationDialog(this);
            mConversationDialog.setListener(new ConversationDialog.Listener() {
                @Override
                public void onClickItem(String userid, String username) {
                    showChatDialog(userid, username);
                }
            });
        }
        mConversationDialog.show();
    }


    private void showGuanliDialog(String userid, boolean isban) {
        boolean isadmin;
        // A null userid comes from the anchor menus, where there is no target user, and is never
        // treated as an admin.
        if (userid == null) {
            isadmin = false;
        } else {
            isadmin = mAdminList.contains(userid);
        }

        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            // The listener is attached once, when the dialog is created. It reads mRoomNumber at
            // click time, so a later room number is used.
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isset) {
                    // The isset flag is not passed on; toggleAdmin takes only the room and the
                    // user.
                    toggleAdmin(mRoomNumber, userid);
                }

                @Override
                public void onOpenAdminList() {
                    showAdminListDialog();
                }

                @Override
                public void onOpenBlockList() {
                    showBlockListDialog();
                }

                @Override
                public void onKickOut(String userid) {
                    kickOut(mRoomNumber, userid);
                }
            });
        }
        // Set on every show, because the single dialog instance is reused for different users.
        mGuanliDialog.setUserId(userid, isadmin, isban);
        mGuanliDialog.show();
    }

    private void showBlockListDialog() {
        if (mBlockListDialog == null) {
            mBlockListDialog = new BanAndKickListDialog(this);
        }
        // Set on each show so the reused dialog follows the current mRoomNumber. The same holds
        // for the admin list.
        mBlockListDialog.setRoomNumber(mRoomNumber);
        mBlockListDialog.show();
    }

    private void showNetLostTip() {
        mHandler.sendEmptyMessage(29);
    }

    private void showAdminListDialog() {
        if (mAdminListDialog == null) {
            mAdminListDialog = new AdminListDialog(this);
        }
        mAdminListDialog.setRoomNumber(mRoomNumber);
        mAdminListDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGuanliDialog(GuanLiDialogEvent event) {
        showGuanliDialog(event.getUserid(), event.isban());
    }

    private String mGiftUserId;
    private int mGiftMode = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {
        // Gift requests are ignored unless isZhuboIn is set.
        if (isZhuboIn) {
            mGiftUserId = event.getUserid();
            // Every request from this event resets the gift mode to 0.
            mGiftMode = 0;
            // With the bottom game shown, the gift list is reached through
            // hideBottomGameShowGiftList() instead of showGiftList(). Otherwise nothing happens if
            // the list is already open.
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else if (isGiftListShow == false) {
                showGiftList();
            }
        }
    }

    private void showAnchorMorePop() {
        if (mAnchorMoreDialog == null) {
            mAnchorMoreDialog = new AnchorMoreDialog(this);
            mAnchorMoreDialog.setListener(new AnchorMoreDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                    // Refreshed after each toggle so the dialog shows the state the toggle
                    // produced.
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickAdmin() {
                    showGuanliDialog(null, false);
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }
            });
        }
        // Refreshed before every show, since camera, beauty and light can change while the dialog
        // is closed.
        mAnchorMoreDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorMoreDialog.show();
    }

    /**
     * Starts false and is changed only by the gift-music button in the function dialog.
     */
    private boolean giftMusicOn;

    private void showFunctionDialog2() {
        if (mAnchorFunctionDialog == null) {
            mAnchorFunctionDialog = new AnchorFunctionDialog(this);
            mAnchorFunctionDialog.setListener(new AnchorFunctionDialog.Listener() {
                @Override
                public void onClickCamera() {
                    toggleCamera();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickAdmin() {
                    showGuanliDialog(null, false);
                }

                @Override
                public void onClickBeauty() {
                    toggleBeauty();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickLight() {
                    toggleLight();
                    mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
                }

                @Override
                public void onClickGiftMusic() {
                    super.onClickGiftMusic();
                    giftMusicOn = !giftMusicOn;
                    if (giftMusicOn) {
                        showToastLong("豪华礼物音效已打开");
                    } else {
                        showToastLong("豪华礼物音效已关闭");
                    }
                    mAnchorFunctionDialog.updateStatus2(giftMusicOn);
                }

                @Override
                public void onClickBeautyOP() {
                    super.onClickBeautyOP();
                    showBeautyOpDialog();
                }

                @Override
                public void onClickMirror() {
                    super.onClickMirror();
                    // The new value goes both to the streamer and to the dialog, so the two stay
                    // in agreement.
                    mMirrorPush = !mMirrorPush;
                    mPublisher.setFrontCameraMirror(mMirrorPush);
                    mAnchorFunctionDialog.updateStatus3(mMirrorPush);
                }

                @Override
                public void onClickGame() {
                    super.onClickGame();
                    showGameListDialog();
                }
            });
        }
        // All three status groups are pushed before showing, so the reused dialog reflects the
        // current flags.
        mAnchorFunctionDialog.updateStatus(isBeautyOn(), isLightOn(), isFaceCamera());
        mAnchorFunctionDialog.updateStatus2(giftMusicOn);
        mAnchorFunctionDialog.updateStatus3(mMirrorPush);
        mAnchorFunctionDialog.show();
    }

}
