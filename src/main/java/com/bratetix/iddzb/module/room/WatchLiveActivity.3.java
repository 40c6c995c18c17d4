package com.bratetix.iddzb.module.room;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bratetix.iddzb.R;
import com.bratetix.iddzb.application.base.App;
import com.bratetix.iddzb.application.inject.Inject;
import com.bratetix.iddzb.module.personal.mine.MyBalanceActivity;
import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;
import com.bratetix.iddzb.pojo.room.RoomInfo;
import com.bratetix.iddzb.widget.dialog.TipDialog;
import com.bratetix.live.BaseConnectActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import lib.flashsupport.FlashGLView;
import lib.flashsupport.spritesheet.SpriteSheet;
import lib.util.BitmapUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.widget.media.SurfaceRenderView;

public class WatchLiveActivity extends BaseConnectActivity implements KSYStreamer.OnInfoListener,KSYStreamer.OnErrorListener {
    @Inject(R.id.iv_init)
    private ImageView iv_init;

    @Inject(R.id.vv_live)
    private IjkVideoView vv_live;
    @Inject(R.id.vvFL1)
    private FrameLayout vvFL1;
    private IjkVideoView vv_live1;

    // 推流
    private KSYStreamer mPublisher1;
    @Inject(R.id.publishFL1)
    protected FrameLayout publishFL1;
    @Inject(R.id.surfaceAFL1)
    protected FrameLayout surfaceAFL1;
    protected GLSurfaceView mGLView1;

    @Inject(R.id.flashview)
    private FlashGLView mFlashTextureView;
    private ArrayList<String> mLuxPicQueue;
    @Inject(R.id.gametiRL)
    private RelativeLayout gametiRL;
    @Inject(R.id.iv_flymsg)
    private ImageView iv_flymsg;

    private RoomInfo mRoomInfo;
    private String mGiftUserId;
    private String mRoomNumber;

    private TipDialog mPermissionTip;


    private int playcount = 0;
    protected boolean is1Living = false;
    protected boolean is1Watching = false;

    private String mPullAddress; //直播地址
    private String mPullAddress1; //直播地址
    private String mPushAddress1; //推流地址

    /**
     * Starts at 2, which is a full-screen mode for click handling.
     */
    private int mThisMode = 2;

    private WeakReference<Bitmap> mInitBM;

    private int mThisMode1 = 0;


    private boolean isZhuboIn = false;


    private boolean isBottomGameShow = false;


    private int selectedCount = 1;
    /**
     * The combo total starts at the default count of 1.
     */
    private int mCurrentAttach = selectedCount;
    private GiftPlusTimeTask timeTask = new GiftPlusTimeTask(3000, 100);
    private boolean isGiftListShow = false;
    private int mGiftMode = 0;
    private boolean isOpenEdit;
    private MyHandler mHandler;

