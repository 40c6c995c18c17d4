package com.bratetix.iddzb.module.room;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.config.NetConfig;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.module.room.playgame.PlayManageActivity;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.dialog.GameSelectDialog;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;

public class PlayLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {

    private KSYStreamer mPublisher;

    @Inject(R.id.tv_closevv1)
    private TextView tv_closevv1;
    @Inject(R.id.glSurfaceView)
    protected GLSurfaceView mGLView;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;

    private ImgFilterBase mImgFilter;
    private float nowWhite;
    private float nowRed;
    private float nowGrind;

    private int mKaiboMode = 0;
    private boolean mMirrorPush = false;

    @Inject(R.id.iv_disablegame)
    private ImageView iv_disablegame;
    @Inject(R.id.iv_disablelocation)
    private ImageView iv_disablelocation;
    @Inject(R.id.beforeliveRL)
    private RelativeLayout beforeliveRL;
    @Inject(R.id.tv_game)
    private TextView tv_game;
    @Inject(R.id.tv_place)
    private TextView tv_place;

    private String withgame;
    private String withgameid;
    private String withtitle;
    private String withtag;
    private String withpwd;
    private boolean enableLocation;
    private String locationCity;
    private GameSelectDialog mGameSelectDialog;
    @Inject(R.id.iv_qq)
    private ImageView iv_qq;
    @Inject(R.id.iv_qqzone)
    private ImageView iv_qqzone;
    @Inject(R.id.iv_weixin)
    private ImageView iv_weixin;
    @Inject(R.id.iv_weixincircle)
    private ImageView iv_weixincircle;
    @Inject(R.id.iv_sina)
    private ImageView iv_sina;
    private boolean isGetRoomInfo = false;

    private boolean isOnShareResum = false;
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;
    private AMapLocationClient mLocationClient;
    private MyLocationListener mAMapLocationListener = new MyLocationListener(this);
    private boolean isZhuboIn = false;
    private int oldFans;
    private int oldPoint;
    private String mRoomNumber;
    private RoomInfo mRoomInfo;
    private String mGiftUserId;

    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;

