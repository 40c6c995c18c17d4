package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.AdminEvent;
import com.bratetix.iddzb.entity.event.ContactEvent;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.entity.event.GameListEvent;
import com.bratetix.iddzb.entity.event.GuanLiDialogEvent;
import com.bratetix.iddzb.entity.event.NetWorkChangeEvent;
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.entity.event.RoomChatEvent;
import com.bratetix.iddzb.entity.event.SendGiftEvent;
import com.bratetix.iddzb.entity.event.ShowBagEvent;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.entity.event.ZhuboPlayEvent;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.room.playgame.CallPlayConfirmDialog;
import com.bratetix.iddzb.module.room.playgame.CallPlayRefusedDialog;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.dialog.AdminListDialog;
import com.bratetix.iddzb.widget.dialog.BanAndKickListDialog;
import com.bratetix.iddzb.widget.dialog.ConversationDialog;
import com.bratetix.iddzb.widget.dialog.GuanliDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.UAAInfo;
import com.bratetix.live.entity.WanRefuseInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private TipDialog mForceCloseDialog;

    private TipDialog mOnKickOutTip;

    private TipDialog mMissTip;
    @Inject(R.id.iv_shouhu)
    private ImageView iv_shouhu;

    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    @Inject(R.id.totalpointLL)
    private LinearLayout totalpointLL;
    @Inject(R.id.zhuboinfoLL)
    private LinearLayout zhuboinfoLL;// 主播信息布局
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;// 消息列表布局
    @Inject(R.id.rv_viewers)
    private MyRecyclerView rv_viewers;// 在线用户列表
    @Inject(R.id.roomTouchView)
    private View roomTouchView;// 房间手势区


    private ConversationDialog mConversationDialog;
    private GuanliDialog mGuanliDialog;
    private AdminListDialog mAdminListDialog;
    private CallPlayConfirmDialog mCallPlayConfirmDialog;// 确认框
    private CallPlayRefusedDialog mCallPlayRefusedDialog;// 拒绝信息框
    private BanAndKickListDialog mBlockListDialog;

    private RoomInfo mRoomInfo;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    private ArrayList<String> mAdminList;

    private String mRoomNumber;

    private int mThisMode1 = 0;

    private boolean canSendMsg = true;
    private MyHandler mHandler;

    private boolean isZhuboIn = false;

    private boolean isBottomGameShow = false; // 是否显示底部游戏

    private ArrayList<Touch> mTouches = new ArrayList<>();

    private boolean lockXY = false;
    /**
     * This is the minimum total horizontal travel, in the same units as Touch.x, that completes a
     * swipe regardless of its speed.
     */
    private float MOVE_OFF_X = 150;

    private float downX;
    private boolean isGiftListShow = false;
    private int mGiftMode = 0;// 礼物模式：0 送礼，1 背包
    private String mGiftUserId;
    private boolean isVideoOn = true;

    /**
     * While lockXY is set, the overlay follows the finger. The offset is the latest sample's x
     * minus downX, so the overlay moves from its shown position at 0. It does nothing with fewer
     * than two samples, or once the overlay already sits at the full touch-view width.
     */
    private void moveRightMain() {
        if (lockXY) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            // All six views always get the same offset, so they stay aligned while dragging.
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
     * This mirrors moveRightMain, but starts from the hidden position. The offset is width plus
     * the finger delta. For example, a width of 1080 and a finger moved 300 to the left gives 780.
     */
    private void moveLeftMain() {
        if (lockXY) {
            if (mTouches == null || mTouches.size() < 2) {
                return;
            }
            float trx = iconLL.getTranslationX();
            if (trx != 0) {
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
     * Decides at touch-up whether a rightward swipe hides the overlay. A total move of at least
     * MOVE_OFF_X always completes it. Otherwise any backward step snaps the overlay back to 0.
     * With no backward step, speed decides: 100 px over 20 time units is 5 > 4, so it completes.
     * 100 px over 40 units is 2.5, so it restores.
     */
    private void compeleteRightMain() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal >= MOVE_OFF_X) {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x < mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                // Both operands are widened to double, so a zero offtime does not throw. A
                // positive distance gives Infinity, which completes the swipe. A zero distance
                // gives NaN, which fails the test and restores.
                if (((double) offxtotal / offtime) > 4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = iconLL.getTranslationX();
            // Nothing is animated back if the overlay already sits fully off at the touch-view
            // width.
            if (trx != roomTouchView.getWidth()) {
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

    /**
     * This is the mirror of compeleteRightMain for leftward swipes. Moving at least MOVE_OFF_X to
     * the left, or faster than -4 with no rightward step, brings the overlay back to 0. Otherwise
     * it returns to the hidden width.
     */
    private void compeleteLeftMain() {
        if (mTouches == null || mTouches.size() < 2) {
            return;
        }
        long offtime = mTouches.get(mTouches.size() - 1).time - mTouches.get(0).time;
        float offxtotal = mTouches.get(mTouches.size() - 1).x - mTouches.get(0).x;
        boolean restore = false;
        if (offxtotal <= (0 - MOVE_OFF_X)) {
            restore = false;
        } else {
            for (int i = 1; i < mTouches.size(); i++) {
                if (mTouches.get(i).x > mTouches.get(i - 1).x) {
                    restore = true;
                }
            }
            if (!restore) {
                if (((double) offxtotal / offtime) < -4) {
                    restore = false;
                } else {
                    restore = true;
                }
            }
        }
        if (restore) {
            float trx = iconLL.getTranslationX();
            // The restore is skipped when the overlay is already at 0.
            if (trx != 0) {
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

    @Override
    protected void onVideoRestart() {
        super.onVideoRestart();
        if (mThisMode1 == 2) {
            return;
        }
        // This blocks the calling thread, checking every 500 ms, until room info, users and
        // messages have all been set. An interrupt is swallowed and the wait goes on.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (isVideoOn) {
            // Posted after a 3000 ms delay, and only while isVideoOn is set.
            mHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    protected void onVideoPause() {
        super.onVideoPause();
        if (mThisMode1 == 2) {
            return;
        }
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (isVideoOn) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void kickOut() {
        super.kickOut();

        // The handler message is posted before playback stops and the service is disconnected.
        mHandler.sendEmptyMessage(5);

        stopPlay();

        disconnectFromService();
    }

    @Override
    public void switchChat() {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // The flag is flipped rather than set, so each call reverses the previous state. Two calls
        // in a row restore sending.
        canSendMsg = !canSendMsg;
        if (!canSendMsg) {
            showToastShort("您已被管理员禁言");
        } else {
            showToastShort("您已被管理员解除禁言");
        }

    }

    @Override
    protected void onCutOff(UAAInfo info) {
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Only acts when the cut-off user is the logged-in user. Cut-offs of other viewers are
        // ignored here. info.getUserid() must not be null.
        if (info.getUserid().equals(App.getApp().getUserInfo().getUserid())) {
            showCutOffTip();

            stopPlay();

            disconnectFromService();
        }
    }

    /**
     * The dialog is built once and reused. Dismissing it always finishes the activity.
     */
    private void showOnKickOutTip() {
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
        super.onForceClose();
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // The message is posted before playback stops and the service disconnects, the same order
        // as kickOut.
        mHandler.sendEmptyMessage(4);
        stopPlay();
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

        // A null user id counts as not admin. mAdminList is only read for a non-null id, and it
        // must be set by then.
        boolean isadmin;
        if (userid == null) {
            isadmin = false;
        } else {
            isadmin = mAdminList.contains(userid);
        }

        // The listener is bound only on first creation. Per-user state is pushed through setUserId
        // on every call instead.
        if (mGuanliDialog == null) {
            mGuanliDialog = new GuanliDialog(this);
            mGuanliDialog.setListener(new GuanliDialog.Listener() {
                @Override
                public void onSetAdmin(String userid, boolean isadmin) {
                    // The isadmin argument is not used. The request always toggles the user's
                    // admin state.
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
        mGuanliDialog.setUserId(userid, isadmin, isban);
        mGuanliDialog.show();
    }


    private void showBlockListDialog() {
        if (mBlockListDialog == null) {
            mBlockListDialog = new BanAndKickListDialog(this);
        }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSendGift(SendGiftEvent event) {

        // Gift requests are ignored until isZhuboIn is set. If the bottom game is showing, it goes
        // through hideBottomGameShowGiftList instead of opening the list directly.
        if (isZhuboIn) {
            mGiftUserId = event.getUserid();
            mGiftMode = 0;
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else {
                if (!isGiftListShow) {
                    showGiftList();
                }
            }
        }
    }

    /**
     * 用户信息发生改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo event) {
        mHandler.sendEmptyMessage(15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowBag(ShowBagEvent event) {
        if (isZhuboIn) {
            mGiftMode = 1;
            // The bag always targets the room owner from mRoomInfo, so mRoomInfo must be non-null
            // once isZhuboIn is set.
            mGiftUserId = mRoomInfo.getUserid();
            if (isBottomGameShow) {
                hideBottomGameShowGiftList();
            } else {
                // The flag is cleared so showGiftList runs even when the list is already open,
                // which switches it into bag mode.
                if (isGiftListShow) {
                    isGiftListShow = false;
                }
                showGiftList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGameList(GameListEvent event) {
        showGameListDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        // Only the exact string "1" means full-screen. Full-screen clears the bottom URL and sets
        // the touch height. The other branch clears the game URL and leaves the touch height as it
        // was.
        if ("1".equals(event.getFull())) {
            mRoomInfo.setGame_url(event.getUrl());
            mRoomInfo.setBottom_url("");
            mRoomInfo.setBottom_url_height(event.getHeight());
            mRoomInfo.setTouch_height(event.getTouchheight());
            checkGame();
        } else {
            mRoomInfo.setGame_url("");
            mRoomInfo.setBottom_url(event.getUrl());
            mRoomInfo.setBottom_url_height(event.getHeight());
            checkGame();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPrivateChat(RoomChatEvent event) {
        showChatDialog(event.getUserid(), event.getUsername());
    }

    /**
     * This runs on a background thread, so the database query in calculUnread stays off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetChatMessage(MessageTable message) {
        calculUnread();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToCalculUnread(RoomCalculUnreadEvent event) {
        calculUnread();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToDeleteAdmin(AdminEvent event) {
        toggleAdmin(mRoomNumber, event.getUserid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallZhuboPlay(ZhuboPlayEvent event) {
        if (event.isConfirm()) {
            applyZhuboPlay(event.getId());
        } else {
            // 未确认时先弹出确认框
            showCallPlayConfirm(event);
        }

    }

    private void showCallPlayConfirm(ZhuboPlayEvent event) {// 确认框
        if (mCallPlayConfirmDialog == null) {
            mCallPlayConfirmDialog = new CallPlayConfirmDialog(this);
        }
        mCallPlayConfirmDialog.setEvent(event);
        mCallPlayConfirmDialog.show();
    }

    private void showCallPlayRefused(WanRefuseInfo info) {// 拒绝信息框
        if (mCallPlayRefusedDialog == null) {
            mCallPlayRefusedDialog = new CallPlayRefusedDialog(this);
        }
        mCallPlayRefusedDialog.setInfo(info);
        mCallPlayRefusedDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        applyLianMai(mRoomNumber, event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * Sums unread counts over the current user's conversations. A null or empty list gives 0. The
     * total travels in msg.arg1.
     */
    private void calculUnread() {// 统计未读私信数
        ArrayList<ConversationTable> list = (ArrayList) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (list == null || list.size() == 0) {
            chat = 0;
        } else {
            for (ConversationTable conversation : list) {
                chat += conversation.getUnreadcount();
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.arg1 = chat;
        msg.what = 30;
        mHandler.sendMessage(msg);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToSwitchChat(SwitchChatEvent event) {
        switchChat(mRoomNumber, event.getUserid());
    }

    /**
     * Only the loss of the network is handled. An event saying the network is available does
     * nothing here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        // 网络不可用时提示，并断开连接
        if (!event.isAvailable()) {
            showNetLostTip();

            // 停止播放
            stopPlay();
            // 断开服务
            disconnectFromService();
        }
    }

    @Override
    protected void onRoomConnectClosed() {
        super.onRoomConnectClosed();
        // This uses the same wait as the other connection callbacks. Playback stops before the
        // message is posted.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        stopPlay();
        mHandler.sendEmptyMessage(34);
    }

    /**
     * The dialog is built once and reused. Dismissing it finishes the activity, since the room has
     * to be entered again.
     */
    private void showMissDialog() {
        if (mMissTip == null) {
            mMissTip = new TipDialog(this);
            mMissTip.setTitle("温馨提示");
            mMissTip.setTip("您已经和聊天服务器断开，请重新进入房间");
            mMissTip.setConfirm("离开");
            mMissTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        mMissTip.show();
    }

}
