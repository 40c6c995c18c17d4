package com.bratetix.iddzb.module.room;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.db.chat.ConversationTable;
import com.bratetix.iddzb.db.chat.ConversationTableManager;
import com.bratetix.iddzb.db.chat.MessageTable;
import com.bratetix.iddzb.entity.UserInfo;
import com.bratetix.iddzb.entity.event.AdminEvent;
import com.bratetix.iddzb.entity.event.ContactEvent;
import com.bratetix.iddzb.entity.event.GameEvent;
import com.bratetix.iddzb.entity.event.GameListEvent;
import com.bratetix.iddzb.entity.event.NetWorkChangeEvent;
import com.bratetix.iddzb.entity.event.PlayReceiveEvent;
import com.bratetix.iddzb.entity.event.RoomCalculUnreadEvent;
import com.bratetix.iddzb.entity.event.RoomChatEvent;
import com.bratetix.iddzb.entity.event.ShowBagEvent;
import com.bratetix.iddzb.entity.event.SwitchChatEvent;
import com.bratetix.iddzb.entity.event.ZhuboFunctionEvent;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.entity.room.UserItem;
import com.bratetix.iddzb.module.room.playgame.ReceivePlayConfirmDialog;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.dialog.ChatDialog;
import com.bratetix.iddzb.widget.dialog.FHBDialog;
import com.bratetix.iddzb.widget.dialog.RoomGameListDialog;
import com.bratetix.iddzb.widget.dialog.RoomPushMoreDialog;
import com.bratetix.iddzb.widget.dialog.ShareOptionDialog;
import com.bratetix.iddzb.widget.dialog.ShouHuDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.pop.RoomGameMorePop;
import com.bratetix.iddzb.widget.pop.SendGiftNumPop;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import java.util.ArrayList;
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Broadcaster's live room screen. Streamer info and error callbacks arrive through the two
 * listener interfaces, and most bus events are turned into mHandler messages so that UI work runs
 * on the main thread.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener,
        KSYStreamer.OnErrorListener {

    private String mGiftUserId;
    private RoomInfo mRoomInfo;
    private String mRoomNumber;
    private ArrayList<UserItem> mUsers;
    private ArrayList<MessageItem> mMsgs;
    /**
     * Pending play applications waiting for a confirm dialog. The head is removed when the current
     * dialog is answered.
     */
    private ArrayList<WanApplyInfo> mWanApplays;

    private float nowGrind;
    private float nowWhite;
    private float nowRed;
    private ImgFilterBase mImgFilter;

    private int mThisMode = 2;//1,正在直播，2，停止直播
    private BeautyOptionDialog mBeautyOpDialog;

    private boolean canSendMsg = true;//可以发言

    private boolean isZhuboIn = false;

    private SendGiftNumPop mNumPop;

    @Inject(R.id.tv_selectedcount)
    private TextView tv_selectedcount;

    @Inject(R.id.et_msg)
    private EditText et_msg;

    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;

    @Inject(R.id.countLL)
    private LinearLayout countLL;
    private RoomPushMoreDialog mRoomPullMoreDialog;
    private ReceivePlayConfirmDialog mReceivePlayConfirmDidlaog;
    private ChatDialog mChatDialog;
    private RoomGameListDialog mRoomGameListDialog;
    private ShouHuDialog mShouHuDialog;
    private ShareOptionDialog mShareDialog;
    private FHBDialog mFHBDialog;
    private RoomGameMorePop mRoomGameMorePop;
    @Inject(R.id.iv_gamemore)
    private ImageView iv_gamemore;

    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;

    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;
    private boolean isBottomGameShow = false;//true 表示的是普通小游戏，false表示的是普通礼物
    private boolean isNowShowBottomGame = false;//标记是人为点起来的才显示的小游戏。
    private boolean isNowShowGiftList = false;
    private boolean isReceiveDilaogHanding = false;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.giftshowingRL)
    private RelativeLayout giftshowingRL;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.iconLL)
    private LinearLayout iconLL;
    /**
     * Gift count chosen in the number popup. It starts at 1 and is kept between sends.
     */
    private int selectedCount = 1;

    private boolean isGiftListShow = false;
    private boolean isGiftListAnimating = false;
    private boolean isGiftInit;
    private TipDialog mMissTip;
    private int mGiftMode = 0;//0表示普通礼物送礼，1表示bag礼物送礼

    private boolean isNeedShowBottomGameWhenEnd = false;//标记当礼物列表隐藏后是否要显示底部小游戏
    private MyHandler mHandler;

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

    private void showBeautyOpDialog() {
        if (mBeautyOpDialog == null) {
            mBeautyOpDialog = new BeautyOptionDialog(this);
            mBeautyOpDialog.setInfo(nowGrind, nowWhite, nowRed);
            mBeautyOpDialog.setListener(new BeautyOptionDialog.Listener() {
                @Override
                public void onGrindChange(float value) {//磨皮
                    super.onGrindChange(value);
                    if (mImgFilter != null && mImgFilter.isGrindRatioSupported()) {
                        nowGrind = value;
                        // The slider value is divided by 100 before it reaches the filter, so 40
                        // becomes 0.4. The stored value changes only when the filter supports the
                        // setting.
                        mImgFilter.setGrindRatio(nowGrind / 100);
                    }
                }

                @Override
                public void onRedChange(float value) {//红润
                    super.onRedChange(value);
                    if (mImgFilter != null && mImgFilter.isRuddyRatioSupported()) {
                        nowRed = value;
                        // Unlike grind and whiten, ruddy is centred on zero: 0 gives -1, 50 gives
                        // 0, and 100 gives 1.
                        mImgFilter.setRuddyRatio(nowRed / 50 - 1);
                    }
                }

                @Override
                public void onWhiteChange(float value) {//美白
                    super.onWhiteChange(value);
                    if (mImgFilter != null && mImgFilter.isWhitenRatioSupported()) {
                        nowWhite = value;
                        mImgFilter.setWhitenRatio(nowWhite / 100);
                    }
                }
            });
        }
        mBeautyOpDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowZhuboFunction(ZhuboFunctionEvent event) {
        showAnchorMorePop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowBag(ShowBagEvent event) {
        if (isZhuboIn) {
            mGiftMode = 1;
            mGiftUserId = mRoomInfo.getUserid();
            // The bag view only opens for the anchor. It always sends to the room owner in mode 1.
            if(isBottomGameShow){//如果当前底部小游戏已经显示，要先隐藏
                hideBottomGameShowGiftList();
            }else{//如果礼物已经显示，先重置标记再切换显示
                // The flag is cleared so that showGiftList does not return early. The panel then
                // re-runs its show animation with the bag list instead of the gift list.
                if(isGiftListShow){
                    isGiftListShow = false;
                }
                showGiftList();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo event) {
        mHandler.sendEmptyMessage(15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToShowGameList(GameListEvent event) {
        showGameListDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToPlayWebGame(GameEvent event) {
        // A full value of "1" loads a game window and clears the bottom URL. Any other value does
        // the reverse. Touch height is only updated for the game window.
        if("1".equals(event.getFull())){//游戏窗口
            mRoomInfo.setGame_url(event.getUrl());
            mRoomInfo.setBottom_url("");
            mRoomInfo.setBottom_url_height(event.getHeight());
            mRoomInfo.setTouch_height(event.getTouchheight());
            checkGame();
        }else{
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
    public void onCallReceivePlay(PlayReceiveEvent event) {
        if (event.isReceived()) {
            // A refusal is sent with id "0".
            returnZhuboPlay(event.getId(), event.getUserid(), event.getTitle(), event.getMoney());
        } else {
            returnZhuboPlay("0", event.getUserid(), event.getTitle(), event.getMoney());
        }
        // Applications are answered one at a time. The next queued one is shown only after the
        // current one is answered, and the handling flag is cleared only when the queue is empty.
        if (mWanApplays == null || mWanApplays.size() == 0) {
            isReceiveDilaogHanding = false;
        } else {
            WanApplyInfo info = mWanApplays.remove(0);
            showReceivePlayDialog(info);
        }
    }

    private void showReceivePlayDialog(WanApplyInfo info) {
        if (mReceivePlayConfirmDidlaog == null) {
            mReceivePlayConfirmDidlaog = new ReceivePlayConfirmDialog(this);
        }
        mReceivePlayConfirmDidlaog.setInfo(info);
        mReceivePlayConfirmDidlaog.show();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCallToRequestContact(ContactEvent event) {
        applyLianMai(mRoomNumber, event.getUsernumber(), event.getUserid());
        showToastShort("连麦请求已发出");
    }

    /**
     * Runs on a bus background thread. It sums unread counts of the user's own conversations,
     * where a null or empty list gives 0, and posts the total as arg1 of message 30.
     */
    private void calculUnread() {
        ArrayList<ConversationTable> list = (ArrayList<ConversationTable>) ConversationTableManager.getInstance().findBySelf(App.getApp().getUserInfo().getUserid());
        int chat = 0;
        if (list != null && list.size() != 0) {
            for (ConversationTable conversation : list) {
                chat = chat + conversation.getUnreadcount();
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

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNetWorkChanged(NetWorkChangeEvent event) {
        // Only loss of network is acted on. Regaining it does nothing here.
        if (!event.isAvailable()) {
            showNetLostTip();
            stopPublish();
            disconnectFromService();
        }
    }

    @Override
    protected void onRoomConnectClosed() {
        super.onRoomConnectClosed();
        // Polls every 500 ms on the calling thread until room info, users and messages have all
        // been set. Until then, publishing is not stopped and message 34 is not sent.
        while (mRoomInfo == null || mUsers == null || mMsgs == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
        }
        stopPublish();
        Message msg = mHandler.obtainMessage();
        msg.what = 34;
        // arg1 0 here and 1 in onPushDisConnected match the witch codes of showMissDialog.
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    private void onPushDisConnected() {
        stopPublish();
        Message msg = mHandler.obtainMessage();
        msg.what = 34;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * 提示服务器异常断开。
     *
     * @param witch 0 聊天服务器，1，视频服务器
     */
    private void showMissDialog(int witch) {
        if (mMissTip == null) {
            mMissTip = new TipDialog(this);
            mMissTip.setTitle("温馨提示");
            mMissTip.setConfirm("离开");
            // Dismissing the tip always finishes the activity.
            mMissTip.setListener(new TipDialog.Listener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
        // While the tip is already showing, its text is left as is, so a later disconnect does not
        // replace the first notice. A witch value other than 0 or 1 keeps the previous text.
        if (!mMissTip.isShowing()) {
            switch (witch) {
                case 0:
                    mMissTip.setTip("您已经和聊天服务器断开，请重新开播");
                    break;
                case 1:
                    mMissTip.setTip("您已经和视频服务器断开，请重新开播");
                    break;
            }
            mMissTip.show();
        }
    }

    private void showChatDialog(String userid, String username) {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
        }
        mChatDialog.seteUser(userid, username);
        mChatDialog.show();
    }

    private void showRedPackDialog(HBFInfo hbfInfo) {
        Message msg = mHandler.obtainMessage();
        msg.what = 19;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    private void showServiceRedPackDialog(HBFInfo hbfInfo) {
        Message msg = mHandler.obtainMessage();
        msg.what = 20;
        msg.obj = hbfInfo;
        mHandler.sendMessage(msg);
    }

    private void showNumPop() {
        if (mNumPop == null) {
            mNumPop = new SendGiftNumPop(this);
            mNumPop.setListener(new SendGiftNumPop.Listener() {
                @Override
                public void onSelected(int num) {
                    selectedCount = num;
                    tv_selectedcount.setText(String.valueOf(selectedCount));
                }
            });
        }
        // Moves the popup up by its own height plus the count bar so it sits above countLL. At
        // density 2.0 this is -(250 + 90) = -340 px.
        int height = DisplayUtil.dip2px(125, this);
        int countHeight = DisplayUtil.dip2px(45, this);
        int offy = -(height + countHeight);
        mNumPop.showAsDropDown(countLL, 0, offy);
    }


    private void showGiftList() {
        // The panel is not shown before the gift list is initialised, while it is already up, or
        // while an animation is running.
        if (!isGiftInit) {
            return;
        }
        if(isGiftListShow){//如果已经显示了，不要再次显示
            return;
        }
        if (isGiftListAnimating) {//如果正在动画，就不要再次显示
            return;
        }
        isNowShowGiftList = true;
        isNowShowBottomGame = false;
        if(mGiftMode == 0){
            rv_bags.setVisibility(View.GONE);
            rv_gifts.setVisibility(View.VISIBLE);
        }else if(mGiftMode == 1){
            rv_bags.setVisibility(View.VISIBLE);
            rv_gifts.setVisibility(View.GONE);
        }
        giftRL.animate()
                .translationY(0)
                .setDuration(100)
                .setListener(mGiftListShowListener)
                .start();
        // The icon and message rows move up by the full panel height. The gift-showing area moves
        // up by only half of it.
        iconLL.animate()
                .translationY(-giftRL.getHeight())
                .setDuration(100)
                .start();
        msgRL.animate()
                .translationY(-giftRL.getHeight())
                .setDuration(100)
                .start();

        giftshowingRL.animate()
                .translationY(-giftRL.getHeight()/2)
                .setDuration(100)
                .start();
    }

    private void hideGiftList() {
        if (!isGiftInit) {
            return;
        }
        if(!isGiftListShow){//如果是已经隐藏，不要重复隐藏
            return;
        }
        if (isGiftListAnimating) {//如果正在动画，就不要再次启动动画
            return;
        }
        // Slides the panel down by its own height, then returns the other rows to their resting
        // position.
        giftRL.animate()
                .translationY(giftRL.getHeight())
                .setDuration(100)
                .setListener(mGiftListHideListener)
                .start();
        iconLL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
        msgRL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
        giftshowingRL.animate()
                .translationY(0)
                .setDuration(100)
                .start();
    }

    private void hideGiftListShowBottomGame(){
        // The flag is set before hiding. If hideGiftList returns early at one of its guards, the
        // flag stays set.
        isNeedShowBottomGameWhenEnd = true;
        hideGiftList();
    }

    private void showGameListDialog() {
        if (mRoomGameListDialog == null) {
            mRoomGameListDialog = new RoomGameListDialog(this);
            mRoomGameListDialog.setRoomNumber(mRoomNumber);
        }
        mRoomGameListDialog.show();
    }

    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareOptionDialog(this);
            // The dialog is built only once. The image, title, text and target reflect the room
            // and user info at the first open.
            UMImage image = new UMImage(PlayLiveActivity.this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            if (TextUtils.isEmpty(title)) {
                title = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            // [nickname] and [title] placeholders are replaced in both the configured and the
            // default text.
            title = title.replace("[nickname]", mRoomInfo.getNickname());
            title = title.replace("[title]", mRoomInfo.getShowtitle());
            if (TextUtils.isEmpty(des)) {
                des = mRoomInfo.getNickname() + "正在豆豆Live卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", mRoomInfo.getNickname());
            des = des.replace("[title]", mRoomInfo.getShowtitle());
            mShareDialog.setImage(image);
            mShareDialog.setTitle(title);
            mShareDialog.setText(des);
            mShareDialog.setTarget(NetConfig.SHARE_RELEASE+"/live/"+mRoomNumber);
            mShareDialog.setListener(mShareListener);

        }
        mShareDialog.show();
    }

    private void showFunctionDialog() {
        if (mRoomPullMoreDialog == null) {
            mRoomPullMoreDialog = new RoomPushMoreDialog(this);
            // The mode is applied only when the dialog is first created.
            mRoomPullMoreDialog.setMode(mThisMode);
        }
        mRoomPullMoreDialog.show();
    }


    private void showShouHuDialog() {
        if (mShouHuDialog == null) {
            mShouHuDialog = new ShouHuDialog(this);
        }
        // The anchor, room and user are set on every open, unlike the one-time setup of the other
        // dialogs.
        mShouHuDialog.setAnchor(true);
        mShouHuDialog.setRoomNumber(mRoomNumber);
        mShouHuDialog.setNick(mRoomInfo.getNickname());
        mShouHuDialog.setUserid(mRoomInfo.getUserid());
        mShouHuDialog.show();
    }

    private void showFHBDialog() {
        if (mFHBDialog == null) {
            mFHBDialog = new FHBDialog(this);
            mFHBDialog.setListener(new FHBDialog.Listener() {
                @Override
                public void onConfirm(String count, String total, boolean service, String msg) {
                    // The listener gives count before total, but sendPacket takes total before
                    // count. The service flag is sent as "1" or "0".
                    sendPacket(mRoomNumber, total, count, service ? "1" : "0", msg);
                }
            });
        }
        mFHBDialog.show();
    }


    private void showGameMore() {
        if (mRoomGameMorePop == null) {
            mRoomGameMorePop = new RoomGameMorePop(this);
            mRoomGameMorePop.setListener(new RoomGameMorePop.Listener() {
                @Override
                public void onChat() {
                    openEdit();
                }

                @Override
                public void onGift() {
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    showGiftList();
                }

                @Override
                public void onClose() {
                    onClickClose();
                }

            });
        }
        // Opens the popup 160 dp above iv_gamemore.
        int offy = -DisplayUtil.dip2px(160, this);
        mRoomGameMorePop.showAsDropDown(iv_gamemore, 0, offy);
    }

    private boolean chekVip() {
        // getVip_util is taken as seconds and converted to milliseconds. The 1000L makes the
        // product long, since 1,700,000,000 s is 1.7e12 ms and would not fit in an int. A value of
        // 0 or an expiry in the past means not VIP.
        long vip_util = App.getApp().getUserInfo().getVip_util() * 1000L;
        if (vip_util > 0) {
            long mil = DateUtil.getCurrentMS();
            long off = vip_util - mil;
            if (off > 0) {//过期的vip不能发言自由
                return true;
            }
        }
        return false;
    }

    private void sendText() {
        // The checks run in order: mute, then blank after trimming, then length. On rejection the
        // input text is kept.
        if (!canSendMsg) {
            showToastShort("您已被禁言");
            return;
        }
        String msg = et_msg.getText().toString();

        if (TextUtils.isEmpty(msg.trim())) {
            showToastShort("发送内容不能为空");
            return;
        }
        if (iv_flymsg.isSelected()) {
            // Flying messages are limited to 30 characters for everyone. The count uses
            // String.length on the untrimmed text.
            if (msg.length() > 30) {
                showToastShort("您最多可发送30个字");
                return;
            }
            sendFlyMsg(mRoomInfo.getUserid(), mRoomInfo.getNickname(), App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), msg, mRoomInfo.getShowid(), mRoomNumber);
        } else {
            // Normal messages are limited to 15 characters unless the VIP has not expired.
            if (!chekVip() && msg.length() > 15) {
                showToastShort("您最多可发送15个字，成为VIP，发言更自由哦~");
                return;
            }
            sendMessage(msg);
        }
        // The input is cleared only after a send call.
        et_msg.setText("");
    }


}
