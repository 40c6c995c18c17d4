package com.bratetix.iddzb.module.room;
import android.os.Message;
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
import com.bratetix.live.entity.WanRefuseInfo;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import java.util.ArrayList;
import lib.notification.Effects;
import lib.notification.NotificationView;
import lib.okhttp.simple.HttpListener;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播播放页
 */
public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    @Inject(R.id.closeRL)
    private RelativeLayout closeRL;
    @Inject(R.id.contributionView)
    private RoomContributionView contributionView;
    @Inject(R.id.et_msg)
    private EditText et_msg;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.sgv1)
    private ShowingGiftView gift1;
    @Inject(R.id.sgv2)
    private ShowingGiftView gift2;
    @Inject(R.id.sgv3)
    private ShowingGiftView gift3;
    @Inject(R.id.giftRL)
    private RelativeLayout giftRL;
    @Inject(R.id.iv_avatar)
    private XfermodeImageView iv_avatar;
    @Inject(R.id.iv_follow)
    private ImageView iv_follow;
    @Inject(R.id.iv_vip)
    private ImageView iv_vip;
    private TipDialog mCutOffTip;
    private FullMessageAdapter mFullMsgAdapter;
    private HalfMessageAdapter mHalfMsgAdapter;
    private ConfirmDialog mLianMaiConfirm;
    private ArrayList<MessageItem> mMsgs;
    private TipDialog mNetLostTip;
    private KSYStreamer mPublisher1;
    private String mPushAddress1;
    private RoomInfo mRoomInfo;
    private String mRoomNumber;
    private UserDetailResponse mRoomerDetail;
    private MessageItem mShowingGift1;
    private MessageItem mShowingGift2;
    private MessageItem mShowingGift3;
    @Inject(R.id.msgRL)
    private RelativeLayout msgRL;
    @Inject(R.id.redpackFL)
    private RedPackFramLayout redpackFL;
    @Inject(R.id.rv_bags)
    private MyRecyclerView rv_bags;
    @Inject(R.id.rv_gifts)
    private MyRecyclerView rv_gifts;
    @Inject(R.id.rv_msg)
    private MyRecyclerView rv_msg;
    @Inject(R.id.serviceredpackFL)
    private ServiceRedPackFramLayout serviceredpackFL;
    @Inject(R.id.tv_count)
    private TextView tv_count;
    @Inject(R.id.tv_count1)
    private TextView tv_count1;
    @Inject(R.id.tv_follow)
    private TextView tv_follow;
    @Inject(R.id.tv_nick)
    private TextView tv_nick;
    @Inject(R.id.tv_roomnumber)
    private TextView tv_roomnumber;
    @Inject(R.id.tv_totalpoint)
    private TextView tv_totalpoint;
    @Inject(R.id.tv_unread)
    private TextView tv_unread;
    @Inject(R.id.vvbottomLL)
    private LinearLayout vvbottomLL;
    @Inject(R.id.vvtopLL)
    private LinearLayout vvtopLL;
    /**
     * Read by case 25 to decide which of the two streams to stop.
     */
    protected boolean is1Living = false;
    protected boolean is1Watching = false;
    /**
     * Defaults to mode 2, the group that uses tv_follow and the full-screen message adapter.
     */
    private int mThisMode = 2;
    private boolean msgListIdle = true;
    private String mViewerCount;
    private UMShareListener mUMShareListener;

    /**
     * Dispatches UI work by msg.what. Nothing runs once isDestroy is set. Any exception, including
     * a failed cast of msg.obj, is caught and dropped, so a bad message is ignored rather than
     * crashing the screen. Codes 9 and anything above 38 fall through to default and do nothing.
     */
    private void onHandleMessage(Message msg) {
        try {
            if (!isDestroy) {
                switch (msg.what) {
                    case 0:
                        onPlayPrepared();
                        break;
                    case 1:
                        onGetRoomInfoSuccess(mRoomInfo);
                        break;
                    case 2:
                        startPlay();
                        hideAnchorPause();
                        break;
                    case 3:
                        // Playback is torn down while the anchor is away. Case 2 restarts it and
                        // removes the notice.
                        showAnchorPause("主播暂时离开，稍后回来");
                        destoryPlay();
                        break;
                    case 4:
                        showForceCloseDialog();
                        break;
                    case 5:
                        showOnKickOutTip();
                        break;
                    case 6:
                        showFocusTip();
                        break;
                    case 7:
                        // Case 7 hides the closed overlay and resumes playback. Case 8 is its
                        // reverse and also shows the viewer count on the overlay.
                        closeRL.setVisibility(View.INVISIBLE);
                        startPlay();
                        break;
                    case 8:
                        stopPlay();
                        // Only modes 1 and 4 load the web game background when playback stops.
                        if (mThisMode == 1 || mThisMode == 4) {
                            loadWebGameBg();
                        }
                        tv_count1.setText(mViewerCount);
                        closeRL.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        tv_count.setText(mViewerCount);
                        break;
                    case 11:
                        // Tag "1" marks the avatar as already requested, so repeated room-info
                        // refreshes do not reload the image.
                        if (!"1".equals(iv_avatar.getTag())) {
                            ImageUtil.showUrl(WatchLiveActivity.this, iv_avatar, 100, 100, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
                            iv_avatar.setTag("1");
                        }
                        tv_nick.setText(mRoomInfo.getNickname());
                        tv_totalpoint.setText(mRoomInfo.getTotalpoint());
                        tv_roomnumber.setText(mRoomNumber);
                        // An empty viplevel or "0" hides the badge. INVISIBLE keeps its layout
                        // space.
                        if (!TextUtils.isEmpty(mRoomInfo.getViplevel()) && !mRoomInfo.getViplevel().equals("0")) {
                            iv_vip.setVisibility(View.VISIBLE);
                        } else {
                            iv_vip.setVisibility(View.INVISIBLE);
                        }
                        if (mRoomInfo.getIsfav().equals("1")) {
                            // Modes 0, 1, 2 and 6 show the follow state with tv_follow, and modes
                            // 3, 4, 5 and 7 use iv_follow. The same split picks the full or half
                            // message adapter below. A mode outside 0–7 touches neither view.
                            if (mThisMode == 0 || mThisMode == 1 || mThisMode == 2 || mThisMode == 6) {
                                tv_follow.setVisibility(View.GONE);
                            } else if (mThisMode == 3 || mThisMode == 4 || mThisMode == 5 || mThisMode == 7) {
                                iv_follow.setVisibility(View.GONE);
                            }
                        } else {
                            if (mThisMode == 0 || mThisMode == 1 || mThisMode == 2 || mThisMode == 6) {
                                tv_follow.setVisibility(View.VISIBLE);
                                tv_follow.setText("关注");
                            } else if (mThisMode == 3 || mThisMode == 4 || mThisMode == 5 || mThisMode == 7) {
                                iv_follow.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 12:
                        // Past 5 messages the list height is pinned to the container height so it
                        // stops growing beyond msgRL. The WRAP_CONTENT check means this happens
                        // only once. The same step is repeated in cases 36 and 37.
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            mFullMsgAdapter.notifyDataSetChanged();
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyDataSetChanged();
                        }
                        // Jumps to the newest message only while msgListIdle is true, so a list
                        // the user has moved away from is not pulled back.
                        if (mMsgs.size() > 0 && msgListIdle) {
                            rv_msg.scrollToPosition(mMsgs.size() - 1);
                        }
                        break;
                    case 13:
                        et_msg.requestFocus();
                        showSoftInput(et_msg);
                        break;
                    case 14:
                        // Bag list is sized to match the gift list. Shifting the panel down by its
                        // own height before showing it places it just below its resting position.
                        rv_bags.getLayoutParams().height = rv_gifts.getHeight();
                        // This lets it be animated up from there.
                        giftRL.setTranslationY(giftRL.getHeight());
                        giftRL.setVisibility(View.VISIBLE);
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
                        // A gift slot is freed once 3000 ms have passed since its item's time,
                        // e.g. an item stamped at 10000 ms is hidden at the first tick at or after
                        // 13000 ms. Math.abs makes a time ahead of the clock count the same way.
                        // Each freed slot posts its own GiftHandlerEvent, so clearing three slots
                        // posts three events.
                        if (mShowingGift1 != null && Math.abs(mShowingGift1.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift1.hide();
                            mShowingGift1 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        if (mShowingGift2 != null && Math.abs(mShowingGift2.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift2.hide();
                            mShowingGift2 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        if (mShowingGift3 != null && Math.abs(mShowingGift3.getSggInfo().getTime() - DateUtil.getCurrentMS()) >= 3000L) {//礼物显示结束
                            gift3.hide();
                            mShowingGift3 = null;
                            EventBus.getDefault().post(new GiftHandlerEvent());
                        }
                        break;
                    case 19:
                        // The listener is set again for every incoming packet. Every time it is
                        // the same takePacket call on the current room number.
                        redpackFL.setListener(new RedPackFramLayout.Listener() {
                            @Override
                            public void onOpen(String uuid) {
                                takePacket(mRoomNumber, uuid);
                            }
                        });
                        redpackFL.addPack((HBFInfo) msg.obj);
                        break;
                    case 20:
                        serviceredpackFL.setListener(new ServiceRedPackFramLayout.Listener() {
                            @Override
                            public void onOpen(String uuid) {
                                takePacket(mRoomNumber, uuid);
                            }
                        });
                        serviceredpackFL.addPack((HBFInfo) msg.obj);
                        break;
                    case 21: {
                        //抢到红包的通知
                        lib.notification.Configuration configuration = new lib.notification.Configuration.Builder()
                                .setAnimDuration(150L).setDispalyDuration(1000L).build();
                        View notifyview = LayoutInflater.from(this).inflate(R.layout.layout_redpack_notification, null);
                        HBQInfo hbqInfo = (HBQInfo) msg.obj;
                        ((TextView) notifyview.findViewById(R.id.tv_who)).setText(hbqInfo.getUsername());
                        ((TextView) notifyview.findViewById(R.id.tv_num)).setText(hbqInfo.getGet());
                        ((TextView) notifyview.findViewById(R.id.tv_unit)).setText(App.getApp().getConfigInfoFromPrefrence().getBALANCE_NAME());
                        NotificationView view = NotificationView.build(this, Effects.slideOnTop, R.id.notifyFL, notifyview, configuration);
                        view.show();
                        break;
                    }
                    case 22: {
                        //连麦请求
                        if (mLianMaiConfirm == null) {
                            mLianMaiConfirm = new ConfirmDialog(this);
                            mLianMaiConfirm.setTitle("连麦请求");
                            mLianMaiConfirm.setConfirm("同意");
                        }
                        final LianMaiRequestInfo info = (LianMaiRequestInfo) msg.obj;
                        mLianMaiConfirm.setListener(new ConfirmDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                agreeLianMai(mRoomNumber, info.getUsernumber());
                            }

                            @Override
                            public void onCancel() {
                                dissentLianMai(mRoomNumber, info.getUsernumber());
                            }
                        });
                        mLianMaiConfirm.setTip(info.getNickname() + "请求连麦");
                        mLianMaiConfirm.show();
                        break;
                    }
                    case 23:
                        setPushAddress1(App.getApp().getUserInfo().getPush_video_add());
                        startPublish1();
                        break;
                    case 24:
                        setPullAddress1(msg.obj.toString());
                        startPlay1();
                        break;
                    case 25:
                        // Only tears down what is active. Both publishing and watching may be
                        // stopped by one message.
                        if (is1Living) {
                            stopPublish1();
                        }
                        if (is1Watching) {
                            stopPlay1();
                        }
                        break;
                    case 26:
                        //重新推流
                        mPublisher1.setUrl(mPushAddress1);
                        mPublisher1.startStream();
                        break;
                    case 27:
                        startLianMai(mRoomNumber);
                        break;
                    case 28:
                        //账号在其他地方登录
                        if (mCutOffTip == null) {
                            mCutOffTip = new TipDialog(this);
                            mCutOffTip.setTitle("温馨提示");
                            mCutOffTip.setTip("您已在其他地方登录");
                            mCutOffTip.setConfirm("重新登录");
                            mCutOffTip.setListener(new TipDialog.Listener() {
                                @Override
                                public void onDismiss() {
                                    App.getApp().cancelAccount(WatchLiveActivity.this);
                                    App.getApp().exitApplication();
                                    startActivity(PreLoginActivity.class);
                                }
                            });
                        }
                        mCutOffTip.show();
                        break;
                    case 29:
                        //网络丢失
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
                        break;
                    case 30: {
                        //未读消息数
                        int messagecount = msg.arg1;
                        // A count of zero or less hides the badge instead of showing "0".
                        if (messagecount > 0) {
                            tv_unread.setText(String.valueOf(messagecount));
                            tv_unread.setVisibility(View.VISIBLE);
                        } else {
                            tv_unread.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 31:
                        gametiRL.setVisibility(View.INVISIBLE);
                        break;
                    case 32:
                        vvtopLL.setVisibility(View.INVISIBLE);
                        vvbottomLL.setVisibility(View.INVISIBLE);
                        break;
                    case 33:
                        contributionView.setVisibility(View.VISIBLE);
                        // The banner needs the room owner's user id, so mRoomInfo must be set
                        // before this message.
                        contributionView.initBanner(mRoomInfo.getUserid(), this, getSupportFragmentManager());
                        contributionView.showInfo(this, mRoomerDetail);
                        break;
                    case 34:
                        showMissDialog();
                        break;
                    case 35:
                        showCallPlayRefused((WanRefuseInfo) msg.obj);
                        break;
                    case 36:
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            // Assumes the first entry has already been taken out of mMsgs before
                            // this message arrives. The adapter is told about the removal only
                            // after the list changed.
                            mFullMsgAdapter.notifyItemRemoved(0);
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyItemRemoved(0);
                        }
                        break;
                    case 37:
                        if (mMsgs.size() > 5 && rv_msg.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            rv_msg.getLayoutParams().height = msgRL.getHeight();
                        }
                        if (mThisMode == 2 || mThisMode == 1 || mThisMode == 0 || mThisMode == 6) {
                            // Assumes the new entry was appended to the end of mMsgs, so its index
                            // is size - 1.
                            mFullMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                        } else if (mThisMode == 5 || mThisMode == 4 || mThisMode == 3 || mThisMode == 7) {
                            mHalfMsgAdapter.notifyItemInserted(mMsgs.size() - 1);
                        }
                        if (mMsgs.size() > 0 && msgListIdle) {
                            rv_msg.scrollToPosition(mMsgs.size() - 1);
                        }
                        break;
                    case 38:
                        GameWinInfo gameWinInfo = (GameWinInfo) msg.obj;
                        showDaShangTip(gameWinInfo.getGiftid(), gameWinInfo.getGiftimg(), gameWinInfo.getGiftprice());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 分享
     */
    private void share(SHARE_MEDIA share_media) {
        // Shares only when the target client is installed. Otherwise a toast names the missing
        // client. Platforms not listed below fail silently.
        final boolean isInstall = UMShareAPI.get(this).isInstall(this, share_media);
        if (isInstall) {
            // Progress dialogs shown by the share SDK while it works.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(mRoomInfo.getUserid(), mRoomInfo.getUpdate_avatar_time()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();

            // An empty configured title falls back to a default sentence. Either text then has
            // [nickname] and [title] replaced with the room's values.
            if (TextUtils.isEmpty(title)) {
                title = mRoomInfo.getNickname() + "正在示例直播卖萌，还不进来围观";
            }

            title = title.replace("[nickname]", mRoomInfo.getNickname());
            title = title.replace("[title]", mRoomInfo.getShowtitle());
            // The description follows the same fallback and placeholder rules as the title.
            if (TextUtils.isEmpty(des)) {
                des = mRoomInfo.getNickname() + "正在示例直播卖萌，还不进来围观";
            }
            des = des.replace("[nickname]", mRoomInfo.getNickname());
            des = des.replace("[title]", mRoomInfo.getShowtitle());
            shareAction.setPlatform(share_media).withMedia(image).withTitle(title)
                    .withText(des)
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + mRoomNumber)
                    .setCallback(mUMShareListener);
            shareAction.share();
        } else {
            switch (share_media) {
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
                default:
                    break;
            }
        }
    }

    private void addShareCount() {
        HttpUtils http = HttpUtils.getInstance();
        // The trailing "?" is kept with no query parameters. The response goes to an empty
        // HttpListener and is not read.
        String url = NetConfig.HOST + "v2/share/success?";
        http.get(url, null, new HttpListener());
    }
}