    private void playFlashPic(String plist, int repeat, float scale) {
        final lib.flashsupport.DisplayObject displayObject = new lib.flashsupport.DisplayObject();
        lib.flashsupport.drawer.SpriteSheetDrawer drawer_dis = new lib.flashsupport.drawer.SpriteSheetDrawer(new SpriteSheet(plist), scale)
                .spriteAnimationEndCallBack(new lib.flashsupport.callback.AnimCallBack() {
                    @Override
                    public void call() {
                        // 资源播放完毕时回调
                        mFlashTextureView.removeChild(displayObject);//删除显示列表
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The head of mLuxPicQueue is the item that just finished, so it
                                // is removed first. The next item starts only after the current
                                // one ends, which means the queue must not be empty when this
                                // callback runs.
                                mLuxPicQueue.remove(0);
                                if (mLuxPicQueue.size() >= 1) {
                                    String id = mLuxPicQueue.get(0);
                                    WatchLiveActivity.this.prepareNewLux(id);
                                }
                            }
                        }).start();

                    }
                })
                .spriteLoopNum(repeat).spriteLoop(false);
        displayObject.with(drawer_dis)
                .tween()
                .end();
        mFlashTextureView.addChild(displayObject);


    }


    /**
     * Orders the keys by the number in their file names, not as text. Every key must be digits
     * plus ".png", or Integer.valueOf throws NumberFormatException and nothing is returned.
     * Example: {"10.png", "2.png", "1.png"} gives ["1.png", "2.png", "10.png"], while string order
     * would put "10.png" before "2.png". An empty set gives an empty array.
     */
    private String[] sortKey(Set<String> keys){
        String[] keyarray = new String[keys.size()];
        int i = 0;
        for(String key :keys){
            keyarray[i] = key;
            i++;
        }
        for (int m = 0; m < keyarray.length; m++){
            for (int n = m+1; n < keyarray.length; n++){
                if (needChange(keyarray[m],keyarray[n])){
                    String temp = keyarray[m];
                    keyarray[m] = keyarray[n];
                    keyarray[n] = temp;
                }
            }
        }
        return keyarray;
    }

    /**
     * True when a's number is larger than b's, so the swap in sortKey moves the smaller one
     * forward. replace drops every ".png" in the name, not only a trailing one.
     */
    private boolean needChange(String a,String b){
        String x = a.replace(".png","");
        String y = b.replace(".png","");

        int aint = Integer.valueOf(x);
        int bint = Integer.valueOf(y);
        return aint>bint;
    }




    private void setPullAddress(String pullAddress) {
        mPullAddress = pullAddress;
    }

    private void startPlay() {
        // Mode 1 never plays. Mode 2 marks the player offline and shows progress until onPrepared.
        if (mThisMode1 == 1) {
            return;
        }
        if (mThisMode1 == 2) {
            vv_live.setIsOnLine(false);
            showBbProgress();
        }

        // With an empty address nothing is played and playcount stays unchanged.
        if (!TextUtils.isEmpty(mPullAddress)) {
            // A player started earlier is stopped before the new path is set. playcount is 1 after
            // a start here, and each stop lowers it by one.
            if (playcount > 0) {
                destoryPlay(); //直接销毁player
            }
            vv_live.setVideoPath(mPullAddress);
            vv_live.start();
            onPlayStart();
            vv_live.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Handler message 0 is posted 300 ms after the stream is prepared.
                    mHandler.sendEmptyMessageDelayed(0, 300);
                    if (mThisMode1 == 2) {
                        dismissBbProgress();
                    }
                }
            });
            playcount = 1;
        }


    }

    private void onPlayPrepared() {
        hideCover();
    }

    private void onPlayStart() {
    }


    private void stopPlay() {
        if (vv_live != null) {
            vv_live.stopPlayback();
            playcount--;
        }


    }

    private void destoryPlay() {
        if (vv_live != null) {
            vv_live.stopPlayback();
            playcount--;
        }
    }


    private void setPlayWithSurface() {
        // The render is set only when it differs from the current one, so a repeated call changes
        // nothing.
        if (vv_live.getCurrentRender() != 1) {
            vv_live.setRender(1);
        }
    }

    private void setPlayWithTexture() {
        if (vv_live.getCurrentRender() != 2) {
            vv_live.setRender(2);
        }
    }


    public void setPushAddress1(String pushAddress) {
        mPushAddress1 = pushAddress;
    }

    protected void startPublish1() {
        // Both permissions must be granted. If either is still pending, its callback calls this
        // again with request code 0.
        if (checkCameraPermission(0) && checkRecordAudioPermission(0)) {
            publishFL1.setVisibility(View.VISIBLE);
            // A new preview view is made on each start. stopPublish1 removes it and clears
            // mGLView1.
            mGLView1 = new GLSurfaceView(this);
            mPublisher1.setDisplayPreview(mGLView1);
            //启动预览
            surfaceAFL1.addView(mGLView1, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Puts the preview surface above the main video's surface.
            mGLView1.setZOrderOnTop(true);
            mGLView1.setZOrderMediaOverlay(true);
            mPublisher1.startCameraPreview();
            // Handler message 26 is posted one second after the camera preview starts.
            mHandler.sendEmptyMessageDelayed(26, 1000);
            is1Living = true;

        }
    }

    @Override
    public void onCameraPermission(int result_code, boolean result) {
        // Request code 0 is the publish request. startPublish1 checks both permissions again, so
        // granting one only goes ahead once the other is granted too.
        if (result) {
            switch (result_code) {
                case 0:
                    startPublish1();
                    break;
            }
        } else {
            showPermissionTip("请在系统设置中开启示例直播的拍照权限");
            finishLianMai();
        }
    }

    @Override
    public void onRecordAudioPermission(int result_code, boolean result) {
        if (result) {
            switch (result_code) {
                case 0:
                    startPublish1();
                    break;
            }
        } else {
            // Same rule as the camera case: denial shows a tip and ends the link-up.
            showPermissionTip("请在系统设置中开启示例直播的录音权限");
            finishLianMai();
        }

    }

    private void showPermissionTip(String tip) {
        // One dialog is built once and reused. Only its tip text changes between calls.
        if (mPermissionTip == null) {
            mPermissionTip = new TipDialog(this);
            mPermissionTip.setTitle("温馨提示");
            mPermissionTip.setConfirm("知道了");
        }
        mPermissionTip.setTip(tip);
        mPermissionTip.show();
    }

    protected void stopPublish1() {
        // The stream is stopped before the preview, and then the preview views are removed.
        mPublisher1.stopStream();
        mPublisher1.stopCameraPreview();
        surfaceAFL1.removeAllViews();
        publishFL1.setVisibility(View.GONE);
        mGLView1 = null;
        is1Living = false;
    }

    public void setPullAddress1(String pullAddress) {
        mPullAddress1 = pullAddress;
    }

    //开始观看
    protected void startPlay1() {
        vv_live1 = new IjkVideoView(this);
        vv_live1.setRender(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the new player below the other children of vvFL1. Each call makes a fresh
        // view, which stopPlay1 removes again.
        vvFL1.addView(vv_live1, 0, lp);
        vvFL1.setVisibility(View.VISIBLE);
        vv_live1.setVideoPath(mPullAddress1);
        vv_live1.start();

        ((SurfaceRenderView) vv_live1.getRenderView()).setZOrderOnTop(true);
        ((SurfaceRenderView) vv_live1.getRenderView()).setZOrderMediaOverlay(true);
        is1Watching = true;


    }

    protected void stopPlay1() {
        // Safe to call when nothing is playing. is1Watching is cleared either way.
        if (vv_live1 != null) {
            vv_live1.stopPlayback();
            vvFL1.removeView(vv_live1);
            vv_live1 = null;
            vvFL1.setVisibility(View.GONE);
        }
        is1Watching = false;
    }


    @Override
    protected void beforeSetContentView() {//在生命周期中被调用
        super.beforeSetContentView();
        // Window features must be requested before setContentView, which is why this runs in this
        // hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_autowatchlive_init);
    }

    @Override
    protected void initViews() {
        mInitBM = new WeakReference<>(BitmapUtil.resToBitmap(getResources(), R.drawable.watch_wait));
        // The bitmap is held only weakly, so it is read once right away and not kept for later.
        iv_init.setImageBitmap(mInitBM.get());

    }

    @Override
    protected void onSetListener() {
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Modes 0, 1, 2 and 6 use full-screen handling, and 3, 4, 5 and 7 use half-screen. Any
        // other mode ignores clicks, apart from the base class.
        if (mThisMode == 0 || mThisMode == 1 ||
                mThisMode == 2 || mThisMode == 6) {
            fullScreenOnClick(view);
        } else if (mThisMode == 3 || mThisMode == 4
                || mThisMode == 5 || mThisMode == 7) {
            halfScreenOnClick(view);
        }
    }

    private void fullScreenOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (isZhuboIn) {
                    // While the text editor is open, a tap only closes it. The tap is not used for
                    // the button's own action.
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        showViewerInfo(mRoomInfo.getUserid());
                    }
                }
                break;
            case R.id.tv_follow:
                if (isZhuboIn) {
                    if (isOpenEdit) {
                        closeEdit();
                    } else {
                        focusRoomer();
                        // The follow state is set locally to "1" and shown at once.
                        mRoomInfo.setIsfav("1");
                        notifyZhuboInfo();
                    }
                }
                break;
            case R.id.iv_close_living:
                // 退出直播间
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
                    // The gift list and the bottom game panel are never shown together. Opening
                    // one while the other is up swaps them.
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
            case R.id.tv_closepublish1:
                finishLianMai();
                break;
            case R.id.iv_gamemore:
                showGameMore();
                break;
            case R.id.gametiRL:
                // Dropping pending message 31 keeps a queued handler step from acting on the
                // hidden view.
                mHandler.removeMessages(31);
                gametiRL.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_flymsg:
                if(isZhuboIn){
                    iv_flymsg.setSelected(!iv_flymsg.isSelected());
                }
                break;
            case R.id.tv_send:
                if(isZhuboIn){
                    sendText();
                }
                break;
            case R.id.iv_laba:
                if(isZhuboIn){
                    sendLaba();
                }
                break;
            case R.id.iv_play:
                showPlayListPop();
                break;
            case R.id.iv_touch:
                // Toggles the panels: if either panel is up it goes down, otherwise up.
                if (isGiftListShow || isBottomGameShow) {
                    compeleteDownGameOrGift(false);
                } else {
                    compeleteUpGameOrGift(false);
                }
                break;
            case R.id.closeRL:
                if (isGiftListShow) {
                    hideGiftList();
                } else if (isBottomGameShow) {
                    hideBottomGame();
                }
                break;
            case R.id.iv_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.iv_qqzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.iv_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.iv_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.iv_weixincircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_backhome:
                finish();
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
                        long myxingbi = Long.valueOf(App.getApp().getUserInfo().getBalance());
                        // Total cost is unit price times count. For example, price 10 with count 5
                        // needs a balance of at least 50.
                        long price = giftsin.getPrice() * selectedCount;
                        if (myxingbi >= price) {
                            if (isZhuboIn) {
                                // A plain send starts a new combo, so the running total resets to
                                // the chosen count.
                                mCurrentAttach = selectedCount;

                                sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {

                    }
                } else if (mGiftMode == 1) {
                    // Bag items have no balance check. Only a missing selection stops the send.
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                    } else {
                        if (isZhuboIn) {
                            mCurrentAttach = selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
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
                                // Combo send: the running total grows by the chosen count on each
                                // tap. Example: send 5 through tv_sendgif, then tap here with
                                // count 5, and mCurrentAttach becomes 10.
                                mCurrentAttach += selectedCount;
                                sendGift(giftmul.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                                timeTask.reStart();
                            }
                        } else {
                            showToastShort("余额不足！");
                        }
                    } catch (Exception e) {

                    }
                } else if(mGiftMode == 1){
                    BagListResponse.BagItem giftsin = getSelectedBag();
                    if (giftsin == null) {
                        showToastShort("您未选中礼物");
                    } else {
                        if (isZhuboIn) {
                            mCurrentAttach += selectedCount;
                            sendGift(giftsin.getId(), selectedCount, mCurrentAttach, mGiftUserId, "", App.getApp().getUserInfo().getUserid(), App.getApp().getUserInfo().getNickName(), "", mRoomInfo.getShowid(), mRoomNumber);
                            timeTask.reStart();
                        }
                    }
                }
                break;

        }
    }
}