    private boolean isBottomGameShow = false;
    private float MOVE_OFF_Y = 100;
    private float MOVE_OFF_X = 150;
    private int selectedCount = 1;
    private int mCurrentAttach = selectedCount;
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000L, 100L);
    private boolean isGiftListShow = false;
    private int mGiftMode = 0;
    private boolean isOpenEdit;
    private MyHandler mHandler;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
        withgameid = intent.getStringExtra("gameid");
        withtitle = intent.getStringExtra("title");
        withtag = intent.getStringExtra("tagid");
        withpwd = intent.getStringExtra("roompwd");
        locationCity = intent.getStringExtra("cityname");
        // Location is on unless the caller explicitly passes false.
        enableLocation = intent.getBooleanExtra("enablelocation", true);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Integer division truncates. For example, 1080/8 = 135 px, and 1920/14 = 137 px rather
        // than 137.14.
        MOVE_OFF_X = DisplayUtil.getDisplayMetrics(this).widthPixels / 8;
        MOVE_OFF_Y = DisplayUtil.getDisplayMetrics(this).heightPixels / 14;
        EventBus.getDefault().register(this);
        mPublisher = new KSYStreamer(this);
        mPublisher.setDisplayPreview(mGLView);
        // Resolution, frame rate and bitrates are set before the preview starts, so they apply
        // from the first frame.
        mPublisher.setPreviewResolution(640, 0);
        mPublisher.setTargetResolution(640, 0);
        mPublisher.setPreviewFps(15f);
        mPublisher.setTargetFps(15f);
        // Video bitrate in kbps: starts at 800 and may move between 650 and 950.
        mPublisher.setVideoKBitrate(800, 950, 650);
        mPublisher.setAudioSampleRate(44100);
        mPublisher.setAudioKBitrate(48);
        mPublisher.setEncodeMethod(3);
        mPublisher.setRotateDegrees(0);
        mPublisher.setCameraFacing(1);
        mPublisher.setFrontCameraMirror(mMirrorPush);
        // beauty filter type 23
        mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);
        // Assumes the filter set above is the first one in the manager's list; a cast failure here
        // would stop creation before the preview starts.
        mImgFilter = (ImgFilterBase) mPublisher.getImgTexFilterMgt().getFilter().get(0);
        if (mImgFilter.isGrindRatioSupported()) {
            // Sliders use a 0–100 scale and the filter takes 0–1, so 100 maps to a grind ratio of
            // 1.0.
            nowGrind = 100;
            mImgFilter.setGrindRatio(nowGrind / 100);
        }
        if (mImgFilter.isWhitenRatioSupported()) {
            // 90 on the slider gives a whiten ratio of 0.9.
            nowWhite = 90;
            mImgFilter.setWhitenRatio(nowWhite / 100);
        }
        if (mImgFilter.isRuddyRatioSupported()) {
            // Ruddy is centred: 0–100 maps to -1..1, so 50 gives (50/50)-1 = 0, which is neutral.
            // 100 would give 1 and 0 would give -1.
            nowRed = 50;
            mImgFilter.setRuddyRatio((nowRed / 50) - 1.f);
        }

        // Listeners are attached before the preview starts, so errors raised while starting are
        // delivered.
        mPublisher.setOnInfoListener(this);
        mPublisher.setOnErrorListener(this);
        // If the camera cannot open, the activity finishes here. Location, user, message, gift and
        // room setup below are then never run.
        try {
            mPublisher.startCameraPreview();
        } catch (RuntimeException e) {
            onStartCameraError(e);
            showToastShort("打开相机失败，请检查是否开启相机权限");
            finish();
            return;
        }

        tv_closevv1.setVisibility(View.VISIBLE);
        vvFL1.setVisibility(View.GONE);
        if (checkLocationPermission(0)) {
            initLocation();
        }
        try {
            // If the value is not numeric, the baseline fan count falls back to 0.
            oldFans = (int) App.getApp().getUserInfo().getFannum();
        } catch (NumberFormatException e) {
            oldFans = 0;
        }

        try {
            // Integer.valueOf throws NumberFormatException for both null and non-numeric text, so
            // either case gives a baseline of 0.
            oldPoint = Integer.valueOf(App.getApp().getUserInfo().getTotalpoint());
        } catch (NumberFormatException e) {
            oldPoint = 0;
        }
        initUserList();
        initMsgList();
        getAdminList();
        initGiftList();
        initWebView();
        // In mode 0 room info is fetched at once. Otherwise it waits until beginLive is called
        // from the pre-live screen.
        if (mKaiboMode == 0) {
            getRoomInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(mRoomInfo.getUserid());
                    }

                }
                break;
            case R.id.iv_close_living:
                onClickClose();
                break;
            case R.id.totalpointLL:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showContributionListDialog();
                    }
                }
                break;
            case R.id.iv_openchat:
                if (isZhuboIn) {
                    openEdit();
                }
                break;
            case R.id.iv_room_gift:
                if (isZhuboIn) {
                    mGiftUserId = mRoomInfo.getUserid();
                    mGiftMode = 0;
                    // The gift list and bottom game panel are kept exclusive; opening one while
                    // the other shows swaps them.
                    if (isBottomGameShow) {
                        hideBottomGameShowGiftList();
                    } else {
                        if (isGiftListShow) {
                            hideGiftList();
                        } else {
                            showGiftList();
                        }
                    }

                }
                break;
            case R.id.iv_bottomgame:
                if (isZhuboIn) {
                    if (isGiftListShow) {
                        hideGiftListShowBottomGame();
                    } else {
                        if (isBottomGameShow) {
                            hideBottomGame();
                        } else {
                            showBottomGame();
                        }
                    }

                }
                break;
            case R.id.privateRL:
                if (isZhuboIn) {
                    showConversationDialog();
                }
                break;
            case R.id.iv_share:
                if (isZhuboIn) {
                    showShareDialog();
                }

                break;
            case R.id.iv_function:
                showFunctionDialog2();
                break;
            case R.id.iv_shouhu:
                showShouHuDialog();
                break;
            case R.id.tv_closevv1:
                finishLianMai();
                break;
            case R.id.iv_gamemore:
                showGameMore();
                break;
            case R.id.gametiRL:
                // Queued messages with what 31 are removed first, so a pending one cannot act on
                // the panel after it is hidden here.
                mHandler.removeMessages(31);
                gametiRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_flymsg:
                if (isZhuboIn) {
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.tv_send:
                if (isZhuboIn) {
                    sendText();
                }
                break;
            case R.id.iv_laba:
                if (isZhuboIn) {
                    sendLaba();
                }
                break;
            case R.id.tv_game:
                showGameSelecte();
                break;
            case R.id.iv_play:
                startActivity(PlayManageActivity.class);
                break;
            case R.id.iv_touch:
                // The same button toggles: it closes whichever of the gift list or bottom game is
                // open, and opens one when both are closed.
                if (isGiftListShow || isBottomGameShow) {
                    compeleteDownGameOrGift(false);
                } else {
                    compeleteUpGameOrGift(false);
                }
                break;
            case R.id.iv_sina:
                sinaShareSelected();
                break;
            case R.id.iv_qqzone:
                qqzoneShareSelected();
                break;
            case R.id.iv_qq:
                qqShareSelected();
                break;
            case R.id.iv_weixin:
                weixinShareSelected();
                break;
            case R.id.iv_weixincircle:
                weixincircleShareSelected();
                break;
            case R.id.chargeLL:
                startActivity(MyBalanceActivity.class);
                break;
            case R.id.countLL:
                showNumPop();
                break;
            case R.id.tv_sendgif:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftsin = getSelectedGift();
                    try {
                        // A non-numeric balance throws inside this try. The empty catch then drops
                        // the click, and no gift is sent and no toast is shown.
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());

                        // Total cost is unit price times the chosen count. For example, price 10
                        // with count 99 needs a balance of at least 990.
                        long price = giftsin.getPrice() * selectedCount;

                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // A fresh send restarts the running combo total at the chosen
                                // count.
                                mCurrentAttach = selectedCount;
                                sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                        App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }

                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    // A bag item is only sent when one is selected; paid gifts take the balance
                    // check instead.
                    if (giftsin != null) {
                        if (isZhuboIn) {
                            mCurrentAttach = selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                    App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    } else {
                        showToastShort("您未选中礼物");
                    }
                }

                break;
            case R.id.giftplusLL:
                if (mGiftMode == 0) {
                    GiftListResponse.Gift giftmul = getSelectedGift();
                    try {
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        long price = giftmul.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // The plus button adds to the running total instead of resetting
                                // it. With count 10, one send and two plus taps report 10, 20,
                                // then 30.
                                mCurrentAttach += selectedCount;
                                sendGift(giftmul.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                        App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }

                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {
                    }
                } else if (mGiftMode == 1) {
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin != null) {
                        if (isZhuboIn) {
                            mCurrentAttach += selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "",
                                    App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    } else {
                        showToastShort("您未选中礼物");
                    }
                }

                break;
            case R.id.pwdLL:
                showPwdDialog();
                break;
            case R.id.iv_close_beforelive:
                stopPublish();
                finish();
                break;
            case R.id.iv_disablegame:
                iv_disablegame.setVisibility(View.INVISIBLE);
                // Clearing the id means no game is attached when the live starts.
                withgameid = null;
                tv_game.setText("选择游戏");
                break;
            case R.id.tv_place:
                // Re-enabling location shows the last known city, which may still be null if no
                // fix has arrived.
                enableLocation = true;
                iv_disablelocation.setVisibility(View.VISIBLE);
                tv_place.setText(locationCity);
                break;
            case R.id.iv_disablelocation:
                enableLocation = false;
                iv_disablelocation.setVisibility(View.INVISIBLE);
                tv_place.setText("开启定位");
                break;
            case R.id.tv_beginlive:
                checkShare();
                break;
        }
    }

    /**
     * At most one share target is selected at a time. Tapping the selected one again clears it,
     * leaving none.
     */
    private void qqShareSelected() {
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void sinaShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();
    }

    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * Redraws all five icons from the flags so that exactly the selected target, if any, looks
     * active.
     */
    private void checkShareSelected() {
        if (isQQShare) {
            iv_qq.setImageResource(R.drawable.ic_qq);
        } else {
            iv_qq.setImageResource(R.drawable.ic_un_qq);
        }
        if (isQQZone) {
            iv_qqzone.setImageResource(R.drawable.ic_qqkj);
        } else {
            iv_qqzone.setImageResource(R.drawable.ic_un_qqkj);
        }
        if (isWeiXinCircleShare) {
            iv_weixincircle.setImageResource(R.drawable.ic_pyq);
        } else {
            iv_weixincircle.setImageResource(R.drawable.ic_un_pyq);
        }
        if (isWeiXinShare) {
            iv_weixin.setImageResource(R.drawable.ic_weixin);
        } else {
            iv_weixin.setImageResource(R.drawable.ic_un_weixin);
        }
        if (isSinaShare) {
            iv_sina.setImageResource(R.drawable.ic_weibo);
        } else {
            iv_sina.setImageResource(R.drawable.ic_un_weibo);
        }
    }

    /**
     * With no target selected the live starts directly. Otherwise sharing runs first.
     */
    private void checkShare() {
        if (isQQShare) {
            shareKaibo(SHARE_MEDIA.QQ);
        } else if (isQQZone) {
            shareKaibo(SHARE_MEDIA.QZONE);
        } else if (isWeiXinShare) {
            shareKaibo(SHARE_MEDIA.WEIXIN);
        } else if (isWeiXinCircleShare) {
            shareKaibo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isSinaShare) {
            shareKaibo(SHARE_MEDIA.SINA);
        } else {
            beginLive();
        }

    }

    /**
     * If the client app is missing, a toast is shown and the live starts anyway. The installed
     * branch does not call beginLive itself.
     */
    private void shareKaibo(SHARE_MEDIA platform) {
        if (UMShareAPI.get(this).isInstall(this, platform)) {
            isOnShareResum = false;
            // Both progress dialogs are assigned before share() so the share library can show them
            // while it works.
            Config.dialog = getProgressDialog("正在处理，请稍后");
            Config.wxdialog = getProgressDialog("正在处理，请稍后");
            UMImage image = new UMImage(this, NetConfig.getAvatar(App.getApp().getUserInfo()));
            ShareAction shareAction = new ShareAction(this);
            String title = App.getApp().getUserInfo().getKaibotitle();
            String des = App.getApp().getUserInfo().getKaibodes();
            // An empty template falls back to a default text. The [nickname] and [title]
            // placeholders are then filled in either way.
            if (TextUtils.isEmpty(title)) {
                title = App.getApp().getUserInfo().getNickName() + "正在豆豆Live卖萌，还不进来围观";
            }
            title = title.replace("[nickname]", App.getApp().getUserInfo().getNickName());
            // String.replace needs a non-null replacement, so withtitle (the "title" extra) must
            // be present here.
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
                    .withTargetUrl(NetConfig.SHARE_RELEASE + "/live/" + App.getApp().getUserInfo().getUserNumber())
                    .setCallback(mKaiboShareListener);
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
            beginLive();
        }
    }

    private void showGameSelecte() {
        // The dialog and its listener are built once and reused on later taps.
        if (mGameSelectDialog == null) {
            mGameSelectDialog = new GameSelectDialog(this);
            mGameSelectDialog.setListener(new GameSelectDialog.Listener() {
                @Override
                public void onSelected(String code, String name, String height, String url, String full) {
                    super.onSelected(code, name, height, url, full);
                    withgame = name;
                    withgameid = code;
                    iv_disablegame.setVisibility(View.VISIBLE);
                    tv_game.setText(withgame);
                }
            });
        }
        mGameSelectDialog.show();
    }

    /**
     * This removes the pre-live panel from its parent. A second call would find no parent, so it
     * must run only once.
     */
    private void beginLive() {
        ((RelativeLayout) beforeliveRL.getParent()).removeView(beforeliveRL);
        // The flag is reset so the room info request below is treated as a new fetch.
        isGetRoomInfo = false;
        getRoomInfo();
    }

    /**
     * Subclass hook, called just before the toast and finish when the camera fails to start.
     */
    protected void onStartCameraError(RuntimeException e) {

    }

    /**
     * Called from creation only when checkLocationPermission(0) succeeds.
     */
    protected void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        AMapLocationClientOption option = getLocateOption();
        //设置定位参数
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * This is a one-shot fix: location stops after the first callback, whether it succeeded or
     * failed.
     */
    protected void onPlayLiveLocation(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationCity = aMapLocation.getCity();
            // The city is always stored on success, but the label is only updated in modes 1 and
            // 2.
            if (mKaiboMode == 1 || mKaiboMode == 2) {
                tv_place.setText(locationCity);
            }
        }
        mLocationClient.stopLocation();
    }
}
