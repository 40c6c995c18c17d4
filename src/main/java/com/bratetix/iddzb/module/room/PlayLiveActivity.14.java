package com.bratetix.iddzb.module.room;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.entity.event.GiftHandlerEvent;
import com.bratetix.iddzb.entity.room.GiftShowingItem;
import com.bratetix.iddzb.entity.room.MessageItem;
import com.bratetix.iddzb.module.login.PreLoginActivity;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.util.HttpUtils;
import com.bratetix.iddzb.util.ImageUtil;
import com.bratetix.iddzb.widget.dialog.ConfirmDialog;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.iddzb.widget.view.MyRecyclerView;
import com.bratetix.iddzb.widget.view.RedPackFramLayout;
import com.bratetix.iddzb.widget.view.RoomContributionView;
import com.bratetix.iddzb.widget.view.ServiceRedPackFramLayout;
import com.bratetix.iddzb.widget.view.ShowingGiftView;
import com.bratetix.live.BaseConnectActivity;
import com.bratetix.live.entity.GameWinInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.HBQInfo;
import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import java.io.Serializable;
import java.util.ArrayList;
import lib.notification.Configuration;
import lib.notification.Effects;
import lib.notification.NotificationView;
import lib.okhttp.simple.HttpListener;
import lib.recyclerview.inject.LibRecInject;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Room screen for watching a live stream. It turns posted message ids into view updates for the
 * chat list, gift banners, red packets, co-host requests, the room password and the share actions.
 */
public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private String mRoomNumber;

    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.tv_roomnumber)
    private TextView tv_roomnumber;

    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;

    private TipDialog mCutOffTip;
    private TipDialog mNetLostTip;

    private RoomInfo mRoomInfo;
    private UserDetailResponse mRoomerDetail;//主播的等级等信息
    private String mViewerCount;//观众数量
    private ConfirmDialog mLianMaiConfirm;

    // Dispatches UI updates posted by message id
    private void onHandleMessage(Message msg) {
        // An exception thrown by any case ends that dispatch quietly, and the views that case had
        // already changed stay as they are.
        try {
            // Messages that arrive after the activity is destroyed are dropped here, so no view or
            // dialog is touched once the screen is gone.
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case 1:
                    onGetRoomInfoSuccess(mRoomInfo);
                    break;
                case 4:
                    showForceCloseDialog();
                    break;
                case 5:
                    showOnKickOutTip();
                    break;
                case 10:
                    tv_count.setText(mViewerCount);
                    break;
                case 11:
                    // The tag "1" marks the avatar as loaded, so repeated room-info messages
                    // refresh the text but do not load the image again.
                    if (!"1".equals(iv_avatar.getTag())) {
                        ImageUtil.showUrl(this, iv_avatar, 100, 100, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                        iv_avatar.setTag("1");
                    }
                    tv_nick.setText(mRoomInfo.getNickname());
                    tv_totalpoint.setText(mRoomInfo.getTotalpoint());
                    tv_roomnumber.setText(mRoomNumber);

                    // An empty VIP level or "0" hides the badge. INVISIBLE keeps its space, so the
                    // nick row does not shift.
                    if (TextUtils.isEmpty(mRoomInfo.getViplevel()) || mRoomInfo.getViplevel().equals("0")) {
                        iv_vip.setVisibility(View.INVISIBLE);
                    } else {
                        iv_vip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12: {
                    // Once the list holds more than 5 messages, its height is fixed to the
                    // container's height and it scrolls inside it. The WRAP_CONTENT check makes
                    // this happen only once.
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    mMsgAdapter.notifyDataSetChanged();
                    // The size check keeps scrollToPosition from getting -1 when the list is
                    // empty.
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                }
                break;
                case 13: {
                    et_msg.requestFocus();
                    showSoftInput(et_msg);
                }
                break;
                case 14: {
                    // The bag list takes the gift list's measured height. The panel is moved down
                    // by its own full height before it becomes visible, so it starts out of view.
                    rv_bags.getLayoutParams().height = rv_gifts.getHeight();
                    giftRL.setTranslationY(giftRL.getHeight());
                    giftRL.setVisibility(View.VISIBLE);
                }
                break;
                case 15:
                    refreshBalance(App.getApp().getUserInfo().getBalance());
                    callGameRefreshBalance();
                    break;
                case 16:
                    notifyOldGift((GiftShowingItem) msg.obj);
                    break;
                case 17:
                    insertNewGift((MessageItem) msg.obj);
                    break;
                case 18:
                    // A banner expires 3000 ms after its item's time. With Math.abs, a time that
                    // is 3000 ms ahead of the clock also counts as expired.
                    if (mShowingGift1 != null && Math.abs(mShowingGift1.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift1.hide();
                        mShowingGift1 = null;
                        // One event is posted for each freed slot, so a single tick can post up to
                        // three.
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    if (mShowingGift2 != null && Math.abs(mShowingGift2.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift2.hide();
                        mShowingGift2 = null;
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    if (mShowingGift3 != null && Math.abs(mShowingGift3.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {
                        gift3.hide();
                        mShowingGift3 = null;
                        EventBus.getDefault().post(new GiftHandlerEvent());
                    }
                    break;
                case 19: {
                    // The listener is set again before each pack is added, and opening any pack
                    // claims it for the current room.
                    redpackFL.setListener(new RedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(mRoomNumber, uuid);
                        }
                    });
                    redpackFL.addPack((HBFInfo) msg.obj);
                }
                break;
                case 20: {
                    serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                        @Override
                        public void onOpen(String uuid) {
                            takePacket(mRoomNumber, uuid);
                        }
                    });
                    serviceredpackFL.addPack((HBFInfo) msg.obj);
                }
                break;
                case 21: {
                    Configuration configuration = new Configuration.Builder()
                            .setAnimDuration(150)
                            .setDispalyDuration(1000)
                            .build();
                    View notifyview = LayoutInflater.from(this).inflate(R.layout.layout_redpack_notification, null);
                    HBQInfo hbqInfo = (HBQInfo) msg.obj;
                    ((TextView) notifyview.findViewById(R.id.tv_who)).setText(hbqInfo.getUsername());
                    ((TextView) notifyview.findViewById(R.id.tv_num)).setText(hbqInfo.getGet());
                    ((TextView) notifyview.findViewById(R.id.tv_unit)).setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                    NotificationView view = NotificationView.build(this, Effects.slideOnTop, R.id.notifyFL, notifyview, configuration);
                    view.show();
                }
                break;
                case 22: {
                    // The dialog is built once. Its listener is replaced on every request, so
                    // agree or refuse always goes to the latest requester's user number.
                    if (mLianMaiConfirm==null){
                        mLianMaiConfirm=new ConfirmDialog(this);
                        mLianMaiConfirm.setTitle("连麦请求");
                        mLianMaiConfirm.setConfirm("同意");
                    }
                    final LianMaiRequestInfo info= (LianMaiRequestInfo) msg.obj;
                    mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            agreeLianMai(mRoomNumber,info.getUsernumber());
                        }

                        @Override
                        public void onCancel() {
                            dissentLianMai(mRoomNumber,info.getUsernumber());
                        }
                    });
                    mLianMaiConfirm.setTip(info.getNickname()+"请求连麦");
                    mLianMaiConfirm.show();
                }
                break;
                case 24: {
                    // msg.obj must not be null. Otherwise toString throws, the exception is
                    // swallowed and playback does not start.
                    setPullAddress1(msg.obj.toString());
                    startPlay1();
                }
                break;
                case 25: {
                    // Stopping only happens while is1Watching is set, so a repeated stop message
                    // does nothing.
                    if(is1Watching) {
                        stopPlay1();
                    }
                }
                break;
                case 27: {
                    startLianMai(mRoomNumber);
                }
                break;
                case 28: {
                    // The dialog is built once and reused. Closing it logs the account out, exits
                    // the app and opens the pre-login screen.
                    if (mCutOffTip == null) {
                        mCutOffTip = new TipDialog(this);
                        mCutOffTip.setTitle("温馨提示");
                        mCutOffTip.setTip("您已在其他地方登录");
                        mCutOffTip.setConfirm("重新登录");
                        mCutOffTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                App.getApp().cancelAccount(PlayLiveActivity.this);
                                App.getApp().exitApplication();
                                startActivity(PreLoginActivity.class);
                            }
                        });
                    }
                    mCutOffTip.show();
                }
                break;
                case 29: {
                    // Closing this dialog only finishes this activity.
                    if (mNetLostTip == null) {
                        mNetLostTip = new TipDialog(this);
                        mNetLostTip.setTitle("温馨提示");
                        mNetLostTip.setTip("您的网络已断开");
                        mNetLostTip.setConfirm("离开");
                        mNetLostTip.setListener(new TipDialog.Listener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                    mNetLostTip.show();
                }
                break;
                case 30: {
                    int messagecount = msg.arg1;
                    // A count of zero or below hides the badge instead of showing "0".
                    if (messagecount > 0) {
                        tv_unread.setText(String.valueOf(messagecount));
                        tv_unread.setVisibility(View.VISIBLE);
                    } else {
                        tv_unread.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case 31: {
                    gametiRL.setVisibility(View.INVISIBLE);
                }
                break;
                case 32: {
                    // This return leaves the whole handler, not just the switch. An empty password
                    // hides the bar and shows no dialog.
                    if (TextUtils.isEmpty(mRoomPwd)) {
                        pwdLL.setVisibility(View.INVISIBLE);
                        return;
                    }
                    pwdLL.setVisibility(View.VISIBLE);
                    tv_pwd.setText(mRoomPwd);
                    showPwdDialog();
                }
                break;
                case 33:
                    contributionView.setVisibility(View.VISIBLE);
                    contributionView.initBanner(mRoomInfo.getUserid(), this, getSupportFragmentManager());
                    contributionView.showInfo(this, mRoomerDetail);
                    break;
                case 34: {
                    showMissDialog(msg.arg1);
                }
                break;
                case 35: {
                    showReceivePlayDialog((WanApplyInfo) msg.obj);
                }
                break;
                case 36: {
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    // The oldest message must already be removed from index 0 of mMsgs before this
                    // id is posted. Otherwise the adapter and the list disagree.
                    mMsgAdapter.notifyItemRemoved(0);
                }
                break;

                case 37: {
                    if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        rv_msg.getLayoutParams().height = msgRL.getHeight();
                    }
                    // The new message must already be appended to the end of mMsgs. Its position
                    // is size - 1, e.g. 8 for a list of 9.
                    mMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                    if (mMsgs.size() > 0 && msgListIdle) {
                        rv_msg.scrollToPosition(mMsgs.size() - 1);
                    }
                }
                break;
                case 38: {
                    GameWinInfo gameWinInfo = (GameWinInfo) msg.obj;
                    showDaShangTip(gameWinInfo.getGiftid(), gameWinInfo.getGiftimg(), gameWinInfo.getGiftprice());
                }
            }

        } catch (Exception e) {
        }
    }

    private ArrayList<MessageItem> mMsgs;

    private MessageAdapter mMsgAdapter;
    private boolean msgListIdle = true;//消息列表是否空闲,如果不是,则不主动滚动到底部

    @Inject(R.id.et_msg)
    private EditText et_msg;

    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.pwdLL)
    private LinearLayout pwdLL;
    @Inject(R.id.tv_pwd)
    private TextView tv_pwd;
    @Inject(R.id.contributionView)
    private RoomContributionView contributionView;
    @Inject(R.id.tv_unread)
    private TextView tv_unread;

    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;

    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;

    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.giftplusLL)
    private LinearLayout giftplusLL;
    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.tv_giftdes)
    private AutofitTextView tv_giftdes;
    @Inject(R.id.tv_sendgif)
    private TextView tv_sendgif;

    private ArrayList<GiftListResponse.Gift> mAllGifts;
    private ArrayList<BagListResponse.BagItem> mBags;
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000L, 100L);

    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    @Inject(R.id.redpackFL)
    private RedPackFramLayout redpackFL;
    @Inject(R.id.serviceredpackFL)
    private ServiceRedPackFramLayout serviceredpackFL;

    protected boolean is1Watching = false;

    private String mRoomPwd;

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

    /**
     * Back does nothing here, and super is not called, so the key cannot close the room screen.
     */
    @Override
    public void onBackPressed() {

    }

    private UMShareListener mUMShareListener;

    private void share(SHARE_MEDIA platform) {
        // Sharing only runs when the target app is installed. Otherwise a toast names the app to
        // install, and platforms not listed below get no message.
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();

            // An empty template falls back to a fixed text built on the nickname.
            if (TextUtils.isEmpty(title)) {
                title = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }

            // The placeholders [nickname] and [title] are replaced in the title and the
            // description. withtitle must not be null, because String.replace throws on a null
            // replacement.
            title = title.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            title = title.replace("[title]", withtitle);

            if (TextUtils.isEmpty(des)) {
                des = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }

            des = des.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            des = des.replace("[title]", withtitle);


            shareAction.setPlatform(platform)
                    .withMedia(image)
                    .withTitle(title)
                    .withText(des)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber)
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (platform) {
                case WEIXIN:
                    showToastShort("请先安装微信客户端");
                    break;
                case WEIXIN_CIRCLE:
                    showToastShort("请先安装微信客户端");
                    break;
                case QQ:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case QZONE:
                    showToastShort("请先安装手机QQ客户端");
                    break;
                case SINA:
                    showToastShort("请先安装新浪微博客户端");
                    break;
            }
        }
    }

    private String withtitle;

    private void addShareCount() {
        HttpUtils.getInstance().get(NetConfig.HOST + "v2/share/success?", null, new HttpListener());
    }

    /**
     * Tapping the selected gift again clears it and disables send. Choosing another gift first
     * clears every selection, so at most one gift is selected. The description is updated in both
     * cases.
     */
    private void setSelected(GiftListResponse.Gift gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            // mAllGifts may hold null entries, and they are skipped.
            for (GiftListResponse.Gift item : mAllGifts) {
                if (item != null) {
                    item.setSelected(false);
                }
            }

            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getIntr());
    }

    /**
     * Works like the gift version. Entries in mBags are not checked for null.
     */
    private void setSelected(BagListResponse.BagItem gift) {
        if (gift.isSelected()) {
            gift.setSelected(false);
            tv_sendgif.setEnabled(false);
        } else {
            timeTask.cancel();
            giftplusLL.setVisibility(View.INVISIBLE);
            tv_sendgif.setVisibility(View.VISIBLE);
            // Clearing all bags first keeps at most one bag item selected.
            for (BagListResponse.BagItem item : mBags) {
                item.setSelected(false);
            }
            gift.setSelected(true);
            tv_sendgif.setEnabled(true);
        }
        tv_giftdes.setText(gift.getItem().getIntr());
    }

    /**
     * Returns the last selected bag item, or null if none is selected.
     */
    private BagListResponse.BagItem getSelectedBag() {
        BagListResponse.BagItem gift = null;
        for (BagListResponse.BagItem item : mBags) {
            if (item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }

    /**
     * Returns the last selected non-null gift, or null if none is selected. The selection logic
     * leaves at most one selected.
     */
    private GiftListResponse.Gift getSelectedGift() {
        GiftListResponse.Gift gift = null;
        for (GiftListResponse.Gift item : mAllGifts) {
            if (item != null && item.isSelected()) {
                gift = item;
            }
        }
        return gift;
    }


    private class BagHolder extends RecyclerView.ViewHolder {

        @LibRecInject(R.id.iv_gift)
        public ImageView iv_gift;
        @LibRecInject(R.id.tv_name)
        public TextView tv_name;
        @LibRecInject(R.id.tv_count)
        public TextView tv_count;

        public BagHolder(View itemView) {
            super(itemView);
        }
    }
}
